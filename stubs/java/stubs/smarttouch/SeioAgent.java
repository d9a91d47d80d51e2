/*
 * Stand-in for the SEIO agent app (the device's gateway to the USIM, which can't be had here):
 * in process, it serves ISEIOAgentService (version, link to the SE) and the SEIO service
 * ISEIOService (channels and APDUs) over a UsimCard. A host test registers both binders for the
 * agent's intents (see SmartTouchHostTest); the APDU link only works while the agent is bound to
 * the SE (bindToSEIO). The card is never pulled, so the client callbacks are never called.
 */
package stubs.smarttouch;

import com.cysanix.seio.aidl.ISEIOAgentService;
import com.cysanix.seio.aidl.ISEIOConnection;
import com.cysanix.seio.aidl.ISEIOService;

public class SeioAgent {
	public final UsimCard card;
	private volatile boolean linked = false;

	public SeioAgent(UsimCard card) {
		this.card = card;
	}

	public final ISEIOAgentService.Stub agent = new ISEIOAgentService.Stub() {
		@Override
		public String getVersion() {
			return "1.0";
		}

		@Override
		public boolean bindToSEIO() {
			linked = card != null;
			return linked;
		}

		@Override
		public void unBindToSEIO() {
			linked = false;
		}

		@Override
		public void registerCallback(ISEIOConnection conn) {
		}

		@Override
		public void unregisterCallback(ISEIOConnection conn) {
		}
	};

	public final ISEIOService.Stub seio = new ISEIOService.Stub() {
		@Override
		public int openChannel() {
			return linked ? card.open() : -1;
		}

		@Override
		public byte[] transmit(int channel, byte[] apdu) {
			return linked ? card.transmit(channel, apdu) : null;
		}

		@Override
		public void closeChannel(int channel) {
			card.close(channel);
		}

		@Override
		public byte[] getATR() {
			return linked ? card.atr() : null;
		}
	};
}

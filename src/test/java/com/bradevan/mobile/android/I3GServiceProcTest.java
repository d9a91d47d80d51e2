package com.bradevan.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bradevan.mobile.android.app.II3GService;
import com.bradevan.mobile.android.info.DeviceResult;
import com.bradevan.mobile.android.net.NetworkUtils;
import com.lordara.moasign.client.ProgramHost;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.i3g.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class I3GServiceProcTest {
	private CollectorServer collector;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ProgramHost.reportDevice();
		collector = new CollectorServer(0);
		collector.start();
	}

	@After
	public void tearDown() throws Exception {
		collector.close();
	}

	/** The calls and checks of the app's Bradevan.start: NATIP, W_DATA and MAC_HDD. */
	@Test
	public void collectionGivesNatIpProtocolStringAndMduHash() {
		I3GServiceProc proc = new I3GServiceProc();
		DeviceResult dr = proc.i3GGetEXData(context, "127.0.0.1", collector.getPort(), 5000, "user01", 7, "1.0",
				"svc", "Y", "memo");
		String macHdd = proc.GetMDUInfo(context, 400, 1234, 0);

		assertEquals("0", dr.getResult());
		assertEquals("127.0.0.1", dr.getNatip());
		assertEquals(dr.getResultStr(), collector.packets.get(0));
		Map<Integer, String> fields = CollectorServer.decode(dr.getResultStr());
		assertEquals(Build.MODEL, fields.get(81));
		assertEquals("user01", fields.get(85));
		assertEquals("memo", fields.get(91));
		assertEquals(64, macHdd.length());
		assertEquals(macHdd, proc.GetMDUInfo(context, 400, 1234, 0));
	}

	@Test
	public void unreachableCollectorFails() throws Exception {
		int port = collector.getPort();
		collector.close();
		DeviceResult dr = new I3GServiceProc().i3GGetEXData(context, "127.0.0.1", port, 1000, "u", 7, "1.0", "s", "Y", "m");
		assertEquals("1", dr.getResult());
		assertEquals("", dr.getNatip());
	}

	/** Bound as the manifest declares, the binder collects and sends the packet itself. */
	@Test
	public void serviceBindsForItsActionAndRuns() throws Exception {
		Intent intent = new Intent(II3GService.class.getName()).setPackage(context.getPackageName());
		assertEquals(I3GService.class.getName(),
				context.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		I3GService service = Robolectric.buildService(I3GService.class, intent).create().get();
		assertNull(service.onBind(new Intent("other")));
		IBinder binder = service.onBind(intent);
		II3GService svc = (II3GService) binder;
		assertSame(svc, binder.queryLocalInterface(II3GService.class.getName()));

		svc.setCollServerInfo("127.0.0.1", collector.getPort(), 3000);
		svc.getProtocolString(7, "app", "user01", "svc", "Y", "memo");
		assertEquals(0, svc.runI3GMobile());
		assertEquals(svc.getInfoString(), collector.packets.get(0));
	}

	/** A collector that takes the packet and never answers: the read gives up after the timeout. */
	@Test
	public void silentCollectorTimesOut() throws Exception {
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final byte[] packet = "GET / HTTP/1.0\r\n\r\n".getBytes();
			final String[] natIp = new String[1];
			Thread t = new Thread(() -> natIp[0] = NetworkUtils.sendPacket(packet, packet.length, "127.0.0.1",
					silent.getLocalPort(), 1000));
			t.start();
			t.join(10000);
			assertEquals("", natIp[0]);
		}
	}
}

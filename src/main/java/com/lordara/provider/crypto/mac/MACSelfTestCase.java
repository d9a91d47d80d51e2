/*
 * Known-answer checks for HMAC over SHA-224, SHA-256, SHA-384 and SHA-512. Each test keys a fresh
 * instance and runs the whole message through initImpl, updateBytes and doFinalImpl directly,
 * which the shared package allows. It then compares the output with a fixed expected value. A
 * mismatch throws a KSXRuntimeException, and any other exception is wrapped in one.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.SelfTestCase;

import java.util.Arrays;

public class MACSelfTestCase implements SelfTestCase {
	void runHmacSha224Test(){
		HMAC mac = new HMACwithSHA224();
		// The 16-byte key is shorter than the 64-byte block, so it is padded rather than hashed.
		// The expected 28-byte value matches the SHA224 output length.
		HMACKey hmacKey = new HMACKey(Hex.parseHexaString("3dda0a569100221ba17586564a5507f6"));
		byte[] msgData = Hex.parseHexaString("48252c2e19f72e0733f49207e6003dd844b5f57178605d395a4c276f404485c91653e05bb1cecdbb60943d63c495f356e2913c077722da768bfd419c497506090e4194ccc07e219361f8e013e4a578aa3f72b643c1427e7ba6340802e92549435977ae47ef1010d65fa5e5e0ed38b31c82dfcbefffc8338fd17ae468c65d35bf");
		try{
			mac.initImpl(hmacKey,null);
			mac.updateBytes(msgData, 0, msgData.length);
			byte[] out = mac.doFinalImpl();
			if(!Arrays.equals(Hex.parseHexaString("3f403545f3140bfd6ae274f3bc5c5d5277808de62732ac0325a21af2"),out)){
				throw new KSXRuntimeException("HMACSHA224 SelfTest Failed");
			}
		}catch(KSXRuntimeException ke){
			throw ke;
		}catch(Exception e){
			throw new KSXRuntimeException("HMACSHA256 SelfTest Error",e);
		}
	}

	void runHmacSha256Test(){
		HMAC mac = new HMACwithSHA256();

		HMACKey hmacKey = new HMACKey(Hex.parseHexaString("3dda0a569100221ba17586564a5507f6"));
		byte[] msgData = Hex.parseHexaString("48252c2e19f72e0733f49207e6003dd844b5f57178605d395a4c276f404485c91653e05bb1cecdbb60943d63c495f356e2913c077722da768bfd419c497506090e4194ccc07e219361f8e013e4a578aa3f72b643c1427e7ba6340802e92549435977ae47ef1010d65fa5e5e0ed38b31c82dfcbefffc8338fd17ae468c65d35bf");
		try{
			mac.initImpl(hmacKey,null);
			mac.updateBytes(msgData, 0, msgData.length);
			byte[] out = mac.doFinalImpl();
			if(!Arrays.equals(Hex.parseHexaString("fad7554aa6f58bb0c728691cd6e7e58d3e53eab0fa8713d88e7cf0dc3add3841"),out)){
				throw new KSXRuntimeException("HMACSHA256 SelfTest Failed");
			}
		}catch(KSXRuntimeException ke){
			throw ke;
		}catch(Exception e){
			throw new KSXRuntimeException("HMACSHA256 SelfTest Error",e);
		}
	}

	void runHmacSha384Test(){
		HMAC mac = new HMACwithSHA384();

		// The 48-byte key stays under the 128-byte block, so this test also uses the key directly.
		HMACKey hmacKey = new HMACKey(Hex.parseHexaString("3d540101983843a60aea67bcd410906be1d9d92b780b499443e2b686ed814862d593b1d79e7160cfe7b040e7364b093c"));
		byte[] msgData = Hex.parseHexaString("1653e05bb1cecdbb60943d63c495f356e2913c077722da768bfd419c497506090e4194ccc07e219361f8e013e4a578aa3f72b643c1427e7ba6340802e92549435977ae47ef1010d65fa5e5e0ed38b31c82dfcbefffc8338fd17ae468c65d35bf1e7d9895e68b84ce8125b29288568cf4d461e3d1d8bae0fb34563d978824b4c4");
		try{
			mac.initImpl(hmacKey,null);
			mac.updateBytes(msgData, 0, msgData.length);
			byte[] out = mac.doFinalImpl();
			if(!Arrays.equals(Hex.parseHexaString("915620f25af9cab375ff96f0c5f520847c48877754b0549b969b3b4fa53843fc744728985fa7b0acd60e8e9a38efa5a3"),out)){
				throw new KSXRuntimeException("HMACSHA384 SelfTest Failed");
			}
		}catch(KSXRuntimeException ke){
			throw ke;
		}catch(Exception e){
			throw new KSXRuntimeException("HMACSHA384 SelfTest Error",e);
		}
	}

	void runHmacSha512Test(){
		HMAC mac = new HMACwithSHA512();

		// A 64-byte key, again shorter than the 128-byte block.
		HMACKey hmacKey = new HMACKey(Hex.parseHexaString(
				"c13fca14a58ca9eff849ce5ee367a692" +
				"858d0ddd1542aec0c127ec22d68efb02" +
				"8d17ba72c32dcc3f00f6899e237ebaee" +
				"111014d7fd6f207200922bec3bbbe4a1"));
		// A 128-byte message, exactly one block long.
		byte[] msgData = Hex.parseHexaString(
				"70bc5c21c81677301ce1ed7a18afbfaa" +
				"97f0cb8e72ca9a7147a7ed6c93a9742d" +
				"6106ef0ac12f41165ff3c78866d9cb6b" +
				"7aeef351488dffa789452cb4040f9df2" +
				"48729b7d8b9cdb6ece5be1f9865ab6c8" +
				"42825aad5dff3f68cfd11c6692dcd4a4" +
				"e617e82e938af7280a461c34e64077db" +
				"e1c7406fb6c513d8dabac4f499684605");
		try{
			mac.initImpl(hmacKey,null);
			mac.updateBytes(msgData, 0, msgData.length);
			byte[] out = mac.doFinalImpl();
			if(!Arrays.equals(Hex.parseHexaString(
					"E99C6159DF0EE8C7A9338217FECF39D4" +
					"9648C08E31C7A70CEE044B704A8050B0" +
					"4D32681E94EF27F237EE901E1742F88C" +
					"873B1A5D620E197258D4DE9953806EC1"),out) )

			{
				// The actual output is printed before the failure is thrown, so it can be compared
				// with the expected value by eye.
				System.out.println(Hex.dumpHex(out));
				throw new KSXRuntimeException("HMACSHA512 SelfTest Failed");
			}
		}catch(KSXRuntimeException ke){
			throw ke;
		}catch(Exception e){
			throw new KSXRuntimeException("HMACSHA512 SelfTest Error",e);
		}
	}

	@Override
	public void selfTest() {
		runHmacSha224Test();
		runHmacSha256Test();
		runHmacSha384Test();
		runHmacSha512Test();

	}
}

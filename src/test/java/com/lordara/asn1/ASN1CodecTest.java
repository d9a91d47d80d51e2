package com.lordara.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.DNSName;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.cryptox.util.Hex;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * DER round trips of a Name and of AlgorithmIDs against known encodings, and the decoding
 * errors they rest on.
 */
public class ASN1CodecTest {
	/** C=KR, O=Lordara (PrintableString), CN=\ud64d\uae38\ub3d9 (UTF8String). */
	private static final byte[] NAME = Hex.parseHexaString("3033310b3009060355040613024b523110300e060355040a13074c6f7264617261"
			+ "3112301006035504030c09ed998deab8b8eb8f99");
	private static final String DN = "CN=\ud64d\uae38\ub3d9,O=Lordara,C=KR";

	@Test
	public void nameRoundTrip() {
		assertArrayEquals(NAME, new Name(DN).getEncoded());
		Name decoded = new Name(NAME);
		assertEquals(DN, decoded.toString());
		assertEquals("Lordara", decoded.get("O")[0]);
		assertArrayEquals(NAME, decoded.getEncoded());
	}

	@Test
	public void algorithmIdRoundTrip() {
		// With a NULL parameter, and with the parameter left out.
		byte[] withNull = Hex.parseHexaString("300d06092a864886f70d01010b0500");
		byte[] omitted = Hex.parseHexaString("300906072a8648ce380403");
		assertArrayEquals(withNull, AlgorithmID.SHA256WithRSA.getEncoded());
		assertArrayEquals(omitted, AlgorithmID.SHA1WithDSA.getEncoded());

		AlgorithmID id = new AlgorithmID();
		id.decode(new DERDecoder(withNull));
		assertEquals("SHA256withRSA", id.getAlgName());
		assertFalse(id.hasParameter());
		assertArrayEquals(withNull, id.getEncoded());
		id = new AlgorithmID();
		id.decode(new DERDecoder(omitted));
		assertEquals("1.2.840.10040.4.3", id.getAlg());
		assertArrayEquals(omitted, id.getEncoded());
		id.decode(new DERDecoder(withNull)); // into an instance already encoded
		assertArrayEquals(withNull, id.getEncoded());
	}

	@Test
	public void generalizedTimeKeepsMilliseconds() {
		Date at = new Date(1700000000050L);
		DEREncoder e = new DEREncoder();
		e.encodeGeneralizedTimeMillis(at);
		assertEquals(at.getTime(), new DERDecoder(e.toByteArray()).decodeGeneralizedTime().getTime());
	}

	@Test
	public void extensionKeepsOneOctetStringHeaderAfterAChange() throws Exception {
		// basicConstraints cA=TRUE, decoded and then marked critical
		Extension ext = new Extension(Hex.parseHexaString("300c 0603551d13 0405300301 01ff"));
		ext.setCritical(true);
		assertArrayEquals(Hex.parseHexaString("0405300301 01ff"), ext.getExtValue());
		assertArrayEquals(Hex.parseHexaString("300f 0603551d13 0101ff 0405300301 01ff"), ext.getEncoded());
	}

	@Test
	public void namesDifferingInCaseHashAlike() {
		Name upper = new Name("CN=Alice,O=Lordara,C=KR");
		Name lower = new Name("CN=alice,O=LORDARA,C=kr");
		assertTrue(upper.equals(lower));
		assertEquals(upper.hashCode(), lower.hashCode());
	}

	@Test
	public void generalNamesFindABareName() {
		GeneralNames names = new GeneralNames();
		names.add(new GeneralName("DNS:www.lordara.com"));
		assertTrue(names.contains(new DNSName("www.lordara.com")));
		assertFalse(names.contains(new DNSName("ca.lordara.com")));
	}

	@Test
	public void berNestsIndefiniteInsideDefinite() {
		// As a ContentInfo holds an EnvelopedData: definite SEQUENCE and [0], indefinite inside.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		BEREncoder e = new BEREncoder(out);
		int seq = e.encodeSequence();
		e.encodeObjectIdentifier("1.2.840.113549.1.7.3");
		int explicit = e.encodeExplicit(0xA0);
		int inner = e.encodeSequence(true);
		e.encodeInteger(0);
		e.endOf(inner);
		e.endOf(explicit);
		e.endOf(seq);
		e.finish();
		assertArrayEquals(Hex.parseHexaString("3014 06092a864886f70d010703 a007 3080 020100 0000"), out.toByteArray());

		BERDecoder d = new BERDecoder(out.toByteArray());
		seq = d.decodeSequence();
		assertEquals("1.2.840.113549.1.7.3", d.decodeObjectIdentifier().get());
		explicit = d.decodeExplicit(0xA0);
		inner = d.decodeSequence();
		assertEquals(0, d.decodeIntegerAsInt());
		assertTrue(d.endOf(inner) && d.endOf(explicit) && d.endOf(seq));
	}

	@Test
	public void peekFindsNoTagAtTheEndOfAnElement() {
		// As X509CRLImpl looks for the optional nextUpdate after thisUpdate, and CertReqMsg for
		// its optional POP: SEQUENCE { SEQUENCE { INTEGER 1 }, NULL }
		DERDecoder d = new DERDecoder(Hex.parseHexaString("3007 3003020101 0500"));
		int outer = d.decodeSequence();
		int inner = d.decodeSequence();
		d.decodeInteger();
		assertEquals(0, d.peekNextTag());
		assertTrue(d.endOf(inner));
		assertEquals(5, d.peekNextTag());
		d.decodeNull();
		assertTrue(d.endOf(outer));
		assertEquals(0, d.peekNextTag());
	}

	@Test
	public void brokenEncodingsAreRefused() {
		expectFailure(Arrays.copyOf(NAME, NAME.length - 1)); // truncated
		byte[] overlong = NAME.clone();
		overlong[5] = 0x0a; // the first AVA claims a byte more than its SET holds
		expectFailure(overlong);
		byte[] indefinite = NAME.clone();
		indefinite[1] = (byte) 0x80; // not allowed in DER
		expectFailure(indefinite);
	}

	private static void expectFailure(byte[] der) {
		try {
			new Name(der);
			fail("decoded " + Hex.dumpHex(der));
		} catch (ASN1Exception expected) {
		}
	}
}

/*
 * Exercises, with no server, HashService digests over a whole file, by path, streamed in parts and
 * as SM3 with an SM2 key's Z value. It also covers ConvertImpl conversions, TextResponseHandle's
 * split between returned and thrown error codes, and SvsClientImpl's argument checks. Expected
 * digests are fixed hex strings, except in the Z test, which recomputes its expected value with
 * BouncyCastle's SM3Digest.
 */
package com.zentafen.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

import com.zentafen.svs.client.enums.DIGEST_TYPE;
import com.zentafen.svs.client.enums.ENCODING;
import com.zentafen.svs.client.exception.SvsServiceException;
import com.zentafen.svs.client.utils.ConvertImpl;
import com.zentafen.svs.client.utils.HashService;

/** What the HTTP-interface client computes and checks without a server. */
public class ClientImplLocalTest {
	/**
	 * Expected SM3 hex for the bytes of "abc", shared by the file, streamed and string forms
	 * below.
	 */
	static final String SM3_ABC = "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";

	@Test
	public void hashServiceDigests() throws Exception {
		HashService hs = new HashService();
		assertEquals(SM3_ABC, hs.HashFile(Fixtures.file("abc".getBytes()), DIGEST_TYPE.DIGEST_TYPE_SM3));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hs.HashFile(Fixtures.file("abc".getBytes()).getPath(), DIGEST_TYPE.DIGEST_TYPE_SHA1));
		// HashInit, HashUpdate and HashFinal must come in this order; the updates "a" and "bc"
		// must give the same digest as "abc" in one go.
		hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_SM3);
		hs.HashUpdate("a".getBytes());
		hs.HashUpdate("bc".getBytes());
		assertEquals(SM3_ABC, hs.HashFinal());
		assertEquals(SM3_ABC, hs.hashCalc("abc", "SM3", "UTF-8"));
		hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_MD5);
		hs.HashUpdate("abc".getBytes());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hs.HashFinal());
		// A missing file, and DIGEST_TYPE_AUTO given to HashInit, each fail with the code given.
		Fixtures.assertCode(-7, () -> hs.HashFile("/no/such/file", DIGEST_TYPE.DIGEST_TYPE_SHA1));
		Fixtures.assertCode(-13, () -> hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_AUTO));
	}

	@Test
	public void sm3WithZOfAnSm2Key() throws Exception {
		// BouncyCastle provides the sm2p256v1 curve; the key pair is new on each run, so the
		// expected value changes and HashFile must still match it.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
		kpg.initialize(new ECGenParameterSpec("sm2p256v1"));
		ECPublicKey pub = (ECPublicKey) kpg.generateKeyPair().getPublic();
		byte[] data = new byte[200];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// GB/T 32918: Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA), e = SM3(Z || M)
		byte[] id = HashService.SM3_DEF_UID;
		SM3Digest z = new SM3Digest();
		// ENTL is the ID's length in bits as two big-endian bytes; the high byte is written as 0,
		// so this holds only while the ID is under 32 bytes.
		z.update(new byte[] { 0, (byte) (id.length * 8) }, 0, 2);
		z.update(id, 0, id.length);
		for (BigInteger v : new BigInteger[] { pub.getParams().getCurve().getA(), pub.getParams().getCurve().getB(),
				pub.getParams().getGenerator().getAffineX(), pub.getParams().getGenerator().getAffineY(),
				pub.getW().getAffineX(), pub.getW().getAffineY() }) {
			byte[] b = v.toByteArray();
			byte[] b32 = new byte[32];
			// Each value is left-padded or trimmed to exactly 32 bytes: a 33-byte toByteArray with
			// a leading sign byte is copied from offset 1, and a 31-byte one lands at offset 1 of
			// b32.
			System.arraycopy(b, Math.max(0, b.length - 32), b32, Math.max(0, 32 - b.length), Math.min(32, b.length));
			z.update(b32, 0, 32);
		}
		byte[] zv = new byte[32];
		z.doFinal(zv, 0);
		SM3Digest e = new SM3Digest();
		e.update(zv, 0, 32);
		e.update(data, 0, data.length);
		byte[] ev = new byte[32];
		e.doFinal(ev, 0);
		// HashFile with a public key must return e = SM3(Z || data) in hex.
		assertEquals(new ConvertImpl().bytesToHexString(ev), new HashService().HashFile(Fixtures.file(data), "SM3", pub));
	}

	@Test
	public void convertBothWays() throws Exception {
		ConvertImpl c = new ConvertImpl();
		// Upper-case and lower-case hex digits parse alike.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xff, 0x10 }, c.hexStringToBytes("0AfF10"));
		assertEquals("0aff10", c.bytesToHexString(new byte[] { 0x0a, (byte) 0xff, 0x10 }));
		assertEquals("5Lit", c.Base64Encode("中", ENCODING.ENCODING_UTF8));
		assertArrayEquals("中".getBytes("UTF-8"), c.Base64Decode("5Lit"));
		// 60 bytes give 80 Base64 characters, so the PEM body is one 64-character line and one
		// 16-character line.
		String b64 = c.Base64Encode(new byte[60]);
		String pem = c.pkcs7ToPEM(b64, "PKCS7");
		String[] lines = pem.split("\n");
		assertEquals("-----BEGIN PKCS7-----", lines[0]);
		assertEquals(64, lines[1].length());
		assertEquals(b64.substring(64), lines[2]);
		assertEquals("-----END PKCS7-----", lines[3]);
	}

	@Test
	public void serverErrorCodesInTheClientRangeThrow() throws Exception {
		TextResponseHandle h = new TextResponseHandle();
		// As asserted, codes 0, -5 and -2000 come back in the result, while -1500 is thrown with
		// ErrorString as the exception message.
		assertEquals("abc", h.handle("ErrorCode=0\nSignedData=abc\n").get("SignedData"));
		assertEquals(-5, h.handle("ErrorCode=-5\nErrorString=bad\n").getErrorCode());
		assertEquals(-2000, h.handle("ErrorCode=-2000\n").getErrorCode());
		try {
			h.handle("ErrorCode=-1500\nErrorString=refused\n");
			fail("no exception");
		} catch (SvsServiceException e) {
			assertEquals(-1500, e.getErrorCode());
			assertEquals("refused", e.getMessage());
		}
	}

	@Test
	public void argumentChecksAnswerBeforeAnyRequest() throws Exception {
		SvsClientImpl client = new SvsClientImpl();
		// SignData is called before any initialize and must still fail with the code given.
		Fixtures.assertCode(-9, () -> client.SignData("RSA", null, new byte[] { 1 }));
		Fixtures.assertCode(-40, () -> client.initialize("", 10009));
		Fixtures.assertCode(-41, () -> client.initialize("127.0.0.1", 0));
		// Binding port 0 and then closing the socket yields a local port that nothing listens on,
		// for the connection failure checked next.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		Fixtures.assertCode(-34, () -> client.initialize("127.0.0.1", closed));
		Fixtures.assertCode(-8, () -> client.SignDataEx("RSA", null, new byte[0], DIGEST_TYPE.DIGEST_TYPE_SHA1, null));
		Fixtures.assertCode(-11, () -> client.SignDataEx("RSA", null, "12zz", ENCODING.ENCODING_GBK, DIGEST_TYPE.DIGEST_TYPE_NONE, null));
		Fixtures.assertCode(-12, () -> client.SignDataEx("RSA", null, "0102", ENCODING.ENCODING_GBK, DIGEST_TYPE.DIGEST_TYPE_NONE, null));
		Fixtures.assertCode(-13, () -> client.SignDataEx("RSA", null, new byte[] { 1 }, DIGEST_TYPE.DIGEST_TYPE_MD2, null));
	}
}

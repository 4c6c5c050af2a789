/*
 * Runs SvsClientHelper over TCP, and SvsClient4AixHelper over UDP, against the XML port of the
 * shared local SvsServer. start signs DATA once and keeps the certificate and signature that
 * several tests verify. SvsClientHelper is a singleton that other test classes also use, so tests
 * that point it at another port or turn on ciphering re-initialize it to the shared server in
 * finally. Two tests talk to a bare ServerSocket instead, to control exactly what is answered and
 * to read the bytes a client writes.
 */
package com.zentafen.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zentafen.svs.client.socket.TCPSockClient;
import com.zentafen.svs.client.st.GetCertInfoSt;
import com.zentafen.svs.client.st.PKCS7DataSignSt;
import com.zentafen.svs.client.st.SignDataSt;
import com.zentafen.svs.client.st.THostInfoSt;
import com.zentafen.svs.client.st.VerifyTimeSt;
import com.zentafen.svs.client.util.DesEcbNoPaddingCipher;

import svs.server.SvsServer;

/** SvsClientHelper (TCP) and SvsClient4AixHelper (UDP) against the server replacement. */
public class XmlServerTest {
	/**
	 * The shared server's XML port, kept so that tests can re-initialize the helper to it.
	 */
	static int port;
	static final SvsClientHelper h = SvsClientHelper.getInstance();
	static final byte[] DATA = "待签名数据 data to sign".getBytes();
	static String cert, signature;

	@BeforeClass
	public static void start() throws Exception {
		port = Fixtures.xmlPort();
		// The fourth argument is false here; the ciphered test passes true.
		assertTrue(h.initialize("127.0.0.1", port, 5000, false, 3000));
		SignDataSt s = h.signData(DATA, DATA.length, null);
		assertEquals(0, s.getRet());
		cert = s.getB64Cert();
		signature = s.getSignedData();
	}

	static X509Certificate x509(String b64) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(b64)));
	}

	@Test
	public void signedDataVerifiesWithAndWithoutTheCertificateChecks() throws Exception {
		assertEquals(0, h.verifyCert(cert, 0, 1, null));
		assertEquals(0, h.verifySign(-1, 0, DATA, DATA.length, cert, signature, null));
		assertEquals(0, h.verifyCertSign(-1, 0, DATA, DATA.length, cert, signature, 1, null));
		byte[] changed = DATA.clone();
		// Flipping the lowest bit of byte 3 must turn a valid signature into
		// SvsServer.ERR_SIGNATURE.
		changed[3] ^= 1;
		assertEquals(SvsServer.ERR_SIGNATURE, h.verifySign(-1, 0, changed, changed.length, cert, signature, null));
	}

	@Test
	public void aSignatureOfTheDigestVerifiesAgainstTheData() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(DATA);
		// Here the signed bytes are the SHA-1 digest, so verifySign with DIGEST_ALGO_SHA1 must
		// hash DATA first to match.
		SignDataSt s = h.signData(digest, digest.length, null);
		assertEquals(0, h.verifySign(SvsClientHelper.DIGEST_ALGO_SHA1, 0, DATA, DATA.length, s.getB64Cert(), s.getSignedData(), null));
		// verifySignHash is given the SHA-1 of the signed bytes, that is SHA1(SHA1(DATA)), in
		// Base64.
		assertEquals(0, h.verifySignHash(1, Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(digest)),
				cert, s.getSignedData()));
	}

	@Test
	public void aCertificateFromElsewhereFailsItsChecksOnly() throws Exception {
		Fixtures other = new Fixtures("Elsewhere", null, false);
		String sig = other.sign("SHA1withRSA", DATA);
		// Without certificate checks a certificate from elsewhere verifies; verifyCertSign and
		// verifyCert then reject it as untrusted.
		assertEquals(0, h.verifySign(-1, 0, DATA, DATA.length, other.b64Cert(), sig, null));
		assertEquals(SvsServer.ERR_CERT_UNTRUSTED, h.verifyCertSign(-1, 0, DATA, DATA.length, other.b64Cert(), sig, 1, null));
		assertEquals(SvsServer.ERR_CERT_UNTRUSTED, h.verifyCert(other.b64Cert(), 0, 1, null));
		// The certificate and data are valid, but the site's signature was made by another key and
		// must fail.
		assertEquals(SvsServer.ERR_SIGNATURE, h.verifySign(-1, 0, DATA, DATA.length, other.b64Cert(), signature, null));
	}

	@Test
	public void ldapVerifyFindsTheIssuedCertificate() throws Exception {
		X509Certificate c = x509(cert);
		// The signer certificate is found by subject DN and by bare hex serial, but not by
		// "SN=ABCDEF".
		assertEquals(0, h.verifyLdapSign(-1, DATA, DATA.length, "CN=SVS RSA Site", signature, 1, null));
		assertEquals(0, h.verifyLdapSign(-1, DATA, DATA.length, c.getSerialNumber().toString(16), signature, 1, null));
		assertEquals(SvsServer.ERR_CERT_NOT_FOUND, h.verifyLdapSign(-1, DATA, DATA.length, "SN=ABCDEF", signature, 1, null));
	}

	@Test
	public void certInfoItems() throws Exception {
		X509Certificate c = x509(cert);
		// The second argument selects where the item is looked up; the asserted values show 0 for
		// the subject, 1 for the issuer and 2 for an extension by OID.
		GetCertInfoSt sn = h.getCertInfo(cert, 0, "SerialNumber", null);
		assertEquals(0, sn.getRet());
		// SerialNumber comes back as hex.
		assertEquals(c.getSerialNumber(), new BigInteger(sn.getCertInfo(), 16));
		assertEquals("SVS RSA Site", h.getCertInfo(cert, 0, "CN", null).getCertInfo());
		assertEquals("SVS Replacement Root CA", h.getCertInfo(cert, 1, "2.5.4.3", null).getCertInfo());
		assertEquals(Base64.getEncoder().encodeToString(ASN1OctetString.getInstance(c.getExtensionValue("2.5.29.15")).getOctets()),
				h.getCertInfo(cert, 2, "2.5.29.15", null).getCertInfo());
		assertEquals(SvsServer.ERR_ITEM_ABSENT, h.getCertInfo(cert, 2, "1.2.3.4", null).getRet());
		// A non-ASCII item name gives ERR_ITEM_ABSENT, just as a missing extension does.
		assertEquals(SvsServer.ERR_ITEM_ABSENT, h.getCertInfo(cert, 0, "名称", null).getRet());
		// PKCS7GetCertInfo with CERT_SN gives the serial in decimal, since String.valueOf prints a
		// BigInteger in base 10.
		assertEquals(String.valueOf(c.getSerialNumber()), SvsClientHelper.PKCS7GetCertInfo(
				h.PKCS7DataSign(DATA, DATA.length, null).getSignedData(), SvsClientHelper.CERT_SN));
	}

	@Test
	public void timeStampTokenVerifiesWithItsCertificate() throws Exception {
		// A certificate whose extended key usage is time-stamping, as the token generator below
		// requires.
		Fixtures tsa = new Fixtures("TSA", null, true);
		byte[] imprint = MessageDigest.getInstance("SHA-1").digest(DATA);
		TimeStampTokenGenerator g = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
				tsa.keys.getPrivate(), tsa.cert), new JcaDigestCalculatorProviderBuilder().build().get(
				new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)), new ASN1ObjectIdentifier("1.2.3"));
		// The request carries the SHA-1 imprint of DATA; serial 1 and the current time go into the
		// token.
		String token = Base64.getEncoder().encodeToString(g.generate(new TimeStampRequestGenerator().generate(
				OIWObjectIdentifiers.idSHA1, imprint), BigInteger.ONE, new Date()).getEncoded());
		VerifyTimeSt t = h.verifyTime(tsa.b64Cert(), token, null);
		assertEquals(0, t.getRet());
		// getSrc returns the message imprint from the token, not DATA.
		assertArrayEquals(imprint, t.getSrc());
		assertNotNull(t.getTime());
		// Verifying with the site certificate instead of the TSA's must fail.
		assertEquals(SvsServer.ERR_SIGNATURE, h.verifyTime(cert, token, null).getRet());
	}

	@Test
	public void pkcs7AttachedAndDetached() throws Exception {
		PKCS7DataSignSt p7 = h.PKCS7DataSign(DATA, DATA.length, null);
		assertEquals(0, p7.getRet());
		// Attached data verifies with no data passed.
		assertEquals(0, h.PKCS7DataVerify(p7.getSignedData(), null, 0, null));
		PKCS7DataSignSt detached = h.PKCS7DataDetachSign(DATA, DATA.length, null);
		assertEquals(0, h.PKCS7DataDetachVerify(detached.getSignedData(), DATA, DATA.length, null));
		// PKCS7DataVerify also accepts a detached signature when the data is given.
		assertEquals(0, h.PKCS7DataVerify(detached.getSignedData(), DATA, DATA.length, null));
		assertEquals(SvsServer.ERR_SIGNATURE, h.PKCS7DataDetachVerify(detached.getSignedData(), "other".getBytes(), 5, null));
		// The stream variants sign and verify the same bytes, read from an InputStream.
		PKCS7DataSignSt fromStream = h.PKCS7FileDetachSign(new ByteArrayInputStream(DATA));
		assertEquals(0, h.PKCS7FileDetachVerify(fromStream.getSignedData(), new ByteArrayInputStream(DATA)));
		// Three zero bytes differ from DATA, so verification must fail.
		assertEquals(SvsServer.ERR_SIGNATURE, h.PKCS7FileDetachVerify(fromStream.getSignedData(), new ByteArrayInputStream(new byte[3])));
	}

	@Test
	public void verifySignPkcs7ExGivesTheItemsBack() throws Exception {
		// The signed content lists numbered items: item 1 is Base64 text, and item 2 is a file
		// with a filename and Base64 content.
		String items = "<1>" + Base64.getEncoder().encodeToString("第一项".getBytes()) + "</1><2><filename>a.txt</filename><content>"
				+ Base64.getEncoder().encodeToString("file body".getBytes()) + "</content></2>";
		byte[] content = items.getBytes();
		OriginData od = h.verifySignPkcs7Ex(h.PKCS7DataSign(content, content.length, null).getSignedData());
		// getData decodes item 1; after getFile has returned item 2, getData returns null, as
		// asserted.
		assertEquals("第一项", od.getData());
		FileInfo f = od.getFile();
		assertEquals("a.txt", f.getFileName());
		assertArrayEquals("file body".getBytes(), f.getContent());
		assertNull(od.getData());
	}

	@Test
	public void fileSignedWholeOrByDigest() throws Exception {
		String f = Fixtures.file(DATA).getPath();
		// DIGEST_ALGO_NONE signs the whole file; MD5 signs its digest, which then verifies against
		// the certificate from start.
		SignDataSt whole = h.signFile(SvsClientHelper.DIGEST_ALGO_NONE, f, 0, null);
		assertEquals(0, h.verifyFile(SvsClientHelper.DIGEST_ALGO_NONE, 0, f, whole.getB64Cert(), whole.getSignedData(), 1, null));
		SignDataSt byDigest = h.signFile(SvsClientHelper.DIGEST_ALGO_MD5, f, 0, null);
		assertEquals(0, h.verifyFile(SvsClientHelper.DIGEST_ALGO_MD5, 0, f, cert, byDigest.getSignedData(), 1, null));
		assertEquals(SvsServer.ERR_SIGNATURE, h.verifyFile(SvsClientHelper.DIGEST_ALGO_MD5, 0, Fixtures.file(new byte[] { 1 }).getPath(),
				cert, byDigest.getSignedData(), 1, null));
		// A file one byte over MAX_FILE_SIZE must be refused with -1009 by both signFile and
		// verifyFile; the array is held in memory only to write the file.
		String big = Fixtures.file(new byte[SvsClientHelper.MAX_FILE_SIZE + 1]).getPath();
		Fixtures.assertCode(-1009, () -> h.signFile(SvsClientHelper.DIGEST_ALGO_NONE, big, 0, null));
		Fixtures.assertCode(-1009, () -> h.verifyFile(SvsClientHelper.DIGEST_ALGO_NONE, 0, big, cert, signature, 1, null));
	}

	@Test
	public void anAnswerWithoutAnErrorNumberIsNoSuccess() throws Exception {
		// A one-shot peer reads a single chunk of the request and answers with one ErrorCode line
		// and nothing else; errors in the thread are ignored, so it simply ends.
		try (ServerSocket ss = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket peer = ss.accept()) {
					peer.getInputStream().read(new byte[8192]);
					peer.getOutputStream().write("ErrorCode=-6006\r\n".getBytes());
				} catch (Exception e) {
				}
			}).start();
			assertTrue(h.initialize("127.0.0.1", ss.getLocalPort(), 5000, false, 3000));
			// The helper must report -2 for that answer, not success.
			assertEquals(-2, h.verifyLdapSign(-1, DATA, DATA.length, "CN=SVS RSA Site", signature, 1, null));
		} finally {
			// Points the shared helper back at the server; JUnit 4 does not guarantee source
			// order, so any later test may depend on this.
			h.initialize("127.0.0.1", port, 5000, false, 3000);
		}
	}

	@Test
	public void concurrencyTestEchoesItsNumber() throws Exception {
		// concurrencyTest returns the number it was given.
		assertEquals(12345, h.concurrencyTest(12345));
	}

	@Test
	public void cipheredMessagesAreAnsweredCiphered() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			// A client with ciphering on, connected to a bare ServerSocket so the test sees the
			// raw bytes.
			TCPSockClient c = new TCPSockClient("127.0.0.1", ss.getLocalPort(), true, 3000);
			assertTrue(c.init());
			try (Socket peer = ss.accept()) {
				byte[] msg = "<msg>1</msg>".getBytes();
				// The reply is written before the request arrives; 12 bytes encrypt to 16, the
				// next multiple of the 8-byte DES block, and sendWithEcho must decrypt that back
				// to the 12-byte text.
				peer.getOutputStream().write(DesEcbNoPaddingCipher.encrypt("12345678", "<msg>2</msg>".getBytes(), 12));
				assertEquals("<msg>2</msg>", c.sendWithEcho(msg, msg.length, 1000));
				// The request on the wire must be the 16-byte DES ciphertext of msg under key
				// "12345678", not the plain text.
				byte[] wire = new byte[16];
				assertEquals(16, peer.getInputStream().read(wire));
				assertArrayEquals(DesEcbNoPaddingCipher.encrypt("12345678", msg, msg.length), wire);
			}
			c.close();
			// After close, send must throw SvsClientException.
			assertThrows(SvsClientException.class, () -> c.send("<msg>3</msg>"));
		}
		try {
			// Ciphering is turned on for the helper against the shared server; the finally turns
			// it off again.
			assertTrue(h.initialize("127.0.0.1", port, 5000, true, 3000));
			assertEquals(0, h.verifyCertSign(-1, 0, DATA, DATA.length, cert, signature, 1, null));
			assertEquals(0, h.signData(DATA, DATA.length, null).getRet());
		} finally {
			h.initialize("127.0.0.1", port, 5000, false, 3000);
		}
	}

	@Test
	public void aixHelperOverUdp() throws Exception {
		// SvsClient4AixHelper's static calls take the server through this THostInfoSt rather than
		// through an initialize step.
		THostInfoSt host = new THostInfoSt();
		host.setSvrIP("127.0.0.1");
		host.setPort(port);
		SignDataSt md5 = SvsClient4AixHelper.signData(-1, DATA, DATA.length, SvsClient4AixHelper.DIGEST_ALGO_MD5, host);
		assertEquals(0, md5.getRet());
		assertEquals(0, SvsClient4AixHelper.verifySign(-1, 1, DATA, DATA.length, md5.getB64Cert(), md5.getSignedData(), host));
		assertEquals(0, SvsClient4AixHelper.verifyCertSign(-1, 1, DATA, DATA.length, cert, md5.getSignedData(), 1, host));
		// The certificate is looked up by bare hex serial; "1234" below is not found.
		assertEquals(0, SvsClient4AixHelper.verifyLdapCertSign(-1, 1, DATA, DATA.length, x509(cert).getSerialNumber().toString(16),
				md5.getSignedData(), 1, host));
		assertEquals(SvsServer.ERR_CERT_NOT_FOUND, SvsClient4AixHelper.verifyLdapCertSign(-1, 1, DATA, DATA.length, "1234",
				md5.getSignedData(), 1, host));
		assertEquals(0, SvsClient4AixHelper.verifyCert(cert, 1, host));
		String f = Fixtures.file(DATA).getPath();
		// A file signed with SHA-1 verifies with the certificate returned by the signing call.
		SignDataSt fs = SvsClient4AixHelper.signFile(SvsClient4AixHelper.DIGEST_ALGO_SHA1, f, 0, host);
		assertEquals(0, SvsClient4AixHelper.verifyFile(SvsClient4AixHelper.DIGEST_ALGO_SHA1, 0, f, fs.getB64Cert(), fs.getSignedData(), 1, host));
		// Other data checked against the MD5 signature must fail.
		assertEquals(SvsServer.ERR_SIGNATURE, SvsClient4AixHelper.verifySign(-1, 1, "x".getBytes(), 1, cert, md5.getSignedData(), host));
	}
}

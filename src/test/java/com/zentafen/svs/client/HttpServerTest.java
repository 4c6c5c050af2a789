/*
 * Runs SvsClientImpl against the HTTP interface of the shared local SvsServer. The tests cover
 * signing and verifying data, files and PKCS#7 messages, certificate checks and lookups,
 * envelopes, random bytes and symmetric ciphers. Expected failures are compared with SvsServer's
 * error constants, so each case checks that the server's code reaches the caller unchanged. The
 * last test drives SvsClientHelper from the XML port, checks the failure codes it returns with
 * each certificate, and then checks that the connection pool still points at the XML port. All
 * tests share one static client, initialized once in start.
 */
package com.zentafen.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.apache.commons.pool.ObjectPool;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zentafen.svs.client.enums.CERT_VERIFY;
import com.zentafen.svs.client.enums.DIGEST_TYPE;
import com.zentafen.svs.client.enums.ENCODING;
import com.zentafen.svs.client.enums.PKCS7_ITEM;
import com.zentafen.svs.client.enums.SYM_ALGOR;
import com.zentafen.svs.client.results.SignDataRes;
import com.zentafen.svs.client.socket.SockConnPoolFactory;
import com.zentafen.svs.client.socket.TCPSockClient;
import com.zentafen.svs.client.utils.ConvertImpl;

import svs.server.SvsServer;

/** SvsClientImpl, and SvsClientHelper's switch, against the server's HTTP interface. */
public class HttpServerTest {
	/**
	 * One client serves the whole class; start initializes it and destroy releases it, so no test
	 * may destroy or re-initialize it.
	 */
	static final SvsClientImpl client = new SvsClientImpl();
	/**
	 * getBytes() without a charset uses the platform default; all that matters is that both sides
	 * use the same bytes.
	 */
	static final byte[] DATA = "待签名数据 data to sign".getBytes();
	static final ConvertImpl convert = new ConvertImpl();
	static String rsaCert, sm2Cert;

	@BeforeClass
	public static void start() throws Exception {
		// Starts the server if no other class has, so the HTTP port is listening before
		// initialize.
		Fixtures.xmlPort();
		client.initialize("127.0.0.1", Fixtures.HTTP_PORT);
		// The server's site certificates in Base64, used for verification throughout.
		rsaCert = client.ExportSiteCert("RSA", null).getCert();
		sm2Cert = client.ExportSiteCert("SM2", null).getCert();
	}

	@AfterClass
	public static void destroy() {
		client.destroy();
	}

	static byte[] sha1(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(data);
	}

	/**
	 * Lower-case hex without leading zeros, the form the "SN=" selectors below use.
	 */
	static String serial(String b64) throws Exception {
		return ((X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider()).generateCertificate(
				new ByteArrayInputStream(Base64.getDecoder().decode(b64)))).getSerialNumber().toString(16);
	}

	@Test
	public void signDataAndVerifyIt() throws Exception {
		SignDataRes s = client.SignData("RSA", null, "中文 text");
		assertEquals(0, s.getErrorCode());
		assertEquals(0, client.VerifyData(rsaCert, s.getSignedData(), "中文 text").getErrorCode());
		// Changing one letter of the text must give SvsServer.ERR_SIGNATURE rather than a
		// transport error.
		assertEquals(SvsServer.ERR_SIGNATURE, client.VerifyData(rsaCert, s.getSignedData(), "中文 texT").getErrorCode());
		// With a null algorithm the signature must still verify with SHA-1 against the RSA
		// certificate named by its serial.
		SignDataRes b = client.SignData(null, null, DATA);
		assertEquals(0, client.VerifyDataEx("SN=" + serial(rsaCert), b.getSignedData(), DATA, DIGEST_TYPE.DIGEST_TYPE_SHA1,
				CERT_VERIFY.CERT_VERIFY_CHAIN, null).getErrorCode());
		// The SHA-1 digest of DATA is passed as a hex string with DIGEST_TYPE_NONE, and the
		// resulting signature must verify against DATA itself.
		String hex = convert.bytesToHexString(sha1(DATA));
		SignDataRes raw = client.SignDataEx("RSA", null, hex, ENCODING.ENCODING_GBK, DIGEST_TYPE.DIGEST_TYPE_NONE, null);
		assertEquals(0, client.VerifyData(rsaCert, raw.getSignedData(), DATA).getErrorCode());
		// Signing sha1(DATA) with SHA-1 signs SHA1(SHA1(DATA)), which is why the check against
		// DATA uses DIGEST_TYPE_SHA1_SHA1.
		SignDataRes twice = client.SignDataEx("RSA", null, sha1(DATA), DIGEST_TYPE.DIGEST_TYPE_SHA1, null);
		assertEquals(0, client.VerifyDataEx(rsaCert, twice.getSignedData(), DATA, DIGEST_TYPE.DIGEST_TYPE_SHA1_SHA1,
				CERT_VERIFY.CERT_VERIFY_STATUS, null).getErrorCode());
	}

	@Test
	public void certificateOptions() throws Exception {
		Fixtures other = new Fixtures("Elsewhere", null, false);
		String sig = other.sign("SHA1withRSA", DATA);
		// CERT_VERIFY_NONE checks only the signature, so a certificate the server did not issue
		// passes; CERT_VERIFY_CHAIN then rejects the same certificate as untrusted.
		assertEquals(0, client.VerifyDataEx(other.b64Cert(), sig, DATA, DIGEST_TYPE.DIGEST_TYPE_SHA1, CERT_VERIFY.CERT_VERIFY_NONE, null).getErrorCode());
		assertEquals(SvsServer.ERR_CERT_UNTRUSTED, client.VerifyDataEx(other.b64Cert(), sig, DATA, DIGEST_TYPE.DIGEST_TYPE_SHA1,
				CERT_VERIFY.CERT_VERIFY_CHAIN, null).getErrorCode());
		assertEquals(0, client.ValidateCert(sm2Cert, CERT_VERIFY.CERT_VERIFY_IGNORETIME, null).getErrorCode());
		assertEquals(SvsServer.ERR_CERT_UNTRUSTED, client.ValidateCert(other.b64Cert(), CERT_VERIFY.CERT_VERIFY_STATUS, null).getErrorCode());
		// A lookup by serial must return exactly the Base64 exported in start.
		assertEquals(rsaCert, client.ExportUserCert("SN=" + serial(rsaCert)).getCert());
		assertEquals(SvsServer.ERR_CERT_NOT_FOUND, client.ExportUserCert("SN=12345").getErrorCode());
	}

	@Test
	public void filesByEachDigest() throws Exception {
		String f = Fixtures.file(DATA).getPath();
		for (DIGEST_TYPE t : new DIGEST_TYPE[] { DIGEST_TYPE.DIGEST_TYPE_SHA1, DIGEST_TYPE.DIGEST_TYPE_MD5, DIGEST_TYPE.DIGEST_TYPE_SM3 }) {
			SignDataRes s = client.SignFileEx("RSA", null, f, t, null);
			assertEquals(t.name(), 0, client.VerifyFileEx(rsaCert, s.getSignedData(), f, t, CERT_VERIFY.CERT_VERIFY_CHAIN, null).getErrorCode());
		}
		SignDataRes sm2 = client.SignFileEx("SM2", null, f, DIGEST_TYPE.DIGEST_TYPE_SM3, null);
		assertEquals(0, client.VerifyFileEx(sm2Cert, sm2.getSignedData(), f, DIGEST_TYPE.DIGEST_TYPE_SM3, CERT_VERIFY.CERT_VERIFY_CHAIN, null).getErrorCode());
		// A signature SignDataEx made over DATA verifies as a file signature because the file
		// holds DATA.
		SignDataRes sm3withSm2 = client.SignDataEx("SM2", null, DATA, DIGEST_TYPE.DIGEST_TYPE_SM3, null);
		assertEquals(0, client.VerifyFileEx("SN=" + serial(sm2Cert), sm3withSm2.getSignedData(), f, DIGEST_TYPE.DIGEST_TYPE_SM3,
				CERT_VERIFY.CERT_VERIFY_NONE, null).getErrorCode());
		// A file with other content must fail the signature check.
		assertEquals(SvsServer.ERR_SIGNATURE, client.VerifyFileEx(sm2Cert, sm2.getSignedData(), Fixtures.file(new byte[] { 1 }).getPath(),
				DIGEST_TYPE.DIGEST_TYPE_SM3, CERT_VERIFY.CERT_VERIFY_NONE, null).getErrorCode());
		String[] inner = { "MD2", "MD5", "SHA-1" };
		DIGEST_TYPE[] multi = { DIGEST_TYPE.DIGEST_TYPE_MD2_SHA1_SHA1, DIGEST_TYPE.DIGEST_TYPE_MD5_SHA1_SHA1, DIGEST_TYPE.DIGEST_TYPE_SHA1_SHA1_SHA1 };
		// Each case layers three digests: once is SHA1(inner(DATA)), and SignDataEx with SHA-1
		// hashes it again, so for MD5 the signed value is SHA1(SHA1(MD5(DATA))), matching
		// DIGEST_TYPE_MD5_SHA1_SHA1.
		for (int i = 0; i < multi.length; i++) {
			byte[] once = sha1(MessageDigest.getInstance(inner[i]).digest(DATA));
			SignDataRes s = client.SignDataEx("RSA", null, once, DIGEST_TYPE.DIGEST_TYPE_SHA1, null);
			assertEquals(multi[i].name(), 0, client.VerifyFileEx(rsaCert, s.getSignedData(), f, multi[i], CERT_VERIFY.CERT_VERIFY_NONE, null).getErrorCode());
		}
		SignDataRes s = client.SignDataEx("RSA", null, sha1(DATA), DIGEST_TYPE.DIGEST_TYPE_SHA1, null);
		assertEquals(0, client.VerifyFileEx(rsaCert, s.getSignedData(), f, DIGEST_TYPE.DIGEST_TYPE_SHA1_SHA1, CERT_VERIFY.CERT_VERIFY_NONE, null).getErrorCode());
	}

	@Test
	public void signedMessagesAttachedAndDetached() throws Exception {
		String attached = client.SignMessage("RSA", null, DATA).getSignedMessage();
		// An attached message carries its own content, so it verifies with null data.
		assertEquals(0, client.VerifyMessage(rsaCert, attached, (byte[]) null).getErrorCode());
		String items = client.ParseMessage(attached, PKCS7_ITEM.P7_NONE).getItems();
		// ParseMessage with P7_NONE returns the signer certificate and the Base64 content joined
		// by ";".
		assertEquals(rsaCert + ";" + convert.Base64Encode(DATA), items);
		String detached = client.SignMessageEx("SM2", null, DATA, DIGEST_TYPE.DIGEST_TYPE_SM3, false, com.zentafen.svs.client.enums.ATTACH_CERT.ATTACH_CERT_CHAIN, null).getSignedMessage();
		// No certificate is passed; the message was made with ATTACH_CERT_CHAIN and must still
		// verify.
		assertEquals(0, client.VerifyMessageEx(null, detached, DATA, CERT_VERIFY.CERT_VERIFY_CHAIN, null).getErrorCode());
		assertEquals(SvsServer.ERR_SIGNATURE, client.VerifyMessageEx(null, detached, "other".getBytes(), CERT_VERIFY.CERT_VERIFY_NONE, null).getErrorCode());
		// A detached message has no origin data to parse.
		assertEquals(SvsServer.ERR_ITEM_ABSENT, client.ParseMessage(detached, PKCS7_ITEM.P7_ORIGIN_DATA).getErrorCode());
	}

	@Test
	public void envelopedMessagesByCertificateAndBySerial() throws Exception {
		String enc = client.EncryptMessage(DATA, new String[] { rsaCert }).getEncryptedMessage();
		// DecryptMessage answers in Base64, hence the decode before comparing.
		assertArrayEquals(DATA, convert.Base64Decode(client.DecryptMessage("RSA", null, enc).getDecryptedMessage()));
		String bySn = client.EncryptMessageEx(DATA, SYM_ALGOR.SYM_ALGOR_AES, new String[] { "SN=" + serial(rsaCert) }, null).getEncryptedMessage();
		assertArrayEquals(DATA, convert.Base64Decode(client.DecryptMessage("RSA", null, bySn).getDecryptedMessage()));
		// The envelope is addressed to the RSA certificate, so decrypting with the SM2 key must
		// fail with ERR_DECRYPT.
		assertEquals(SvsServer.ERR_DECRYPT, client.DecryptMessage("SM2", null, bySn).getErrorCode());
	}

	@Test
	public void parseCertItemsInOrder() throws Exception {
		X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(Base64.getDecoder().decode(rsaCert)));
		String[] items = client.ParseCert(rsaCert, "SerialNumber;commonName;EXT_OID_2.5.29.15", null).getItems().split(";");
		assertEquals(c.getSerialNumber().toString(16).toUpperCase(), items[0]);
		assertEquals("SVS RSA Site", items[1]);
		// getExtensionValue returns the value still wrapped in an OCTET STRING, and getOctets
		// unwraps it to the bytes the server encodes in Base64.
		assertEquals(Base64.getEncoder().encodeToString(ASN1OctetString.getInstance(c.getExtensionValue("2.5.29.15")).getOctets()), items[2]);
	}

	@Test
	public void randomAndSymmetricData() throws Exception {
		assertEquals(24, convert.Base64Decode(client.GenRandom(24).getRandom()).length);
		// A length of 0 must be refused with ERR_LENGTH.
		assertEquals(SvsServer.ERR_LENGTH, client.GenRandom(0).getErrorCode());
		byte[] key = "0123456789abcdef".getBytes();
		byte[] iv = new byte[16];
		// EncryptData returns Base64 but DecryptData takes raw bytes, so the result is decoded in
		// between.
		String cbc = client.EncryptData(key, DATA, iv, SYM_ALGOR.SYM_ALGOR_SM4, null).getEncryptedData();
		assertArrayEquals(DATA, convert.Base64Decode(client.DecryptData(key, convert.Base64Decode(cbc), iv, SYM_ALGOR.SYM_ALGOR_SM4, null).getDecryptedData()));
		byte[] blocks = new byte[32];
		// With a null IV, 32 bytes, which is two 16-byte SM4 blocks, encrypt to exactly 32 bytes,
		// as asserted.
		String ecb = client.EncryptData(key, blocks, null, SYM_ALGOR.SYM_ALGOR_SM4, null).getEncryptedData();
		assertEquals(32, convert.Base64Decode(ecb).length);
		assertArrayEquals(blocks, convert.Base64Decode(client.DecryptData(key, convert.Base64Decode(ecb), null, SYM_ALGOR.SYM_ALGOR_SM4, null).getDecryptedData()));
	}

	@Test
	public void helperSwitchesToTheHttpInterfaceAndBack() throws Exception {
		SvsClientHelper h = SvsClientHelper.getInstance();
		// The helper is initialized on the XML port, not on HTTP_PORT.
		assertTrue(h.initialize("127.0.0.1", Fixtures.xmlPort(), 5000, false, 3000));
		// This certificate carries an extension under the OID given; the mismatches below return
		// -2 with it but SvsServer.ERR_SIGNATURE with rsaCert.
		Fixtures v2 = new Fixtures("SVS2", "2.5.4.188.75.79.65.76", false);
		String sig = v2.sign("SHA1withRSA", DATA);
		assertEquals(0, h.verifySign(-1, 0, DATA, DATA.length, v2.b64Cert(), sig, null));
		assertEquals(-2, h.verifySign(-1, 0, "other".getBytes(), 5, v2.b64Cert(), sig, null));
		assertEquals(0, h.signData(DATA, DATA.length, null).getRet());
		assertEquals(-2, h.verifyCertSign(-1, 0, "other".getBytes(), 5, v2.b64Cert(), sig, 1, null));
		assertEquals(0, h.concurrencyTest(0));
		assertEquals(0, h.verifyCert(v2.b64Cert(), 0, 1, null));
		assertEquals(0, h.PKCS7DataVerify(h.PKCS7DataSign(DATA, DATA.length, null).getSignedData(), null, 0, null));
		assertEquals(SvsServer.ERR_SIGNATURE, h.verifySign(-1, 0, "other".getBytes(), 5, rsaCert, sig, null));
		// The same call is repeated after a call with rsaCert and must still return 0.
		assertEquals(0, h.verifyCert(v2.b64Cert(), 0, 1, null));
		assertEquals(SvsServer.ERR_SIGNATURE, h.verifyCertSign(-1, 0, "other".getBytes(), 5, rsaCert, sig, 1, null));
		// After all the calls above, the pooled TCP connection must still use the XML port.
		ObjectPool pool = SockConnPoolFactory.getInstance().getConnPool();
		TCPSockClient c = (TCPSockClient) pool.borrowObject();
		assertEquals(Fixtures.xmlPort(), c.getPort());
		pool.returnObject(c);
	}
}

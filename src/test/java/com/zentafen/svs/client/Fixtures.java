/*
 * Shared test helpers: one local SvsServer started on demand, self-signed RSA certificates with
 * optional extensions, JCA signatures in Base64, temporary files, and an assertion on the error
 * code an exception carries. The server is static and lazily started, so every test class that
 * calls xmlPort shares one instance and one pair of ports. Each Fixtures object holds its own key
 * pair and certificate.
 */
package com.zentafen.svs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.zentafen.KoalException;
import com.zentafen.svs.client.exception.SvsServiceException;

import svs.server.SvsServer;

/** The server replacement the tests share, keys and certificates from elsewhere, files, error codes. */
class Fixtures {
	/** The HTTP port SvsClientHelper switches to. */
	static final int HTTP_PORT = 10009;
	static int xmlPort;
	private static SvsServer server;

	/** Started once: SvsClientHelper keeps the first port it was given as the one to come back to. */
	static synchronized int xmlPort() throws Exception {
		// Because the method is synchronized, the null check lets the server start once even when
		// test classes call this concurrently.
		if (server == null) {
			// Binding port 0 lets the system pick a free port; the socket is closed so that the
			// server can bind it.
			try (ServerSocket s = new ServerSocket(0)) {
				xmlPort = s.getLocalPort();
			}
			server = new SvsServer().start(xmlPort, HTTP_PORT);
		}
		return xmlPort;
	}


	final KeyPair keys;
	final X509Certificate cert;

	/** A self-signed RSA certificate; with extensionOid, carrying that extension; with tsa, for time-stamping. */
	Fixtures(String cn, String extensionOid, boolean tsa) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		keys = g.generateKeyPair();
		X500Name name = new X500Name("CN=" + cn);
		long now = System.currentTimeMillis();
		// The serial is the current time in milliseconds; validity runs from one minute before
		// (60000 ms) to one day after (86400000 ms), and the issuer equals the subject.
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60000),
				new Date(now + 86400000L), name, keys.getPublic());
		if (extensionOid != null) {
			// A non-critical extension whose value is an OCTET STRING holding the single byte 1.
			b.addExtension(new ASN1ObjectIdentifier(extensionOid), false, new DEROctetString(new byte[] { 1 }));
		}
		if (tsa) {
			// A critical extended key usage of timeStamping, which BouncyCastle's time-stamp token
			// generator expects of a TSA certificate.
			b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		}
		cert = new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}

	String b64Cert() throws Exception {
		return Base64.getEncoder().encodeToString(cert.getEncoded());
	}

	String sign(String alg, byte[] data) throws Exception {
		return sign(alg, keys.getPrivate(), data);
	}

	static String sign(String alg, PrivateKey key, byte[] data) throws Exception {
		Signature s = Signature.getInstance(alg);
		s.initSign(key);
		s.update(data);
		return Base64.getEncoder().encodeToString(s.sign());
	}

	/**
	 * The file is deleted when the JVM exits.
	 */
	static File file(byte[] content) throws Exception {
		File f = File.createTempFile("svs", ".dat");
		f.deleteOnExit();
		Files.write(f.toPath(), content);
		return f;
	}

	/**
	 * Lets test lambdas throw checked exceptions, which Runnable cannot.
	 */
	interface Call {
		void run() throws Exception;
	}

	/** The call fails with that error code (SvsClientException or SvsServiceException). */
	static void assertCode(int code, Call call) {
		// fail throws AssertionError, an Error, so it passes through the catch of Exception below;
		// only KoalException and SvsServiceException are checked for the code, and any other
		// exception becomes an AssertionError with that exception as its cause.
		try {
			call.run();
			fail("no exception");
		} catch (KoalException e) {
			assertEquals(code, e.getErrorCode());
		} catch (SvsServiceException e) {
			assertEquals(code, e.getErrorCode());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}

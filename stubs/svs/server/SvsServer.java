/*
 * Stand-in for the SVS (signature verification) server, which cannot be had.
 * One small program on 127.0.0.1: the XML messages of SvsClientHelper and
 * SvsClient4AixHelper on TCP and UDP (xmlPort, default 5000) and the HTTP
 * interface on httpPort (default 10009). Each TCP port tells an HTTP request,
 * an XML message and a DES-ciphered message apart by their first bytes.
 * It is its own small CA: at start it makes, in memory, a root certificate and
 * the site keys it signs with (RSA, the default, and SM2), each with a
 * certificate issued by the root. Every answer is computed with BouncyCastle.
 *
 * Usage: java <the two --add-exports> -cp "target/classes:target/lib/*" svs.server.SvsServer [xmlPort [httpPort]]
 */
package svs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class SvsServer {
	// Error codes of the replacement (negative, clear of the client's -1/-2 and of -1000..-2000)
	public static final int ERR_UNKNOWN_MESSAGE = -6001; // msg_id or API not known
	public static final int ERR_BAD_REQUEST = -6002;     // a field missing or unreadable
	public static final int ERR_CERT_UNREADABLE = -6003; // not an X.509 certificate
	public static final int ERR_CERT_UNTRUSTED = -6004;  // not issued by the root
	public static final int ERR_CERT_EXPIRED = -6005;    // outside its validity period
	public static final int ERR_SIGNATURE = -6006;       // the signature does not verify
	public static final int ERR_CERT_NOT_FOUND = -6007;  // no issued certificate by that serial or name
	public static final int ERR_ITEM_ABSENT = -6008;     // the certificate has no such item
	public static final int ERR_KEY_UNKNOWN = -6009;     // no site key by that name
	public static final int ERR_ALGORITHM = -6010;       // algorithm not supported
	public static final int ERR_DECRYPT = -6011;         // the message does not decrypt
	public static final int ERR_LENGTH = -6012;          // a length out of range

	static final BouncyCastleProvider BC = new BouncyCastleProvider();
	static final String DES_CIPHER_KEY = System.getProperty("svs.cipher.key", "12345678");
	static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
	static final SecureRandom RANDOM = new SecureRandom();

	/** An error answer: the code goes back to the client. */
	static class SvsError extends Exception {
		final int code;

		SvsError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	final X509Certificate root;
	final Map<String, PrivateKey> siteKeys = new LinkedHashMap<>();
	final Map<String, X509Certificate> siteCerts = new LinkedHashMap<>();
	final XmlMessages xml = new XmlMessages(this);
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private DatagramSocket udp;

	public SvsServer() throws Exception {
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(2048);
		KeyPair rootKeys = rsa.generateKeyPair();
		BigInteger serial = BigInteger.valueOf(System.currentTimeMillis());
		X500Name rootName = new X500Name("CN=SVS Replacement Root CA,O=SVS Replacement");
		root = issue(rootName, rootKeys.getPublic(), rootName, rootKeys.getPrivate(), serial, true);
		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", BC);
		ec.initialize(new ECGenParameterSpec("sm2p256v1"));
		KeyPair[] keys = { rsa.generateKeyPair(), ec.generateKeyPair() };
		String[] names = { "RSA", "SM2" };
		for (int i = 0; i < names.length; i++) {
			siteKeys.put(names[i], keys[i].getPrivate());
			siteCerts.put(names[i], issue(new X500Name("CN=SVS " + names[i] + " Site,O=SVS Replacement"),
					keys[i].getPublic(), rootName, rootKeys.getPrivate(), serial.add(BigInteger.valueOf(i + 1)), false));
		}
	}

	private static X509Certificate issue(X500Name subject, PublicKey key, X500Name issuer, PrivateKey issuerKey,
			BigInteger serial, boolean ca) throws Exception {
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, serial, new Date(now - 86400000L),
				new Date(now + 365 * 86400000L), subject, key);
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment));
		return new JcaX509CertificateConverter().setProvider(BC)
				.getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	// ---- certificates -------------------------------------------------

	static byte[] b64(String text) throws SvsError {
		if (text == null) {
			throw new SvsError(ERR_BAD_REQUEST, "field missing");
		}
		try {
			return Base64.getMimeDecoder().decode(text.trim());
		} catch (IllegalArgumentException e) {
			throw new SvsError(ERR_BAD_REQUEST, "not Base64");
		}
	}

	static String b64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	static X509Certificate parseCert(byte[] der) throws SvsError {
		try {
			X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509", BC)
					.generateCertificate(new java.io.ByteArrayInputStream(der));
			if (c != null) {
				return c;
			}
		} catch (Exception e) {
			// falls through
		}
		throw new SvsError(ERR_CERT_UNREADABLE, "not a certificate");
	}

	static X509Certificate parseCert(String b64) throws SvsError {
		try {
			return parseCert(b64(b64));
		} catch (SvsError e) {
			throw new SvsError(ERR_CERT_UNREADABLE, "not a certificate");
		}
	}

	/** 0 when issued by the root and, with checkTime, inside its validity period. */
	void checkCert(X509Certificate c, boolean checkTime) throws SvsError {
		try {
			if (!c.getIssuerX500Principal().equals(root.getSubjectX500Principal())) {
				throw new SvsError(ERR_CERT_UNTRUSTED, "issued by another CA");
			}
			c.verify(root.getPublicKey(), BC);
		} catch (SvsError e) {
			throw e;
		} catch (Exception e) {
			throw new SvsError(ERR_CERT_UNTRUSTED, "not signed by the root");
		}
		if (checkTime) {
			try {
				c.checkValidity();
			} catch (Exception e) {
				throw new SvsError(ERR_CERT_EXPIRED, "outside its validity period");
			}
		}
	}

	static String serialHex(X509Certificate c) {
		return c.getSerialNumber().toString(16).toUpperCase();
	}

	static String commonName(X509Certificate c) {
		X500Name n = X500Name.getInstance(c.getSubjectX500Principal().getEncoded());
		return n.getRDNs(BCStyle.CN).length == 0 ? "" : IETFUtils.valueToString(n.getRDNs(BCStyle.CN)[0].getFirst().getValue());
	}

	/** An issued certificate named by its serial (hex or decimal) or its subject's CN, "SN=" or "CN=" before it or not. */
	X509Certificate find(String filter) throws SvsError {
		String f = filter == null ? "" : filter.trim();
		if (f.length() > 3 && (f.substring(0, 3).equalsIgnoreCase("SN=") || f.substring(0, 3).equalsIgnoreCase("CN="))) {
			f = f.substring(3);
		}
		for (X509Certificate c : siteCerts.values()) {
			if (f.equalsIgnoreCase(serialHex(c)) || f.equals(c.getSerialNumber().toString()) || f.equals(commonName(c))) {
				return c;
			}
		}
		throw new SvsError(ERR_CERT_NOT_FOUND, "no issued certificate " + filter);
	}

	String keyName(String keyValue) throws SvsError {
		String name = keyValue == null || keyValue.isEmpty() ? "RSA" : keyValue.toUpperCase();
		if (!siteKeys.containsKey(name)) {
			throw new SvsError(ERR_KEY_UNKNOWN, "no key " + keyValue);
		}
		return name;
	}

	// ---- signatures ---------------------------------------------------

	/**
	 * Verifies a signature of the certificate's key. RSA: the digest in the
	 * recovered DigestInfo equals origin, or (withData) the digest of origin by
	 * the DigestInfo's algorithm. SM2: SM3withSM2 over origin when withData,
	 * else the signature of the digest e = origin.
	 */
	static void verify(PublicKey key, byte[] signature, byte[] origin, boolean withData) throws SvsError {
		boolean ok;
		try {
			if (key instanceof ECPublicKey) {
				if (withData) {
					Signature s = Signature.getInstance("SM3withSM2", BC);
					s.initVerify(key);
					s.update(origin);
					ok = s.verify(signature);
				} else {
					ok = sm2VerifyDigest((ECPublicKey) key, origin, signature);
				}
			} else {
				Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
				c.init(Cipher.DECRYPT_MODE, key);
				DigestInfo info = DigestInfo.getInstance(c.doFinal(signature));
				ok = MessageDigest.isEqual(info.getDigest(), origin) || (withData && MessageDigest.isEqual(info.getDigest(),
						MessageDigest.getInstance(info.getAlgorithmId().getAlgorithm().getId(), BC).digest(origin)));
			}
		} catch (Exception e) {
			ok = false;
		}
		if (!ok) {
			throw new SvsError(ERR_SIGNATURE, "signature does not verify");
		}
	}

	/** SM2 signature (DER r, s) of the 32-byte digest e, GB/T 32918. */
	static byte[] sm2SignDigest(ECPrivateKey key, byte[] e) throws IOException {
		BigInteger n = SM2.getN(), d = key.getS(), ev = new BigInteger(1, e);
		while (true) {
			BigInteger k = new BigInteger(n.bitLength(), RANDOM);
			if (k.signum() == 0 || k.compareTo(n) >= 0) {
				continue;
			}
			BigInteger r = ev.add(SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
			if (r.signum() == 0 || r.add(k).equals(n)) {
				continue;
			}
			BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
			if (s.signum() != 0) {
				return new DERSequence(new ASN1Integer[] { new ASN1Integer(r), new ASN1Integer(s) }).getEncoded();
			}
		}
	}

	static boolean sm2VerifyDigest(ECPublicKey key, byte[] e, byte[] signature) {
		ASN1Sequence rs = ASN1Sequence.getInstance(signature);
		BigInteger n = SM2.getN();
		BigInteger r = ASN1Integer.getInstance(rs.getObjectAt(0)).getValue();
		BigInteger s = ASN1Integer.getInstance(rs.getObjectAt(1)).getValue();
		if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
			return false;
		}
		BigInteger t = r.add(s).mod(n);
		if (t.signum() == 0) {
			return false;
		}
		ECPoint p = SM2.getCurve().createPoint(key.getW().getAffineX(), key.getW().getAffineY());
		BigInteger x1 = SM2.getG().multiply(s).add(p.multiply(t)).normalize().getAffineXCoord().toBigInteger();
		return new BigInteger(1, e).add(x1).mod(n).equals(r);
	}

	// ---- transport ----------------------------------------------------

	static boolean isHttp(byte[] req) {
		String head = new String(req, 0, Math.min(req.length, 8), StandardCharsets.ISO_8859_1);
		return head.startsWith("POST ") || head.startsWith("GET ") || head.startsWith("HEAD ") || head.startsWith("PUT ");
	}

	/** The answer to a complete request, or null while it is incomplete. */
	byte[] answer(byte[] req) {
		if (req.length == 0) {
			return null;
		}
		if (isHttp(req)) {
			return HttpInterface.answer(this, req);
		}
		if (req[0] == '<') {
			String text = new String(req, StandardCharsets.UTF_8).trim();
			if (!text.endsWith("</msg>") && !text.endsWith("</error_no>")) {
				return null;
			}
			return xml.handle(text).getBytes(StandardCharsets.UTF_8);
		}
		if (req.length % 8 != 0) {
			return null;
		}
		byte[] plain = des(Cipher.DECRYPT_MODE, req);
		int len = plain.length;
		while (len > 0 && plain[len - 1] == 0) {
			len--;
		}
		plain = Arrays.copyOf(plain, len);
		if (len == 0 || (plain[0] != '<' && !isHttp(plain))) {
			return null;
		}
		byte[] answer = answer(plain);
		return answer == null ? null : des(Cipher.ENCRYPT_MODE, answer);
	}

	/** DES/ECB without padding, the data padded with zeros to 8 bytes, as util.DesEcbNoPaddingCipher. */
	static byte[] des(int mode, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(DES_CIPHER_KEY.getBytes(), "DES"));
			return c.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void serveTcp(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				pool.execute(() -> connection(s));
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void connection(Socket s) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[65536];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
				byte[] answer = answer(buf.toByteArray());
				if (answer != null) {
					out.write(answer);
					out.flush();
					buf.reset();
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private void serveUdp() {
		byte[] b = new byte[65535];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(b, b.length);
				udp.receive(p);
				byte[] answer = answer(Arrays.copyOf(p.getData(), p.getLength()));
				if (answer == null) {
					answer = xml.error("0", ERR_BAD_REQUEST).getBytes(StandardCharsets.UTF_8);
				}
				udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Listens on 127.0.0.1: XML on TCP and UDP at xmlPort, HTTP at httpPort. */
	public SvsServer start(int xmlPort, int httpPort) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		ServerSocket xmlTcp = new ServerSocket(xmlPort, 200, lo);
		ServerSocket httpTcp = new ServerSocket(httpPort, 200, lo);
		udp = new DatagramSocket(xmlPort, lo);
		pool.execute(() -> serveTcp(xmlTcp));
		pool.execute(() -> serveTcp(httpTcp));
		pool.execute(this::serveUdp);
		return this;
	}

	public static void main(String[] args) throws Exception {
		int xmlPort = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 10009;
		SvsServer server = new SvsServer().start(xmlPort, httpPort);
		System.out.println("SVS replacement on 127.0.0.1: XML messages on TCP and UDP port " + xmlPort
				+ ", HTTP interface on port " + httpPort);
		for (Map.Entry<String, X509Certificate> e : server.siteCerts.entrySet()) {
			System.out.println("site key " + e.getKey() + ": certificate SN=" + serialHex(e.getValue()) + ", "
					+ e.getValue().getSubjectX500Principal().getName());
			System.out.println("  " + b64(e.getValue().getEncoded()));
		}
	}
}

/*
 * Part of the SVS server stand-in (see SvsServer): the HTTP interface,
 * POST /svs/<Api>.php with a form-encoded body, answered with Key=Value lines.
 */
package svs.server;

import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

import svs.server.SvsServer.SvsError;

class HttpInterface {

	/** The answer to a complete HTTP request, or null while it is incomplete. */
	static byte[] answer(SvsServer server, byte[] req) {
		String text = new String(req, StandardCharsets.ISO_8859_1);
		int end = text.indexOf("\r\n\r\n");
		if (end < 0) {
			return null;
		}
		int length = 0;
		for (String line : text.substring(0, end).split("\r\n")) {
			if (line.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		if (req.length < end + 4 + length) {
			return null;
		}
		String path = text.substring(text.indexOf(' ') + 1, text.indexOf(' ', text.indexOf(' ') + 1));
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : new String(req, end + 4, length, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		StringBuilder body = new StringBuilder();
		try {
			String api = path.startsWith("/svs/") && path.endsWith(".php") ? path.substring(5, path.length() - 4) : path;
			body.append("ErrorCode=0\r\n").append(call(server, api, params));
		} catch (SvsError e) {
			body.setLength(0);
			body.append("ErrorCode=").append(e.code).append("\r\n").append(prop("ErrorString", e.getMessage()));
		} catch (Exception e) {
			body.setLength(0);
			body.append("ErrorCode=").append(SvsServer.ERR_BAD_REQUEST).append("\r\n").append(prop("ErrorString", e.toString()));
		}
		byte[] content = body.toString().getBytes(StandardCharsets.UTF_8);
		byte[] head = ("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + content.length
				+ "\r\nConnection: Keep-Alive\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[head.length + content.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(content, 0, all, head.length, content.length);
		return all;
	}

	/** A Key=Value line that Properties.load reads back as it was. */
	static String prop(String key, String value) {
		StringBuilder sb = new StringBuilder(key).append('=');
		for (char c : value.toCharArray()) {
			sb.append(c == '\\' ? "\\\\" : c > 0x7e || c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return sb.append("\r\n").toString();
	}

	static String param(Map<String, String> p, String name) {
		String v = p.get(name.toLowerCase());
		return v == null || v.isEmpty() ? null : v;
	}

	static final Map<String, String> DIGEST_OIDS = Map.of("MD2", "1.2.840.113549.2.2", "MD5", "1.2.840.113549.2.5",
			"SHA1", "1.3.14.3.2.26", "SM3", "1.2.156.10197.1.401");

	/** NONE or no option: no check; CHAIN, STATUS: issued by the root, in its validity period; IGNORETIME: issued by the root. */
	static void checkOption(SvsServer server, X509Certificate c, String option) throws SvsError {
		String o = option == null ? "NONE" : option.toUpperCase();
		if (o.equals("CHAIN") || o.equals("STATUS") || o.equals("IGNORETIME")) {
			server.checkCert(c, !o.equals("IGNORETIME"));
		} else if (!o.equals("NONE")) {
			throw new SvsError(SvsServer.ERR_BAD_REQUEST, "unknown CertVerifyOption " + option);
		}
	}

	/** The certificate named by Cert (Base64) or CertCondition (SN=...), or null. */
	static X509Certificate cert(SvsServer server, Map<String, String> p, String suffix) throws SvsError {
		return param(p, "Cert" + suffix) != null ? SvsServer.parseCert(param(p, "Cert" + suffix))
				: param(p, "CertCondition" + suffix) != null ? server.find(param(p, "CertCondition" + suffix)) : null;
	}

	static byte[] sm4(int mode, Map<String, String> p, byte[] data) throws Exception {
		if (!"SM4".equalsIgnoreCase(param(p, "EncryptAlg"))) {
			throw new SvsError(SvsServer.ERR_ALGORITHM, "only SM4");
		}
		byte[] key = SvsServer.b64(param(p, "Key"));
		if (key.length != 16) {
			throw new SvsError(SvsServer.ERR_LENGTH, "SM4 keys are 16 bytes");
		}
		String iv = param(p, "IV");
		Cipher c = Cipher.getInstance(iv == null ? "SM4/ECB/NoPadding" : "SM4/CBC/PKCS5Padding", SvsServer.BC);
		if (iv == null) {
			c.init(mode, new SecretKeySpec(key, "SM4"));
		} else {
			c.init(mode, new SecretKeySpec(key, "SM4"), new IvParameterSpec(SvsServer.b64(iv)));
		}
		return c.doFinal(data);
	}

	/** The Key=Value lines of a successful answer, after ErrorCode=0. */
	static String call(SvsServer server, String api, Map<String, String> p) throws Exception {
		switch (api) {
		case "ServiceStartup":
		case "CloseSession":
			return "";
		case "SignData": {
			String name = server.keyName(param(p, "KeyValue"));
			PrivateKey key = server.siteKeys.get(name);
			byte[] data = SvsServer.b64(param(p, "data"));
			String hash = param(p, "HashType") == null ? "SHA1" : param(p, "HashType").toUpperCase();
			byte[] sig;
			if (key instanceof ECPrivateKey) {
				if (hash.equals("RAW") && data.length == 32) {
					sig = SvsServer.sm2SignDigest((ECPrivateKey) key, data);
				} else if (hash.equals("SM3")) {
					Signature s = Signature.getInstance("SM3withSM2", SvsServer.BC);
					s.initSign(key);
					s.update(data);
					sig = s.sign();
				} else {
					throw new SvsError(SvsServer.ERR_ALGORITHM, "the SM2 key signs SM3 or 32-byte RAW digests");
				}
			} else {
				String alg = hash.equals("RAW") ? (data.length == 16 ? "MD5" : data.length == 20 ? "SHA1" : data.length == 32 ? "SM3" : null) : hash;
				if (alg == null || !DIGEST_OIDS.containsKey(alg)) {
					throw new SvsError(SvsServer.ERR_ALGORITHM, "no digest " + hash + " of " + data.length + " bytes");
				}
				byte[] digest = hash.equals("RAW") ? data : MessageDigest.getInstance(DIGEST_OIDS.get(alg), SvsServer.BC).digest(data);
				Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", SvsServer.BC);
				c.init(Cipher.ENCRYPT_MODE, key);
				sig = c.doFinal(new DigestInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier(DIGEST_OIDS.get(alg)), DERNull.INSTANCE),
						digest).getEncoded("DER"));
			}
			return prop("SignedData", SvsServer.b64(sig));
		}
		case "VerifySignedData": {
			X509Certificate c = cert(server, p, "");
			if (c == null) {
				throw new SvsError(SvsServer.ERR_BAD_REQUEST, "no Cert or CertCondition");
			}
			checkOption(server, c, param(p, "CertVerifyOption"));
			boolean raw = "RAW".equalsIgnoreCase(param(p, "HashType"));
			SvsServer.verify(c.getPublicKey(), SvsServer.b64(param(p, "SignedData")), SvsServer.b64(param(p, "data")),
					!(raw && c.getPublicKey() instanceof ECPublicKey));
			return "";
		}
		case "SignMessage": {
			String name = server.keyName(param(p, "KeyValue"));
			X509Certificate c = server.siteCerts.get(name);
			String attachCert = param(p, "AttachCert") == null ? "CERT" : param(p, "AttachCert").toUpperCase();
			String hash = param(p, "HashType") != null ? param(p, "HashType").toUpperCase() : name.equals("SM2") ? "SM3" : "SHA1";
			return prop("SignedMessage", SvsServer.b64(XmlMessages.cmsSign(server.siteKeys.get(name), c, hash,
					SvsServer.b64(param(p, "data")), !"No".equalsIgnoreCase(param(p, "AttachOrigin")), false, !attachCert.equals("NONE"),
					attachCert.equals("CHAIN") ? new X509Certificate[] { server.root } : new X509Certificate[0])));
		}
		case "VerifySignedMessage": {
			byte[] p7 = SvsServer.b64(param(p, "SignedMessage"));
			String data = param(p, "data");
			CMSSignedData sd = data == null ? new CMSSignedData(p7) : new CMSSignedData(new CMSProcessableByteArray(SvsServer.b64(data)), p7);
			checkOption(server, XmlMessages.cmsVerify(sd, null, cert(server, p, "")), param(p, "CertVerifyOption"));
			return "";
		}
		case "EncryptMessage": {
			ASN1ObjectIdentifier alg = Map.of("DES", CMSAlgorithm.DES_CBC, "3DES", CMSAlgorithm.DES_EDE3_CBC, "AES", CMSAlgorithm.AES128_CBC,
					"SM4", CMSAlgorithm.SM4_CBC).get(String.valueOf(param(p, "EncryptAlg")).toUpperCase());
			if (alg == null) {
				throw new SvsError(SvsServer.ERR_ALGORITHM, "no algorithm " + param(p, "EncryptAlg"));
			}
			CMSEnvelopedDataGenerator g = new CMSEnvelopedDataGenerator();
			for (int i = 0; cert(server, p, String.valueOf(i)) != null; i++) {
				g.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert(server, p, String.valueOf(i))).setProvider(SvsServer.BC));
			}
			CMSEnvelopedData ed;
			try {
				ed = g.generate(new CMSProcessableByteArray(SvsServer.b64(param(p, "data"))),
						new JceCMSContentEncryptorBuilder(alg).setProvider(SvsServer.BC).build());
			} catch (Exception e) {
				throw new SvsError(SvsServer.ERR_ALGORITHM, "cannot encrypt: " + e.getMessage());
			}
			return prop("EncryptedMessage", SvsServer.b64(ed.getEncoded()));
		}
		case "DecryptMessage": {
			String name = server.keyName(param(p, "KeyValue"));
			CMSEnvelopedData ed = new CMSEnvelopedData(SvsServer.b64(param(p, "EncryptedMessage")));
			RecipientInformation r = ed.getRecipientInfos().get(new JceKeyTransRecipientId(server.siteCerts.get(name)));
			if (r == null) {
				throw new SvsError(SvsServer.ERR_DECRYPT, "not encrypted for the key " + name);
			}
			return prop("DecryptedMessage", SvsServer.b64(r.getContent(new JceKeyTransEnvelopedRecipient(server.siteKeys.get(name))
					.setProvider(SvsServer.BC))));
		}
		case "ExportServerCert":
			return prop("Cert", SvsServer.b64(server.siteCerts.get(server.keyName(param(p, "KeyValue"))).getEncoded()));
		case "ExportUserCert":
			return prop("Cert", SvsServer.b64(server.find(param(p, "CertCondition")).getEncoded()));
		case "ValidateCert":
			checkOption(server, SvsServer.parseCert(param(p, "Cert")), param(p, "CertVerifyOption"));
			return "";
		case "ParseSignedMessage": {
			CMSSignedData sd = new CMSSignedData(SvsServer.b64(param(p, "SignedMessage")));
			StringBuilder items = new StringBuilder();
			for (String item : (param(p, "ItemNames") == null ? "Cert;Data" : param(p, "ItemNames")).split(";")) {
				Object value = item.equalsIgnoreCase("Cert") ? (sd.getCertificates().getMatches(null).isEmpty() ? null
						: ((X509CertificateHolder) sd.getCertificates().getMatches(null).iterator().next()).getEncoded())
						: item.equalsIgnoreCase("Data") && sd.getSignedContent() != null ? sd.getSignedContent().getContent() : null;
				if (value == null) {
					throw new SvsError(SvsServer.ERR_ITEM_ABSENT, "no item " + item);
				}
				items.append(items.length() > 0 ? ";" : "").append(SvsServer.b64((byte[]) value));
			}
			return prop("Items", items.toString());
		}
		case "ParseCert": {
			X509Certificate c = SvsServer.parseCert(param(p, "Cert"));
			StringBuilder items = new StringBuilder();
			for (String item : String.valueOf(param(p, "ItemNames")).split(";")) {
				String value = item.startsWith("EXT_OID_") ? XmlMessages.certInfo(c, 5, item.substring(8))
						: XmlMessages.certInfo(c, 0, item.equalsIgnoreCase("commonName") ? "CN" : item);
				items.append(items.length() > 0 ? ";" : "").append(value);
			}
			return prop("Items", items.toString());
		}
		case "GenRandom": {
			int len = Integer.parseInt(String.valueOf(param(p, "RandomLen")));
			if (len < 1) {
				throw new SvsError(SvsServer.ERR_LENGTH, "RandomLen below 1");
			}
			byte[] random = new byte[len];
			SvsServer.RANDOM.nextBytes(random);
			return prop("Random", SvsServer.b64(random));
		}
		case "SymmetryEncrypt":
			return prop("EncryptedData", SvsServer.b64(sm4(Cipher.ENCRYPT_MODE, p, SvsServer.b64(param(p, "data")))));
		case "SymmetryDecrypt":
			try {
				return prop("DecryptedData", SvsServer.b64(sm4(Cipher.DECRYPT_MODE, p, SvsServer.b64(param(p, "EncryptedData")))));
			} catch (GeneralSecurityException e) {
				throw new SvsError(SvsServer.ERR_DECRYPT, "does not decrypt");
			}
		default:
			throw new SvsError(SvsServer.ERR_UNKNOWN_MESSAGE, "unknown API " + api);
		}
	}
}

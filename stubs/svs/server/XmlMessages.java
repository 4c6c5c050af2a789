/*
 * Part of the SVS server stand-in (see SvsServer): the XML messages that
 * SvsClientHelper and SvsClient4AixHelper send, each answered with
 * <msg><msg_head>...</msg_head><msg_body><error_no>E</error_no>...</msg_body></msg>.
 */
package svs.server;

import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collection;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;

import svs.server.SvsServer.SvsError;

class XmlMessages {
	private final SvsServer server;

	XmlMessages(SvsServer server) {
		this.server = server;
	}

	/** The text between <field> and </field>, or null. */
	static String field(String msg, String name) {
		int b = msg.indexOf("<" + name + ">");
		if (b < 0) {
			return null;
		}
		b += name.length() + 2;
		int e = msg.indexOf("</" + name + ">", b);
		return e < 0 ? null : msg.substring(b, e);
	}

	static String answer(String msgId, int errorNo, String fields) {
		return "<msg><msg_head><msg_type>1</msg_type><msg_id>" + msgId + "</msg_id><msg_sn>0</msg_sn><version>1</version>"
				+ "</msg_head><msg_body><error_no>" + errorNo + "</error_no>" + fields + "</msg_body></msg>";
	}

	String error(String msgId, int errorNo) {
		return answer(msgId, errorNo, "");
	}

	String handle(String msg) {
		String id = field(msg, "msg_id");
		if (id == null) {
			String no = field(msg, "error_no");
			try {
				return error("0", Integer.parseInt(no.trim()));
			} catch (Exception e) {
				return error("0", SvsServer.ERR_BAD_REQUEST);
			}
		}
		try {
			return answer(id, 0, body(id.trim(), msg));
		} catch (SvsError e) {
			return error(id, e.code);
		} catch (Exception e) {
			return error(id, SvsServer.ERR_BAD_REQUEST);
		}
	}

	private String body(String id, String m) throws Exception {
		switch (id) {
		case "1000": // verifyCert
			server.checkCert(SvsServer.parseCert(field(m, "b64_cert")), true);
			return "";
		case "1001": // verifySign
			verifySign(m, SvsServer.parseCert(field(m, "b64_cert")), false);
			return "";
		case "1002": // verifyCertSign
			verifySign(m, SvsServer.parseCert(field(m, "b64_cert")), true);
			return "";
		case "1008": // verifyLdapCertSign: the certificate by its serial
			verifySign(m, server.find(field(m, "b64_cert")), true);
			return "";
		case "1009": // verifyLdapSign: the certificate by CN or serial
			verifySign(m, server.find(field(m, "b64_cert")), false);
			return "";
		case "1020": { // verifySignHash
			X509Certificate cert = SvsServer.parseCert(field(m, "b64_cert"));
			String flag = field(m, "verify_cert_flag");
			if (flag != null && !flag.trim().equals("0")) {
				server.checkCert(cert, true);
			}
			SvsServer.verify(cert.getPublicKey(), SvsServer.b64(field(m, "signed_data")),
					SvsServer.b64(field(m, "origin_data_hash")), false);
			return "";
		}
		case "1003": // verifyTime
			return verifyTime(SvsServer.b64(field(m, "signed_time")), SvsServer.parseCert(field(m, "b64_cert")));
		case "1004": // getCertInfo
			return "<cert_info>" + certInfo(SvsServer.parseCert(field(m, "b64_cert")), Integer.parseInt(field(m, "type").trim()),
					field(m, "item_name")) + "</cert_info>";
		case "1005": // PKCS7DataSign
			return "<signed_data>" + SvsServer.b64(cmsSign(server.siteKeys.get("RSA"), server.siteCerts.get("RSA"), "SHA1",
					SvsServer.b64(field(m, "origin_data")), true, true, true)) + "</signed_data>";
		case "1006": { // PKCS7DataVerify
			byte[] origin = SvsServer.b64(field(m, "origin_data"));
			byte[] p7 = SvsServer.b64(field(m, "signed_data"));
			cmsVerify(origin.length > 0 ? new CMSSignedData(new CMSProcessableByteArray(origin), p7) : new CMSSignedData(p7), null);
			return "";
		}
		case "1007": { // signData
			Signature s = Signature.getInstance("1".equals(field(m, "sign_algo")) ? "MD5withRSA" : "SHA1withRSA");
			s.initSign(server.siteKeys.get("RSA"));
			s.update(SvsServer.b64(field(m, "origin_data")));
			return "<signed_data>" + SvsServer.b64(s.sign()) + "</signed_data><b64_cert>"
					+ SvsServer.b64(server.siteCerts.get("RSA").getEncoded()) + "</b64_cert>";
		}
		case "1040": { // PKCS7DataDetachSign: origin_data is the SHA-1 digest of the data
			byte[] digest = SvsServer.b64(field(m, "origin_data"));
			CMSSignedDataGenerator g = new CMSSignedDataGenerator();
			g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(fixedDigest(digest)).build(
					new JcaContentSignerBuilder("SHA1withRSA").build(server.siteKeys.get("RSA")), server.siteCerts.get("RSA")));
			g.addCertificate(new JcaX509CertificateHolder(server.siteCerts.get("RSA")));
			return "<signed_data>" + SvsServer.b64(g.generate(new CMSAbsentContent(), false).getEncoded("DER")) + "</signed_data>";
		}
		case "1041": // PKCS7DataDetachVerify: origin_data is the SHA-1 digest of the data
			cmsVerify(new CMSSignedData(SvsServer.b64(field(m, "signed_data"))), SvsServer.b64(field(m, "origin_data")));
			return "";
		default:
			throw new SvsError(SvsServer.ERR_UNKNOWN_MESSAGE, "unknown msg_id " + id);
		}
	}

	private void verifySign(String m, X509Certificate cert, boolean checkCert) throws SvsError {
		if (checkCert) {
			server.checkCert(cert, true);
		}
		SvsServer.verify(cert.getPublicKey(), SvsServer.b64(field(m, "signed_data")), SvsServer.b64(field(m, "origin_data")), true);
	}

	private static String verifyTime(byte[] token, X509Certificate tsa) throws Exception {
		TimeStampToken t = new TimeStampToken(new CMSSignedData(token));
		boolean ok;
		try {
			ok = t.isSignatureValid(new JcaSimpleSignerInfoVerifierBuilder().setProvider(SvsServer.BC).build(tsa));
		} catch (Exception e) {
			ok = false;
		}
		if (!ok) {
			throw new SvsError(SvsServer.ERR_SIGNATURE, "time-stamp signature does not verify");
		}
		return "<time>" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t.getTimeStampInfo().getGenTime())
				+ "</time><origin_data>" + SvsServer.b64(t.getTimeStampInfo().getMessageImprintDigest()) + "</origin_data>";
	}

	/** Type 0: SubjectName, IssueName, SerialNumber, NotBefore, NotAfter or an attribute of the subject; 1: an attribute of the issuer; 2-5: an extension (Base64). */
	static String certInfo(X509Certificate c, int type, String item) throws Exception {
		String value = null;
		String name = item == null ? "" : item.trim();
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		switch (type) {
		case 0:
			value = name.equals("SubjectName") ? X500Name.getInstance(c.getSubjectX500Principal().getEncoded()).toString()
					: name.equals("IssueName") ? X500Name.getInstance(c.getIssuerX500Principal().getEncoded()).toString()
					: name.equals("SerialNumber") ? SvsServer.serialHex(c)
					: name.equals("NotBefore") ? time.format(c.getNotBefore())
					: name.equals("NotAfter") ? time.format(c.getNotAfter()) : null;
			if (value != null) {
				break;
			}
			// otherwise an attribute of the subject
		case 1:
			X500Name dn = X500Name.getInstance((type == 0 ? c.getSubjectX500Principal() : c.getIssuerX500Principal()).getEncoded());
			RDN[] rdns = dn.getRDNs(attributeOid(name));
			value = rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			byte[] ext = c.getExtensionValue(name);
			value = ext == null ? null : SvsServer.b64(ASN1OctetString.getInstance(ext).getOctets());
			break;
		default:
			break;
		}
		if (value == null) {
			throw new SvsError(SvsServer.ERR_ITEM_ABSENT, "no item " + item);
		}
		return value;
	}

	static ASN1ObjectIdentifier attributeOid(String name) throws SvsError {
		try {
			return name.matches("[0-9.]+") ? new ASN1ObjectIdentifier(name) : BCStyle.INSTANCE.attrNameToOID(name);
		} catch (Exception e) {
			throw new SvsError(SvsServer.ERR_ITEM_ABSENT, "no item " + name);
		}
	}

	/** CMS SignedData of data with a site key. */
	static byte[] cmsSign(PrivateKey key, X509Certificate cert, String digest, byte[] data, boolean attach, boolean direct,
			boolean withCert, X509Certificate... more) throws Exception {
		String alg = digest + (cert.getPublicKey() instanceof java.security.interfaces.ECPublicKey ? "withSM2" : "withRSA");
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(SvsServer.BC).build())
				.setDirectSignature(direct).build(new JcaContentSignerBuilder(alg).setProvider(SvsServer.BC).build(key), cert));
		if (withCert) {
			g.addCertificate(new JcaX509CertificateHolder(cert));
		}
		for (X509Certificate c : more) {
			g.addCertificate(new JcaX509CertificateHolder(c));
		}
		return g.generate(new CMSProcessableByteArray(data), attach).getEncoded("DER");
	}

	/**
	 * Verifies every signer of the message with the certificate it carries
	 * (or, when given, with cert), and returns the signer's certificate.
	 * With digest, the message is detached and digest stands for its content.
	 */
	static X509Certificate cmsVerify(CMSSignedData sd, byte[] digest) throws Exception {
		return cmsVerify(sd, digest, null);
	}

	@SuppressWarnings("unchecked")
	static X509Certificate cmsVerify(CMSSignedData sd, byte[] digest, X509Certificate cert) throws Exception {
		X509Certificate signerCert = null;
		for (SignerInformation si : sd.getSignerInfos().getSigners()) {
			X509CertificateHolder holder = cert == null ? null : new JcaX509CertificateHolder(cert);
			if (holder == null) {
				Collection<X509CertificateHolder> found = sd.getCertificates().getMatches(si.getSID());
				if (found.isEmpty()) {
					throw new SvsError(SvsServer.ERR_CERT_NOT_FOUND, "the message carries no signer certificate");
				}
				holder = found.iterator().next();
			}
			SignerInformationVerifier v = digest == null
					? new JcaSimpleSignerInfoVerifierBuilder().setProvider(SvsServer.BC).build(holder)
					: new SignerInformationVerifier(new DefaultCMSSignatureAlgorithmNameGenerator(),
							new DefaultSignatureAlgorithmIdentifierFinder(),
							new JcaContentVerifierProviderBuilder().setProvider(SvsServer.BC).build(holder), fixedDigest(digest));
			boolean ok;
			try {
				ok = si.verify(v);
			} catch (Exception e) {
				ok = false;
			}
			if (!ok) {
				throw new SvsError(SvsServer.ERR_SIGNATURE, "signature does not verify");
			}
			signerCert = SvsServer.parseCert(holder.getEncoded());
		}
		if (signerCert == null) {
			throw new SvsError(SvsServer.ERR_BAD_REQUEST, "no signer");
		}
		return signerCert;
	}

	/** Digest calculators that give a digest already made, for detached messages known by their digest. */
	static DigestCalculatorProvider fixedDigest(byte[] digest) {
		return (AlgorithmIdentifier alg) -> new DigestCalculator() {
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return alg;
			}

			public OutputStream getOutputStream() {
				return OutputStream.nullOutputStream();
			}

			public byte[] getDigest() {
				return digest.clone();
			}
		};
	}
}

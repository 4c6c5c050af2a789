/*
 * Stand-in for the maker's com.zentafen.security.pki.x509.Certificate (not to
 * be had): an X.509 certificate read by BouncyCastle, so that SM2 keys come
 * back as java.security.interfaces.ECPublicKey.
 */
package com.zentafen.security.pki.x509;

import com.zentafen.security.asn1.DecodeException;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Certificate {
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	private X509Certificate cert;

	public void decode(byte[] der) throws DecodeException {
		try {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509", BC)
					.generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			throw new DecodeException("not a certificate", e);
		}
		if (cert == null) {
			throw new DecodeException("not a certificate", null);
		}
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}
}

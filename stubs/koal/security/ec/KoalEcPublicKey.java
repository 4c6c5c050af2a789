/*
 * Stand-in for the maker's koal.security.ec.KoalEcPublicKey (not to be had):
 * an EC public key (SM2 included) read from its X.509 encoding by BouncyCastle.
 */
package koal.security.ec;

import java.security.KeyFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KoalEcPublicKey implements ECPublicKey {
	private final ECPublicKey key;

	private KoalEcPublicKey(ECPublicKey key) {
		this.key = key;
	}

	public static KoalEcPublicKey createInstance(byte[] x509Encoded) throws Exception {
		return new KoalEcPublicKey((ECPublicKey) KeyFactory.getInstance("EC", new BouncyCastleProvider())
				.generatePublic(new X509EncodedKeySpec(x509Encoded)));
	}

	public ECParameterSpec getParams() {
		return key.getParams();
	}

	public ECPoint getW() {
		return key.getW();
	}

	public String getAlgorithm() {
		return key.getAlgorithm();
	}

	public String getFormat() {
		return key.getFormat();
	}

	public byte[] getEncoded() {
		return key.getEncoded();
	}
}

/*
 * Stand-in for the maker's koal.security.ec.KoalEcPrivateKey (not to be had):
 * only the type, which Sm3DigestSigner tests keys against.
 */
package koal.security.ec;

import java.security.interfaces.ECPrivateKey;

public interface KoalEcPrivateKey extends ECPrivateKey {
}

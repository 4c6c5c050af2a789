/*
 * Builds an identity value Z by hashing the ID's bit length, the ID, the curve coefficients a and
 * b, the generator coordinates and the public point coordinates, each laid out in a fixed-size
 * field. sm3WithID then hashes Z followed by the message. All methods share one Sm3DigestHST, so
 * calling sm3WithID or createZ resets any digest begun through init and update.
 */
package com.zentafen.svs.client.utils;

import java.security.PublicKey;
import java.security.spec.ECParameterSpec;

import koal.security.ec.KoalEcPrivateKey;
import koal.security.ec.KoalEcPublicKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Sm3DigestSigner {
    private static Log log = LogFactory.getLog(Sm3DigestSigner.class);
    private Sm3DigestHST sm3 = new Sm3DigestHST();
    // 2 bytes of ID bit length plus six 32-byte values (a, b, gx, gy, ax, ay)
    private static final int ID_FIX_LENGTH = 2 + 6 * 32;

    /**
     * createZ completes its own digest before init is called here, so reusing the same sm3
     * instance is fine for this sequence.
     */
    public byte[] sm3WithID(PublicKey pubKey, byte[] M, byte[] ID) {
        byte[] ZA = createZ(pubKey, ID);
        byte[] M1 = new byte[ZA.length + M.length];
        System.arraycopy(ZA, 0, M1, 0, ZA.length);
        System.arraycopy(M, 0, M1, ZA.length, M.length);
        sm3.init();
        sm3.update(M1);
        return sm3.dofinal();
    }

    /**
     * Throws if ID is null or empty. The buffer layout is a 2-byte bit length, then the ID, then
     * six 32-byte fields.
     */
    public byte[] createZ(PublicKey key, byte[] ID) {
        if (ID == null || ID.length < 1) {
            log.error("计算Z值时的ID必须有值");
            throw new RuntimeException("计算Z值时的ID必须有值");
        }
        KoalEcPublicKey koalPubKey = null;
        if(key instanceof KoalEcPrivateKey){
            koalPubKey = (KoalEcPublicKey)key;
        } else {
            try {
                koalPubKey = KoalEcPublicKey.createInstance(key.getEncoded());
            } catch (Exception e1) {
                throw new RuntimeException(e1);
            }
        }
        ECParameterSpec params = koalPubKey.getParams();
        // BigInteger.toByteArray gives the minimal two's-complement form, which can be 33 bytes
        // with a leading sign zero or shorter than 32; fillData fits each value into its 32-byte
        // field.
        byte[] a = params.getCurve().getA().toByteArray();
        byte[] b = params.getCurve().getB().toByteArray();
        byte[] gx = params.getGenerator().getAffineX().toByteArray();
        byte[] gy = params.getGenerator().getAffineY().toByteArray();
        byte[] ax = koalPubKey.getW().getAffineX().toByteArray();
        byte[] ay = koalPubKey.getW().getAffineY().toByteArray();
        byte[] ida = new byte[ID_FIX_LENGTH + ID.length];
        // The ID's bit length as a 16-bit big-endian value; for example, a 16-byte ID gives 128,
        // written as 0x00, 0x80, and bits above 16 are dropped.
        ida[0] = (byte) ((ID.length * 8 & 0xFF00) >> 8);
        ida[1] = (byte) (ID.length * 8 & 0xFF);
        System.arraycopy(ID, 0, ida, 2, ID.length);
        this.fillData(ida, a, ID.length, 1);
        this.fillData(ida, b, ID.length, 2);
        this.fillData(ida, gx, ID.length, 3);
        this.fillData(ida, gy, ID.length, 4);
        this.fillData(ida, ax, ID.length, 5);
        this.fillData(ida, ay, ID.length, 6);
        this.sm3.init();
        this.sm3.update(ida);
        return this.sm3.dofinal();
    }

    /**
     * Copies src right-aligned into the j-th 32-byte field, which ends at index 2 + idLength +
     * 32*j - 1, taking at most the last 32 bytes so that a leading sign byte is dropped. Shorter
     * values leave the field's leading bytes at their default zero. Example: j = 1 with idLength =
     * 16 fills indices 18..49.
     */
    private void fillData(byte[] ida, byte[] src, int idLength, int j) {
        int pos = 2 + idLength + 32 * j - 1;
        int max = src.length;
        for (int i = 0; i < src.length && i < 32; i++) {
            ida[pos] = src[max - i - 1];
            pos--;
        }
        if (max == 31) {
            ida[pos] = 0;
        }
    }


    /**
     * init, update and dofinal pass straight through to the shared digest for hashing a message in
     * pieces.
     */
    public void init() {
        this.sm3.init();
    }

    public void update(final byte[] data) {
        this.sm3.update(data);
    }


    public byte[] dofinal() {
        return this.sm3.dofinal();
    }

}

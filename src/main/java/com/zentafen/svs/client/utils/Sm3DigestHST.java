/*
 * Computes an SM3 message digest incrementally: init loads the standard initial value, update
 * buffers input and compresses whole 64-byte blocks into the chaining value iv, and dofinal pads
 * the buffered tail and returns the 32-byte digest. Each block goes through sm3_extend, which
 * expands it to 132 words, and then sm3_compress, which runs 64 rounds built from the T, FF, GG,
 * P0 and P1 helpers; sm3_loop chains these over a byte range. State lives in m_size, remain, r_len
 * and iv, so init must run before the first update, and again before hashing another message,
 * because dofinal does not reset anything.
 */
package com.zentafen.svs.client.utils;

public class Sm3DigestHST{

    /**
     * Total number of message bytes given to update since init; sm3_padding multiplies it by 8 to
     * get the bit length.
     */
    long			m_size;
    /**
     * Bytes not yet compressed; r_len is how many are used, and after a non-empty update it is
     * between 1 and 64.
     */
    byte[]			remain			= new byte[128];
    int				r_len;
    /**
     * Running chaining value, replaced by each sm3_loop result; before init it is all zeros.
     */
    int[]			iv				= new int[8];
    private static final int HASH_INT_SIZE= 8;


    public static int[] SM3_IV = { 0x7380166F, 0x4914B2B9, 0x172442D7, 0xDA8A0600, 0xA96F30BC, 0x163138AA,
            0xE38DEE4D, 0xB0FB0E4E };


    /**
     * Returns 0 for j outside 0..63, but sm3_compress only passes 0..63.
     */
    final int T(int j) {
        return ((j >= 0) && (j <= 15)) ? 0x79CC4519 : ((j >= 16) && (j <= 63)) ? 0x7A879D8A : 0;
    }

    final int FG(int x, int y, int z) {
        return x ^ y ^ z;
    }

    final int F1(int x, int y, int z) {
        return (x & y) | (x & z) | (y & z);
    }

    final int G1(int x, int y, int z) {
        return (x & y) | (~x & z);
    }

    /**
     * Rounds 0..15 use plain XOR, and rounds 16..63 use the majority function here and the choice
     * function in GG; any other j throws.
     */
    final int FF(int j, int x, int y, int z) {
        if ((j >= 0) && (j <= 15)) {
            return FG(x, y, z);
        } else if ((j >= 16) && (j <= 63)) {
            return F1(x, y, z);
        } else {
            throw new RuntimeException("The FF Function param j must between 0 and 63, but now is " + j);
        }
    }

    final int GG(int j, int x, int y, int z) {
        if ((j >= 0) && (j <= 15)) {
            return FG(x, y, z);
        } else if ((j >= 16) && (j <= 63)) {
            return G1(x, y, z);
        } else {
            throw new RuntimeException("The GG Function param j must between 0 and 63, but now is " + j);
        }
    }


    /**
     * n is reduced mod 32 so that sm3_compress can pass round numbers up to 63; for example, j =
     * 40 rotates by 8.
     */
    static int cycleLeftShift(int x, int n) {
        n = n % 32;
        if (n == 0) {
            return x;
        } else {
            int left = x << n;
            int right = x >>> (32 - n);
            return left | right;
        }
    }

    final int P0(int x) {
        return x ^ (cycleLeftShift(x, 9)) ^ (cycleLeftShift(x, 17));
    }

    final int P1(int x) {
        return x ^ (cycleLeftShift(x, 15)) ^ (cycleLeftShift(x, 23));
    }

    /**
     * Appends 0x80, then zero bytes, then the 8-byte big-endian bit length to the buffered tail,
     * so the result is a whole number of blocks. Example: m_size = 3 gives m_bits = 24, mod_bits =
     * 24 and k = 423, so fill_len = 3 + 53 + 8 = 64.
     */
    byte[] sm3_padding() {
        int k = 0;
        long m_bits = m_size * 8;
        int mod_bits = (int) (m_bits % 512);

        int fill_len = 0;

        // Above 447 bits, the 1 bit and the 64-bit length no longer fit in the current block, so
        // padding runs into a second block (959 = 447 + 512).
        if (mod_bits <= 447) {
            k = 447 - mod_bits;
        } else {
            k = 959 - mod_bits;
        } 

        fill_len = r_len + ((k + 1) / 8) + 8;

        byte[] xBuf = new byte[fill_len];
        for (int i = 0; i < r_len; i++) {
            xBuf[i] = remain[i];
        }
        xBuf[r_len] = (byte) 0x80;
        for (int i = (r_len + 1); i < (k / 8); i++) {
            xBuf[i] = 0;
        }

        byte[] bytesLen = intToByteArray(m_bits);
        for (int i = 0; i < 8; i++) {
            xBuf[(fill_len - 8) + i] = bytesLen[i];
        }
        return xBuf;
    }


    /**
     * W[0..15] are the block's big-endian words starting at iPos, W[16..67] follow the P1
     * recurrence, and W[68..131] hold W[j] ^ W[j+4], which sm3_compress reads as W[68 + j].
     */
    int[] sm3_extend(byte[] data, int iPos) {
        int j = 0;
        int x = 0, y = 0, z = 0;
        int[] W = new int[132];

        for (int i = 0; i < 16; i++) {

            W[i] = byteArrayToInt(data, iPos);
            iPos += 4;
        }

        for (j = 16; j < 68; j++) {
            x = W[j - 16] ^ W[j - 9];

            y = cycleLeftShift(W[j - 3], 15);

            z = P1(x ^ y);

            W[j] = z ^ cycleLeftShift(W[j - 13], 7) ^ W[j - 6];

        }

        for (j = 68; j < 132; j++) {
            W[j] = W[j - 68] ^ W[j - 68 + 4];
        }

        return W;
    }

    /**
     * Works on local copies of V and returns a new array XORed with V, so the caller's V is not
     * modified.
     */
    int[] sm3_compress(int[] V, int[] W) {
        int SS1 = 0;
        int SS2 = 0;
        int TT1 = 0;
        int TT2 = 0;
        int wA = V[0];
        int wB = V[1];
        int wC = V[2];
        int wD = V[3];
        int wE = V[4];
        int wF = V[5];
        int wG = V[6];
        int wH = V[7];

        for (int j = 0; j <= 63; j++) {
            // T(j) is rotated by j; for j >= 32, cycleLeftShift reduces the shift mod 32.
            SS1 = cycleLeftShift((cycleLeftShift(wA, 12) + wE + cycleLeftShift(T(j), j)), 7);
            SS2 = SS1 ^ (cycleLeftShift(wA, 12));

            TT1 = FF(j, wA, wB, wC) + wD + SS2 + W[68 + j];
            TT2 = GG(j, wE, wF, wG) + wH + SS1 + W[j];
            wD = wC;
            wC = cycleLeftShift(wB, 9);
            wB = wA;
            wA = TT1;
            wH = wG;
            wG = cycleLeftShift(wF, 19);
            wF = wE;
            wE = P0(TT2);

        }
        int[] V1 = new int[8];
        V1[0] = wA ^ V[0];
        V1[1] = wB ^ V[1];
        V1[2] = wC ^ V[2];
        V1[3] = wD ^ V[3];
        V1[4] = wE ^ V[4];
        V1[5] = wF ^ V[5];
        V1[6] = wG ^ V[6];
        V1[7] = wH ^ V[7];

        return V1;
    }

    /**
     * Consumes msgLength bytes in 64-byte blocks from position 0, feeding each block's result into
     * the next; if a partial block of fewer than 64 bytes remains, it throws instead.
     */
    int[] sm3_loop(byte[] msg, int msgLength, int[] iv) {
        int[] ivTemp;
        int left_bytes = msgLength;
        int position = 0;
        int[] w = new int[132];
        ivTemp = iv;

        while (left_bytes > 0) {
            if (left_bytes < 64) {
                throw new RuntimeException("invalid size: msg.length=" + msg.length + ", msgLength=" + msgLength
                        + "\n");
            }
            w = sm3_extend(msg, position);
            ivTemp = sm3_compress(ivTemp, w);
            left_bytes -= 64;
            position += 64;
        }

        return ivTemp;
    }

    /**
     * Also required after dofinal before starting a new message, since m_size, r_len and iv keep
     * their final values.
     */
    public void init() {

        System.arraycopy(SM3_IV, 0, iv, 0, HASH_INT_SIZE);
        m_size = 0;
        r_len = 0;

    }


    /**
     * Compresses complete blocks but always keeps a non-empty tail in remain, so that dofinal has
     * bytes to pad; null or empty input changes nothing.
     */
    public void update(byte[] data) {
        if ((data == null) || (data.length == 0)) {
            return;
        }

        m_size += data.length;

        byte[] dataToProcess = null;

        if (r_len > 0) {
            if (((r_len + data.length) >= 64)) {
                // Example: r_len = 10 with 100 new bytes gives 110 bytes, so 64 are compressed and
                // the last 46 of data become the new tail.
                int iDataToProcess = (r_len + data.length) - ((r_len + data.length) % 64);

                dataToProcess = new byte[iDataToProcess];

                System.arraycopy(remain, 0, dataToProcess, 0, r_len);

                System.arraycopy(data, 0, dataToProcess, r_len, iDataToProcess - r_len);

                r_len = (r_len + data.length) % 64;
                System.arraycopy(data, data.length - r_len, remain, 0, r_len);
            } else {
                System.arraycopy(data, 0, remain, r_len, data.length);
                r_len += data.length;
            }
        } else {

            // An input of an exact multiple of 64 keeps its last full block in remain instead of
            // compressing it; 128 bytes compress 64 and keep 64, while 64 bytes compress nothing.
            if ((data.length % 64) == 0) {
                r_len = 64;

                int iDataToProcess = data.length - r_len;

                System.arraycopy(data, iDataToProcess, remain, 0, r_len);

                if (iDataToProcess > 0) {
                    dataToProcess = new byte[iDataToProcess];
                    System.arraycopy(data, 0, dataToProcess, 0, iDataToProcess);
                }
            } else {
                // Example: 70 bytes compress the first 64 and keep 6.
                int iDataToProcess = data.length - (data.length % 64);

                if (iDataToProcess > 63) {
                    dataToProcess = new byte[iDataToProcess];

                    System.arraycopy(data, 0, dataToProcess, 0, iDataToProcess);
                }

                r_len = data.length % 64;

                System.arraycopy(data, iDataToProcess, remain, 0, r_len);
            }
        }

        if ((dataToProcess != null) && (dataToProcess.length > 0)) {
            iv = sm3_loop(dataToProcess, dataToProcess.length, iv);
        }
    }

    /**
     * Pads and compresses the tail, then writes the eight words big-endian into a 32-byte result.
     */
    public byte[] dofinal() {

        byte[] data = sm3_padding();

        iv = sm3_loop(data, data.length, iv);

        byte[] r = new byte[HASH_INT_SIZE * 4];
        for (int i = 0; i < iv.length; i++) {
            byte[] tmp = Sm3DigestHST.intToByteArray(iv[i]);
            r[(i * 4) + 0] = tmp[0];
            r[(i * 4) + 1] = tmp[1];
            r[(i * 4) + 2] = tmp[2];
            r[(i * 4) + 3] = tmp[3];
        }

        return r;
    }

    /**
     * Big-endian: the most significant byte goes first.
     */
    public static byte[] intToByteArray(long x) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((x >>> offset) & 0xff);
        }
        return b;
    }

    public static byte[] intToByteArray(int x) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((x >>> offset) & 0xff);
        }
        return b;
    }

    /**
     * Big-endian read of b[iOff..iOff+3]; each masked byte occupies its own 8 bits, so adding them
     * is the same as ORing them.
     */
    public static int byteArrayToInt(byte[] b, int iOff) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + iOff] & 0x000000FF) << shift;
        }
        return value;
    }



}

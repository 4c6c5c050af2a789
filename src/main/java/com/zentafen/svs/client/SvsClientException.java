/*
 * Exception type that carries a message and an integer error code, both passed to the superclass.
 * It also defines the code table. ERR_NO is 0, failures run downward from -1000 through file,
 * digest and data errors, and ERR_OTHER at -1100 is the catch-all.
 */
package com.zentafen.svs.client;

import com.zentafen.KoalException;

public class SvsClientException extends KoalException {

    public SvsClientException() {
        super();
    }

    public SvsClientException(String message, int nErrorCode) {
        super(message, nErrorCode);
    }

    public final static int ERR_NO = 0;
    public final static int ERR_FILE_NOT_FOUND = -1000;
    public final static int ERR_FILE_IO = -1001;
    public final static int ERR_SHA1_FAILED = -1002;
    public final static int ERR_SHA1_NOT_SUPPORTED = -1003;
    public final static int ERR_INVALID_DATA = -1004;
    public final static int ERR_MD5_NOT_SUPPORTED = -1005;
    public final static int ERR_MD5_FAILED = -1006;
    public final static int ERR_ALGO_NOT_SUPPORTED = -1007;
    public final static int ERR_DIGEST_ALGO_FAILED = -1008;
    public final static int ERR_FILE_OVER_SIZE = -1009;
    public final static int ERR_MD2_NOT_SUPPORTED = -1010;
    public final static int ERR_MD2_FAILED = -1011;

    public final static int ERR_OTHER = -1100;

}

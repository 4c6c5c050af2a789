/*
 * Defines integer result codes as plain constants, where zero means success and every failure is
 * negative. Specific failures run without gaps from -1000 to -1014, covering file, digest,
 * algorithm, initialization and socket cases.
 */
package com.zentafen.svs.client.util;

public class ErrorCode {
	private static final long serialVersionUID = -7709686067253601698L;
	
	public static final int ERR_NO                      = 0;
	public static final int ERR_FILE_NOT_FOUND          = -1000;
	public static final int ERR_FILE_IO                 = -1001;
	public static final int ERR_SHA1_FAILED             = -1002;
	public static final int ERR_SHA1_NOT_SUPPORTED      = -1003;
	public static final int ERR_INVALID_DATA            = -1004;
	public static final int ERR_MD5_NOT_SUPPORTED       = -1005;
	public static final int ERR_MD5_FAILED              = -1006;
	public static final int ERR_ALGO_NOT_SUPPORTED      = -1007;
	public static final int ERR_DIGEST_ALGO_FAILED      = -1008;
	public static final int ERR_FILE_OVER_SIZE          = -1009;
	public static final int ERR_MD2_NOT_SUPPORTED       = -1010;
	public static final int ERR_MD2_FAILED              = -1011;
	public static final int ERR_DES_EBC_NOT_SUPPROTED   = -1012;
	public static final int ERR_NOT_INITIALIZED         = -1013;
	public static final int ERR_SOCK_INITIALIZED        = -1014;
	
	/**
	 * This catch-all sits apart from the specific codes, leaving -1015 to -1099 unassigned.
	 */
	public static final int ERR_OTHER                   = -1100;
}

package com.zentafen.svs.client.exception;

/**
 * <p>SVS服务异常, 带错误码
 */
public class SvsServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction. It carries either an ErrorCode constant or a code the server
	 * returned, since TextResponseHandle passes the server's code through.
	 */
	private int errorCode;

	/**
     * Constructs an {@code SvsServiceException} with the specified error code and error string
     *
     * @param errorCode The error code.
     * @param errorString The error information string
     */
	public SvsServiceException(int errorCode, String errorString) {
		super(errorString);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

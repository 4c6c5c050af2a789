package com.zentafen.svs.client.exception;

import com.zentafen.svs.client.ErrorCode;

/**
 * <p>与SVS服务器建立连接时异常
 */
public class SvsConnectException extends SvsServiceException{

	private static final long serialVersionUID = 1L;

	/**
     * Constructs an {@code SvsConnectException} with the specified error message.
     *
     * @param errorString
     *        The error information string 
     * @param t the throwable whose stack trace is taken over
     */
	public SvsConnectException(String errorString,Throwable t){
		// The code is always ERROR_CONNECT_FAIL, whatever the cause.
		super(ErrorCode.ERROR_CONNECT_FAIL,errorString);
		// The cause's stack trace replaces this exception's own trace. The cause itself is not
		// attached, so getCause returns null.
		super.setStackTrace(t.getStackTrace());
	}
}

package com.zentafen.svs.client.exception;

import com.zentafen.svs.client.ErrorCode;

/**
 * <p>向SVS服务器发出请求时异常
 */
public class SvsRequestException extends SvsServiceException{

	private static final long serialVersionUID = 1L;

	/**
     * Constructs an {@code SvsRequestException} with the specified error message.
     *
     * @param errorString
     *        The error information string 
     */
	public SvsRequestException(String errorString){
		super(ErrorCode.ERROR_PARAMETERS_VALID, errorString);
	}
	
	/**
     * Constructs an {@code SvsRequestException} with the specified error code and error string
     *
     * @param errorCode The error code.
     * @param errorString The error information string
     *      
     */
	public SvsRequestException(int errorCode,String errorString){
		super(errorCode, errorString);
	}

}

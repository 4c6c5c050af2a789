/*
 * Parses a raw reply as Java properties text, in key=value lines, into a string map wrapped in an
 * SvsResponse.
 */
package com.zentafen.svs.client;

import com.zentafen.svs.client.exception.SvsServiceException;
import com.zentafen.svs.client.interfaces.IHandleResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TextResponseHandle implements IHandleResponse {

	private static Log log = LogFactory.getLog(TextResponseHandle.class);
	

	public SvsResponse handle(String info) throws SvsServiceException {
		Properties props = new Properties();
		try {
			props.load(new StringReader(info));
		} catch (IOException e) {
			log.error(ErrorCode.toString(ErrorCode.PARSE_RESULT_ERROR),e);
			throw new SvsServiceException(ErrorCode.PARSE_RESULT_ERROR,ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION) + " : " + info);
		}

		// Properties.load only stores strings, so the raw copy into a string map holds.
		@SuppressWarnings({ "unchecked" })
		Map<String,String> result = new HashMap(props);

		SvsResponse svsResponse = new SvsResponse(result);
		// Only codes strictly between -2000 and -1000 throw: -1500 becomes an exception, while
		// -45, -2000 or 0 come back as an ordinary response for the caller to inspect.
		if ((svsResponse.getErrorCode() != 0) && (svsResponse.getErrorCode() > -2000) && (svsResponse.getErrorCode() < -1000)) {
			throw new SvsServiceException(svsResponse.getErrorCode(),svsResponse.getErrorMsg());
		}

		return svsResponse;
	}

}

/*
 * Wraps a key-to-string map of reply fields and reads the error fields from it.
 */
package com.zentafen.svs.client;

import com.zentafen.svs.client.util.StringUtil;

import java.util.Map;

public class SvsResponse {
	protected Map<String, String> result;

	public SvsResponse(Map<String, String> result) {
		this.result = result;
	}

	public Map<String, String> getResult() {
		return this.result;
	}

	/**
	 * Returns an empty string, never null, for a missing key.
	 */
	public String get(String resultKey)
	{
		String res =  getResult().get(resultKey);
		if(res != null)
			return res;
		return "";
	}
	public int getErrorCode() {
		// An absent or empty ErrorCode counts as success (0), and a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		if (StringUtil.isNull(get("ErrorCode"))) {
			return 0;
		}
		return Integer.valueOf(getResult().get("ErrorCode"));
	}

	public String getErrorMsg() {
		return get("ErrorString");
	}
}

/*
 * Response wrapper whose getSignedData returns the map's SignedData entry when getErrorCode is
 * zero, and an empty string otherwise.
 */
package com.zentafen.svs.client.results;

import com.zentafen.svs.client.SvsResponse;

import java.util.Map;

public class SignDataRes extends SvsResponse {

    public SignDataRes(Map<String, String> result) {
        super(result);
    }

    public String getSignedData() {
        String re = "";
        if (getErrorCode() == 0) {
            re = get("SignedData");
        }
        return re;
    }

}

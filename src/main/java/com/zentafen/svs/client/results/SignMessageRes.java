/*
 * Response wrapper whose getSignedMessage returns the map's SignedMessage entry when getErrorCode
 * is zero, and an empty string otherwise.
 */
package com.zentafen.svs.client.results;

import com.zentafen.svs.client.SvsResponse;

import java.util.Map;

public class SignMessageRes extends SvsResponse {

    public SignMessageRes(Map<String, String> result) {
        super(result);
    }

    public String getSignedMessage() {
        String re = "";
        if (getErrorCode() == 0) {
            re = get("SignedMessage");
        }
        return re;
    }

}

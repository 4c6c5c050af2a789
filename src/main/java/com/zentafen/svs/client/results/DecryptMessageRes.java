/*
 * Wraps the response map passed to SvsResponse and exposes its DecryptedMessage entry, returning
 * an empty string whenever getErrorCode is not zero.
 */
package com.zentafen.svs.client.results;

import com.zentafen.svs.client.SvsResponse;

import java.util.Map;

public class DecryptMessageRes extends SvsResponse {

    public DecryptMessageRes(Map<String, String> result) {
        super(result);
    }

    public String getDecryptedMessage() {
        String re = "";
        if (getErrorCode() == 0) {
            re = get("DecryptedMessage");
        }
        return re;
    }

}

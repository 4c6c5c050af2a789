/*
 * Wraps the response map passed to SvsResponse and exposes its EncryptedMessage entry, returning
 * an empty string whenever getErrorCode is not zero.
 */
package com.zentafen.svs.client.results;

import com.zentafen.svs.client.SvsResponse;

import java.util.Map;

public class EncryptMessageRes extends SvsResponse {

    public EncryptMessageRes(Map<String, String> result) {
        super(result);
    }

    public String getEncryptedMessage() {
        String re = "";
        if (getErrorCode() == 0) {
            re = get("EncryptedMessage");
        }
        return re;
    }

}

/*
 * Wraps the response map passed to SvsResponse and exposes its EncryptedData entry, or an empty
 * string when getErrorCode is not zero.
 */
package com.zentafen.svs.client.results;

import com.zentafen.svs.client.SvsResponse;

import java.util.Map;

public class EncryptDataRes extends SvsResponse {

    public EncryptDataRes(Map<String, String> result) {
        super(result);
    }

    public String getEncryptedData() {
        String re = "";
        if (getErrorCode() == 0) {
            re = get("EncryptedData");
        }
        return re;
    }

}

/*
 * Wraps the response map passed to SvsResponse and exposes its DecryptedData entry, or an empty
 * string when getErrorCode is not zero.
 */
package com.zentafen.svs.client.results;

import com.zentafen.svs.client.SvsResponse;

import java.util.Map;

public class DecryptDataRes extends SvsResponse {

    public DecryptDataRes(Map<String, String> result) {
        super(result);
    }

    public String getDecryptedData() {
        String re = "";
        if (getErrorCode() == 0) {
            re = get("DecryptedData");
        }
        return re;
    }

}

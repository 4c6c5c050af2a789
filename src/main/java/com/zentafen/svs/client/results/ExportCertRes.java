/*
 * Response wrapper whose getCert returns the map's Cert entry when getErrorCode is zero, and an
 * empty string otherwise.
 */
package com.zentafen.svs.client.results;

import com.zentafen.svs.client.SvsResponse;

import java.util.Map;

public class ExportCertRes extends SvsResponse {

    public ExportCertRes(Map<String, String> result) {
        super(result);
    }

    public String getCert() {
        String re = "";
        if (getErrorCode() == 0) {
            re = get("Cert");
        }
        return re;
    }

}

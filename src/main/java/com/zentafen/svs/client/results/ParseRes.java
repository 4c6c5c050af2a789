/*
 * Response wrapper whose getItems returns the map's Items entry when getErrorCode is zero, and an
 * empty string otherwise.
 */
package com.zentafen.svs.client.results;

import com.zentafen.svs.client.SvsResponse;

import java.util.Map;

public class ParseRes extends SvsResponse {

    public ParseRes(Map<String, String> result) {
        super(result);
    }

    public String getItems() {
        String re = "";
        if (getErrorCode() == 0) {
            re = get("Items");
        }
        return re;
    }

}

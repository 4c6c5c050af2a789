/*
 * Response wrapper whose getRandom returns the map's Random entry when getErrorCode is zero, and
 * an empty string otherwise.
 */
package com.zentafen.svs.client.results;

import com.zentafen.svs.client.SvsResponse;

import java.util.Map;

public class RandomRes extends SvsResponse {

    public RandomRes(Map<String, String> result) {
        super(result);
    }

    public String getRandom() {
        String re = "";
        if (getErrorCode() == 0) {
            re = get("Random");
        }
        return re;
    }

}

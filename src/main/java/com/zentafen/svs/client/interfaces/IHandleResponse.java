package com.zentafen.svs.client.interfaces;

import com.zentafen.svs.client.SvsResponse;
import com.zentafen.svs.client.exception.SvsServiceException;

/**
 * Turns the raw text returned by the Svs service into an SvsResponse.
 */
public interface IHandleResponse {

    /**
     * Handle the response return from Svs service, returning a response.
     * @param response
     * @return
     * @throws SvsServiceException 
     */
    SvsResponse handle(String response) throws SvsServiceException;
}

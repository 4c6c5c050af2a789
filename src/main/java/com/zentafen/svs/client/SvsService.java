/*
 * Sends requests through its own SvsConnect and turns each raw text reply into an SvsResponse by
 * way of TextResponseHandle.
 */
package com.zentafen.svs.client;

import com.zentafen.svs.client.exception.SvsServiceException;
import com.zentafen.svs.client.interfaces.IHandleResponse;

import java.util.ArrayList;
import java.util.List;

public class SvsService {
	private SvsConnect connect;

	public SvsService() {
		this.connect = new SvsConnect();
	}

	public SvsResponse execute(SvsRequest request) throws SvsServiceException {
		String responseInfo = this.getConnect().send(request);
		// A new handler per call, so no parsing state is carried between requests.
		IHandleResponse response = new TextResponseHandle();

		return response.handle(responseInfo);
	}

	/**
	 * Runs the requests one after another in input order, and the first exception ends the loop
	 * and discards the responses already gathered.
	 */
	public SvsResponse[] execute(SvsRequest[] requests)
			throws SvsServiceException {
		List<SvsResponse> responseList = new ArrayList<SvsResponse>(
				requests.length);
		for (SvsRequest request : requests) {
			responseList.add(execute(request));
		}

		return responseList.toArray(new SvsResponse[0]);
	}

	public SvsConnect getConnect() {
		return connect;
	}

}

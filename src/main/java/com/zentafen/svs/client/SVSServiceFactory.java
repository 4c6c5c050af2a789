/*
 * Hands out one shared SvsService, lazily created and held in a static field, and points its
 * connection at the given host, port and timeouts.
 */
package com.zentafen.svs.client;

import com.zentafen.svs.client.exception.SvsServiceException;

public class SVSServiceFactory {
	private static SvsService serviceInstance = null;
	
	public static SvsService createService(String svsHost, int svsPort, int connectTimeout, int soTimeout)
			throws SvsServiceException {
		
		if (serviceInstance == null) {
			serviceInstance = new SvsService();
		}

		// Each call overwrites these settings on the one shared instance, so any earlier holder of
		// it now uses the new target.
		serviceInstance.getConnect().setHost(svsHost);
		serviceInstance.getConnect().setPort(svsPort);
		serviceInstance.getConnect().setConnectTimeout(connectTimeout);
		serviceInstance.getConnect().setSoTimeout(soTimeout);

		return serviceInstance;
	}
	
	/**
	 * Only drops the reference, and the next createService builds a fresh SvsService.
	 */
	public static void destory() throws Throwable {
		if (serviceInstance != null) {
			serviceInstance = null;
		}
	}

}

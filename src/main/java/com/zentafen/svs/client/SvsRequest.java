package com.zentafen.svs.client;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to the SVS server's HTTP interface: the API name and its
 * parameters, in the order added.
 */
public class SvsRequest {
	private String apiName;
	/**
	 * Each entry is {name, value}. Duplicate names are kept, and a value may be null.
	 */
	private List<String[]> parameters = new ArrayList<String[]>();

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public String getApiName() {
		return apiName;
	}

	public void addParameter(String name, String value) {
		parameters.add(new String[] { name, value });
	}

	/**
	 * Returns the live list, so changes made through it alter the request.
	 */
	public List<String[]> getParameters() {
		return parameters;
	}
}

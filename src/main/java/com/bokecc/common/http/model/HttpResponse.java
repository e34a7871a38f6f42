/*
 * Pairs a response's URL with its headers, mapping each header name to its list of values; both
 * are set only by the constructor.
 */
package com.bokecc.common.http.model;

import java.util.List;
import java.util.Map;

public class HttpResponse {
	
	private String url;
	private Map<String, List<String>> headers;

	public HttpResponse(String url, Map<String, List<String>> headers) {
		this.url = url;
		this.headers = headers;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}
	
}

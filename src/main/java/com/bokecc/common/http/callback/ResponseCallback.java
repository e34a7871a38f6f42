/*
 * Handles one request's result: parse its JSON, optionally intercept a failure, then take success
 * data or an error.
 */
package com.bokecc.common.http.callback;

import org.json.JSONObject;

public interface ResponseCallback {

	public void onSuccess(Object data);
	public void onFailure(int error, String reason);
	public Object parseResponse(JSONObject data) throws Exception;
	public boolean interceptFailure(int code, String reason, Object data);
	
}

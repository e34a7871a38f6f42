/*
 * Sends HTTP requests with a phoneInfo header built from device details, parses the JSON reply and
 * reports the outcome. parseResponse sets resultCode and errorMessage from the body, and
 * deliverResult then reads those instance fields to choose between the response callback's
 * interceptFailure, onFailure and onSuccess. Parsing therefore has to run before delivery.
 */
package com.bokecc.common.request;

import com.bokecc.common.core.RequestCallback;
import com.bokecc.common.http.BaseHttpRequest;
import com.bokecc.common.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseJsonRequest<T> extends BaseHttpRequest {
	protected RequestCallback<T> callback;

	private String codeKey = "code";
	private String messageKey = "message";
	private String dataKey = "data";

	/**
	 * Starts at -1; "ok" and "OK" replies set it to 0, and FAIL replies with an error object copy
	 * that object's code. deliverResult treats any nonzero value as failure.
	 */
	protected int resultCode = -1;
	private String errorMessage = "";

	public BaseJsonRequest(RequestCallback<T> callback) {
		this.callback = callback;
	}

	/**
	 * Builds semicolon-terminated key=value pairs, e.g. a 1080 by 1920 screen gives
	 * "ss=1080*1920;". OS version and model are URL-encoded, and an encoding failure leaves that
	 * field empty.
	 */
	private String buildPhoneInfo() {
		String os = "";
		try {
			os = URLEncoder.encode(DeviceUtils.getOsVersion(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		String phoneModel = "";
		try {
			phoneModel = URLEncoder.encode(DeviceUtils.getDeviceModel(),
					"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("sv=").append(os).append(";");
		sb.append("pm=").append(phoneModel).append(";");
		sb.append("ss=").append(DeviceUtils.getScreenWidth()).append("*")
				.append(DeviceUtils.getScreenHeight()).append(";");
		sb.append("did=").append(DeviceUtils.getAndroidId()).append(";");
		return sb.toString();
	}

	@Override
	protected void deliverResult(Object data) {
		// interceptFailure is asked first on every result, success included, and a true return
		// stops all further reporting.
		boolean intercept = false;
		if (this.responseCallback != null)
			intercept = this.responseCallback.interceptFailure(resultCode, errorMessage, data);
		if (intercept)
			return;
		if (resultCode != 0) {
			if (this.responseCallback != null) {
				this.responseCallback.onFailure(resultCode, errorMessage);
			} else {
				DeviceUtils.showToast(errorMessage, false);
			}
		} else {
			if (this.responseCallback != null)
				this.responseCallback.onSuccess(data);
		}
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("phoneInfo", buildPhoneInfo());
		return headers;
	}

	@Override
	protected Object parseResponse(String data) throws Exception {
		// A null or empty body gives an empty JSONObject without touching resultCode, so a fresh
		// instance still holds -1 and deliverResult reports failure.
		if (data == null || data.length() <= 0) {
			JSONObject empty = new JSONObject();
			this.responseCallback.parseResponse(empty);
			return empty;
		}
		// 兼容日志上报接口直接返回的 ok
		if (data != null && data.equals("ok")) {
			resultCode = 0;
			return data;
		}
		
		JSONObject json = null;
		json = new org.json.JSONObject(data);
		
		String result = json.optString("result");
		
		if (result != null && result.equals("FAIL")) {
			JSONObject error = json.optJSONObject("error");
			if (error != null) {
				resultCode = error.optInt(codeKey);
				errorMessage = error.optString(messageKey);
			} else { //直播兼容
				errorMessage = json.optString("error_msg");
			}
			return null;
		} else if (result != null && result.equals("OK")) {
			resultCode = 0;
			// The callback parses the data object when data holds one. If data is missing, null or
			// not an object (such as an array), it parses the whole reply instead, and its own
			// return value is not used.
			if (!json.isNull(dataKey)) {
				JSONObject dataJson = json.optJSONObject(dataKey);
				if (dataJson != null) {
					JSONObject dataObject = json.getJSONObject(dataKey);
					this.responseCallback.parseResponse(dataObject);
					return dataObject;
				} else {
					this.responseCallback.parseResponse(json);
					return json;
				}
			} else {
				this.responseCallback.parseResponse(json);
				return json;
			}
		} else {
			// Any other result value, including none, returns the raw text and leaves resultCode
			// unchanged.
			return data;
		}
	}
}

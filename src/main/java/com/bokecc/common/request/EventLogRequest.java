/*
 * Reports one event as soon as it is constructed: it merges fixed device fields with the caller's
 * maps, picks a path from the business code, and sends the request with itself as the response
 * callback. Its callback methods pass results straight on to the RequestCallback, and
 * interceptFailure never intercepts.
 */
package com.bokecc.common.request;

import com.bokecc.common.core.RequestCallback;
import com.bokecc.common.http.callback.ResponseCallback;
import com.bokecc.common.utils.DeviceUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 部分直播回放事件数据上报接口
 */
public class EventLogRequest extends BaseJsonRequest implements ResponseCallback {
		
	public EventLogRequest(String business, String appVer, HashMap<String, Object> params, HashMap<String, Object> others, RequestCallback callback) {
		super(callback);
		HashMap<String, Object> p = new HashMap<>();
		p.put("platform", "android-sdk");
        p.put("rid", System.currentTimeMillis());
		p.put("uuid", DeviceUtils.getAndroidId());
		p.put("ua", "systemVersion:" + DeviceUtils.getOsVersion() + ",phoneModel:" + DeviceUtils.getDeviceModel());
		p.put("system", DeviceUtils.getOsVersion());
		p.put("cip", DeviceUtils.getLocalIp());
		p.put("business", business);
		p.put("appVer", appVer);
		p.put("ver", appVer);
		// params is merged after the fixed fields and others after params, so a later map
		// overwrites any key it shares with an earlier one.
		p.putAll(params);
		p.putAll(others);
		String path = "/event/v1/client";
		// "1001" and "2001" get their own paths; "3001" and every other code keep
		// /event/v1/client.
		if (business.equals("1001")) {
			path = "/event/vod/v1/client";
		} else if (business.equals("2001")) {
			path = "/event/live/v1/client";
		} else if (business.equals("3001")) {
		}
		
		sendRequest( "https://logger.eventservice.example" + path, p, this);
	}

	@Override
	public Object parseResponse(JSONObject data) throws Exception {
		return data;
	}

	@Override
	public boolean interceptFailure(int code, String msg, Object data) {
		/**
		 * return true表示拦截(外部无需处理), false不拦截(外部自行处理)
		 */
		return false;
	}

	@Override
	public void onFailure(int code, String msg) {
		if (callback != null) {
			callback.onFailure(code, msg);
		}
	}

	@Override
	public void onSuccess(Object data) {
		if (callback != null) {
			callback.onSuccess(data);
		}
	}
	
}

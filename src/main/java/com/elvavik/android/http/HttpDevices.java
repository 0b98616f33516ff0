/*
 * Collects device and user details for requests. getJsonDevices returns them as a JSON string.
 * getDevicesParams and getJsonDevicesEncode URL-encode that string, the first as "devices=..." and
 * the second on its own. getMapDevices returns the same fields as strings in a new map, which the
 * request classes merge into their signed parameters. All values are read from ElvaVikBaseData and
 * ElvaVikApp on each call, so they reflect the state at the moment of the request.
 */
package com.elvavik.android.http;

import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.utils.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDevices
{
	public static final String key = "devices";
	
	public static String getJsonDevices()
    {
		JSONObject local = new JSONObject();
		String json = "";
		try
		{
			local.put("dN", ElvaVikBaseData.mDeviceMode); // 机型
			// dId is left out when the device id is null or empty, so the result holds either
			// eight or nine fields.
			if(ElvaVikBaseData.mDeviceID != null && !ElvaVikBaseData.mDeviceID.isEmpty())
				local.put("dId", ElvaVikBaseData.mDeviceID); // 设备唯一标识
			local.put("osN", ElvaVikBaseData.mOSType);// 系统类型
			local.put("osV", ElvaVikBaseData.mOSVersion);
			local.put("sW", ElvaVikApp.Appscreen[0]);// 分辨率
			local.put("sH",ElvaVikApp.Appscreen[1]);
			local.put("appV", ElvaVikBaseData.mClientVersion);// 客户端版本
			local.put("net", SystemUtil.getNetworkTypeInteger(ElvaVikApp.mElvaVikApp));// 网络类型
			// When no user is signed in (mUser is null), uid is sent as 0.
			local.put("uid", ElvaVikApp.mUser != null? ElvaVikApp.mUser.getUserId(): 0L);// 用户ID
			json = local.toString();
		} catch (JSONException e)
		{
			// On a JSON error the trace is printed and the empty starting string is returned
			// instead of partial JSON.
			e.printStackTrace();
		}
		return json;
    }
	
	public static String getDevicesParams() throws UnsupportedEncodingException
	{
		String deviceJson = getJsonDevices();
		String json = URLEncoder.encode(deviceJson, "UTF-8");
		return key +"=" + json;
	}
	
	public static String getJsonDevicesEncode() throws UnsupportedEncodingException
	{
		String deviceJson = getJsonDevices();
		return URLEncoder.encode(deviceJson, "UTF-8");
	}
	
	public static Map<String, String> getMapDevices()
	{
		// A new map is built on each call, so callers can putAll it into their own parameters
		// without sharing it.
		Map<String, String> getMap = new HashMap<String, String>();
		getMap.put("dN", ElvaVikBaseData.mDeviceMode);
		if(ElvaVikBaseData.mDeviceID != null && !ElvaVikBaseData.mDeviceID.isEmpty())
			getMap.put("dId", ElvaVikBaseData.mDeviceID);
		getMap.put("osN", ElvaVikBaseData.mOSType);
		getMap.put("osV", ElvaVikBaseData.mOSVersion);
		// Numbers are turned into strings here because the map holds only String values.
		getMap.put("sW", "" + ElvaVikApp.Appscreen[0]);// 分辨率
		getMap.put("sH", "" + ElvaVikApp.Appscreen[1]);
		getMap.put("appV", ElvaVikBaseData.mClientVersion);
		getMap.put("net", String.valueOf(SystemUtil.getNetworkTypeInteger(ElvaVikApp.mElvaVikApp)));
		getMap.put("uid", String.valueOf(ElvaVikApp.mUser != null? ElvaVikApp.mUser.getUserId(): 0L));// 用户ID
		return getMap;
	}
}

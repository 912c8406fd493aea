package com.evletix.originalring.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 服务器回复的 JSON 文本: 一个对象或一个数组; 空的或读不出的回复算出错
 */
public class JsonResponse {
	private JSONObject object;
	private JSONArray array;

	public JsonResponse(String text) {
		if (text == null || text.trim().length() == 0) {
			return;
		}
		try {
			Object value = new JSONTokener(text).nextValue();
			if (value instanceof JSONObject) {
				object = (JSONObject) value;
			} else if (value instanceof JSONArray) {
				array = (JSONArray) value;
			}
		} catch (JSONException e) {
			Logger.e("JsonResponse", "bad json: " + text);
		}
	}

	public boolean isError() {
		return object == null && array == null;
	}

	public boolean hasError() { return isError(); }
	public boolean isEmpty() { return isError(); }
	public boolean isFailed() { return isError(); }

	public boolean isArray() {
		return array != null;
	}

	public boolean hasArray() { return isArray(); }

	public JSONObject getJsonObject() {
		return object;
	}

	public JSONObject getData() { return object; }
	public JSONObject getObject() { return object; }

	public JSONArray getJsonArray() {
		return array;
	}

	public JSONArray getArray() { return array; }

	/** 对象里 key 的值, 没有时为 null */
	public Object getValue(String key) {
		return object == null ? null : object.opt(key);
	}
}

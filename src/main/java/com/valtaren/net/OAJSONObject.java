package com.valtaren.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON answer of the platform servers.
 */
public class OAJSONObject extends JSONObject {

	public OAJSONObject(String json) throws JSONException {
		super(json);
	}
}

// Stands in for the payment SDK's internals: JSON reads.
package com.razorpay;

import org.json.JSONException;
import org.json.JSONObject;

public class j_2 {
  public static String t(String json, String key) throws JSONException {
    return new JSONObject(json).getString(key);
  }

  public static String p(JSONObject obj, String key) {
    return obj.optString(key);
  }
}

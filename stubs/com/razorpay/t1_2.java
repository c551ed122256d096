// Stands in for the payment SDK's internals: the owner of the current config.
package com.razorpay;

import org.json.JSONObject;

public class t1_2 {
  public volatile JSONObject a = new JSONObject();
}

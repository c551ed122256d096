// Stands in for the payment SDK's internals: its logger.
package com.razorpay;

import android.util.Log;

public class c_2 {
  public static void h(String tag, String code, String message) {
    Log.e(tag, code + ": " + message);
  }
}

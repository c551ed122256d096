// Stands in for the payment SDK's internals: its preferences.
package com.razorpay;

import android.content.Context;
import android.content.SharedPreferences;

public class r2_2 {
  public static SharedPreferences.Editor d(Context context) {
    return context.getSharedPreferences("checkout_sdk", Context.MODE_PRIVATE).edit();
  }
}

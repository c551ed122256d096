// Stands in for the payment SDK's internals: the current endpoints.
package com.razorpay;

public class p2_2 {
  public static i_2 f() {
    return new i_2();
  }
}

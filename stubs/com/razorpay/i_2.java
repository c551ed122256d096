// Stands in for the payment SDK's internals: the config server's endpoints.
package com.razorpay;

public class i_2 {
  /** The config server's base URL, a setting. */
  public static String base = "http://127.0.0.1:8080/";
  public String n = base;
  public String p = "config";
}

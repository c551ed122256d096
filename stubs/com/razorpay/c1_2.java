// Stands in for the payment SDK's internals: an HTTP response.
package com.razorpay;

import java.util.List;
import java.util.Map;

public class c1_2 {
  public final int a;
  public final String b;
  public final Map<String, List<String>> c;

  public c1_2(int status, String body, Map<String, List<String>> headers) {
    a = status;
    b = body;
    c = headers;
  }
}

// Stands in for the payment SDK's internals: its HTTP client.
package com.razorpay;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class s1_2 {
  /** GETs url on a thread of its own and hands the response to callback there. */
  public static void b(String url, k_2 callback) {
    new Thread(() -> {
      try {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        String body = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        callback.f(new c1_2(status, body, conn.getHeaderFields()));
      } catch (Exception e) {
        c_2.h("s1_2", "S0", e.getMessage());
      }
    }).start();
  }
}

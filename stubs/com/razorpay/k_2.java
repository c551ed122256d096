// Stands in for the payment SDK's internals: a response callback.
package com.razorpay;

public interface k_2 {
  void f(c1_2 response);
}

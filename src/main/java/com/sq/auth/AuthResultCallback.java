/*
 * Reports the outcome of a setup step: success, or failure with an integer code and a message.
 */
package com.sq.auth;

public interface AuthResultCallback {
  void onSuccess();

  void onFailure(int code, String msg);
}

/*
 * Delivers one boolean outcome, used to report whether the login environment check passed.
 */
package com.sq.auth;

public interface FastBooleanResultListener {

   void callback(boolean result);
}

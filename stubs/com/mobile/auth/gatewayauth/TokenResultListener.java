// Stand-in for the one-tap sign-in service (not rebuilt here): receives its results as JSON.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}

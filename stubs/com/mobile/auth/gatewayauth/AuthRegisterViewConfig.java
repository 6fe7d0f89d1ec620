// Stand-in for the one-tap sign-in service: a view that the app adds to the page.
package com.mobile.auth.gatewayauth;

import android.view.View;

public class AuthRegisterViewConfig {
    private View view;

    public View getView() {
        return view;
    }

    public static class RootViewId {
        public static final int ROOT_VIEW_ID_BODY = 0;
    }

    public static class Builder {
        private final AuthRegisterViewConfig config = new AuthRegisterViewConfig();

        public Builder setView(View view) {
            config.view = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return config;
        }
    }
}

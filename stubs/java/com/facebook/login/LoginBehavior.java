// Stand-in for Facebook Login's LoginBehavior: how the login is shown.
package com.facebook.login;

public enum LoginBehavior {
    /**
     * The SDK defines more values.
     */
    WEB_VIEW_ONLY
}

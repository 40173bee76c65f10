/*
 * Base URLs for the production and test servers, plus the token refresh path.
 */
package com.android.sensu.medical.net;

public class IUrl {

    public static final String HOST =  "https://api.medical.example/";

    public static final String HOST_TEST =  "http://test.api.medical.example/";

    final static String fresh_token="v2/user/fresh-token";
}

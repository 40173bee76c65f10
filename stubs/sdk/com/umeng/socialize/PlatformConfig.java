// Stand-in for the Umeng share SDK (not served): the app keys of each platform, which the stand-in needs not.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}

// Stand-in for the Umeng share SDK (not served): the screen the WeChat app calls back. Share and authorisation
// answer without the WeChat app here, so it only closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

/*
 * WeChat callback activity that gets all of its behaviour from the Umeng WXCallbackActivity it
 * extends.
 */
package com.android.sensu.medical.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

/*
 * Holds the WeChat app id, merchant number, API key and app secret. PayUtil reads only APP_ID.
 */
package com.android.sensu.medical.wxpay;

public class Constants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";//wx开放平台申请到的appid
	public static final String MCH_ID = "YOUR_MCH_ID";//商户号
	public static final String PARTNER_ID = "YOUR_API_KEY";//API密钥
	public static final String APP_SECRET = "YOUR_APP_SECRET";// appsecret
}

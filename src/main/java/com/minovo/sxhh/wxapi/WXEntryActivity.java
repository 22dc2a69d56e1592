/*
 * Inherits all WeChat callback handling from the Umeng callback activity, adding no members.
 */
package com.minovo.sxhh.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

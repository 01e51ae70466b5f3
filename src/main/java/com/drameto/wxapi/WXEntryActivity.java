/*
 * Adds nothing to the Umeng WeChat callback activity; only its package and name are defined here.
 */
package com.drameto.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

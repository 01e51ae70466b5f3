/*
 * Adds nothing to the Umeng Yixin callback activity; only its package and name are defined here.
 */
package com.drameto.yxapi;

import com.umeng.socialize.controller.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {

}

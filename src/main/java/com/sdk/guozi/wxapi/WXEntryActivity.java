/*
 * Empty subclass that places the base WeChat handler in this wxapi package.
 */
package com.sdk.guozi.wxapi;

import com.melrolor.sdk.wxapi.WXBasePayEntryActivity;

public class WXEntryActivity extends WXBasePayEntryActivity  {
}

// Stand-in for the WeChat module: WeChat's SDK and app are not here, so it only keeps the last
// intent that WeChat's reply activities hand it.
package com.theweflex.react;

import android.content.Intent;

public class WeChatModule {
  public static volatile Intent lastIntent;

  public static void handleIntent(Intent intent) {
    lastIntent = intent;
  }
}

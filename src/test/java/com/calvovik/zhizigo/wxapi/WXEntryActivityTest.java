/*
 * Checks both WeChat reply activities: each one, created with a reply intent, must hand that very
 * intent to WeChatModule, whose stub keeps it in lastIntent, and then finish. assertSame shows the
 * intent is passed on as the same object.
 */
package com.calvovik.zhizigo.wxapi;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.theweflex.react.WeChatModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
  @Test
  public void bothReplyActivitiesHandTheirIntentToWeChatAndFinish() {
    for (Class<? extends Activity> type : Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class)) {
      // A new intent on each pass, so assertSame cannot match the previous activity's intent.
      Intent reply = new Intent().putExtra("_wxapi_command_type", 1);

      Activity activity = Robolectric.buildActivity(type, reply).create().get();

      assertSame(reply, WeChatModule.lastIntent);
      assertTrue(activity.isFinishing());
    }
  }
}

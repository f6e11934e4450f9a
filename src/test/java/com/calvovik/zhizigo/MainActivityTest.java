/*
 * Launches the app under Robolectric through JavaScriptSide and checks how it is wired: the
 * application class, what the screen shows, and that the React host built both bridge modules. A
 * second test calls HelperModule.openAppSettings as JavaScript would. It then reads the intent
 * Robolectric recorded as started, expecting this app's details page in system settings, opened in
 * a new task.
 */
package com.calvovik.zhizigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.aldazo.IkatagoSdkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void launchShowsTheMainComponentAndMakesBothModules() {
    JavaScriptSide js = new JavaScriptSide();

    assertTrue(js.activity.getApplication() instanceof MainApplication);
    // The ReactActivity stub shows the main component's name in place of a screen, so "zhizi" is
    // that name.
    assertEquals("zhizi", js.screen());
    assertEquals("HelperModule", js.context.getNativeModule(HelperModule.class).getName());
    assertEquals("IkatagoSdk", js.context.getNativeModule(IkatagoSdkModule.class).getName());
  }

  @Test
  public void openAppSettingsStartsThisAppsDetailsPage() throws Throwable {
    JavaScriptSide js = new JavaScriptSide();

    assertNull(JavaScriptSide.call(js.context.getNativeModule(HelperModule.class)::openAppSettings));

    Intent intent = shadowOf(js.activity.getApplication()).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
    assertEquals("package:com.calvovik.zhizigo", intent.getDataString());
    // Only the new-task bit is checked, so other flags may be set as well.
    assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
  }
}

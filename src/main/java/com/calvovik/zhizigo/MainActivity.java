package com.calvovik.zhizigo;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
    private static final String TAG = "MainActivity";

    /**
     * Only delegates to ReactActivity; any resume-time work would go after super.
     */
    @Override
        protected void onResume() {
        super.onResume();
    }
  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // A mismatch with the JavaScript registration leaves nothing to render.
    return "zhizi";
  }
}

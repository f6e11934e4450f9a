// Stand-in for React Native, whose bridge and JavaScript engine are native code that cannot run on the JVM here.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public abstract class ReactActivity extends Activity {
  protected abstract String getMainComponentName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    // No JavaScript runs here, so the main component's name stands where its screen would be.
    TextView screen = new TextView(this);
    screen.setText(getMainComponentName());
    setContentView(screen);
  }
}

// Stand-in for React Native, whose bridge and JavaScript engine are native code that cannot run on the JVM here.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }
}

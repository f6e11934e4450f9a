// Stand-in for React Native, whose bridge and JavaScript engine are native code that cannot run on the JVM here.
package com.facebook.react;

import android.content.Context;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private final List<NativeModule> modules = new ArrayList<>();
  private final ReactApplicationContext reactContext;

  ReactInstanceManager(Context context, List<ReactPackage> packages) {
    reactContext = new ReactApplicationContext(context) {
      @Override
      public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : modules) {
          if (type.isInstance(module)) {
            return type.cast(module);
          }
        }
        return null;
      }
    };
    for (ReactPackage reactPackage : packages) {
      modules.addAll(reactPackage.createNativeModules(reactContext));
    }
  }

  /**
   * Never null in this stub, unlike React Native, where it is null until the React context has
   * been created.
   */
  public ReactContext getCurrentReactContext() {
    return reactContext;
  }
}

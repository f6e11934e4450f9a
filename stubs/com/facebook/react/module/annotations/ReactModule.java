// Stand-in for React Native, whose bridge and JavaScript engine are native code that cannot run on the JVM here.
package com.facebook.react.module.annotations;

public @interface ReactModule {
  String name();
}

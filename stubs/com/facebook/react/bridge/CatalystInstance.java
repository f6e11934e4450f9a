// Stand-in for React Native, whose bridge and JavaScript engine are native code that cannot run on the JVM here.
// Here it stands for the JavaScript side, which whoever plays that side hands in.
package com.facebook.react.bridge;

public interface CatalystInstance {
  <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface);
}

// Stand-in for React Native, whose bridge and JavaScript engine are native code that cannot run on the JVM here.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);

  void reject(String code, String message, Throwable throwable);
}

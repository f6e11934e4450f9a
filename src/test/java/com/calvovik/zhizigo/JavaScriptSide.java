package com.calvovik.zhizigo;

import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.robolectric.Robolectric;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Plays the JavaScript side for the tests and the start example: launches MainActivity as Android
 * does, hands the app's running React context this side, and queues the events it is sent.
 */
public class JavaScriptSide implements CatalystInstance {
  public final BlockingQueue<ReadableMap> events = new LinkedBlockingQueue<>();
  public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  public final ReactContext context = ((ReactApplication) activity.getApplication())
      .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();

  public JavaScriptSide() {
    context.initializeWithInstance(this);
  }

  @Override
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    RCTDeviceEventEmitter emitter = (name, data) -> events.add((ReadableMap) data);
    return jsInterface.cast(emitter);
  }

  /** What the screen shows. */
  public String screen() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    return ((TextView) content.getChildAt(0)).getText().toString();
  }

  /** The next event, waiting up to ten seconds; null when none came. */
  public ReadableMap next() throws InterruptedException {
    return events.poll(10, TimeUnit.SECONDS);
  }

  /** Calls a bridge method; returns what it resolves, or throws what it rejects. */
  public static Object call(Consumer<Promise> method) throws Throwable {
    CompletableFuture<Object> result = new CompletableFuture<>();
    method.accept(new Promise() {
      @Override
      public void resolve(Object value) {
        result.complete(value);
      }

      @Override
      public void reject(Throwable throwable) {
        result.completeExceptionally(throwable);
      }

      @Override
      public void reject(String code, String message, Throwable throwable) {
        result.completeExceptionally(new Exception(message, throwable));
      }
    });
    try {
      return result.get(10, TimeUnit.SECONDS);
    } catch (ExecutionException e) {
      throw e.getCause();
    }
  }
}

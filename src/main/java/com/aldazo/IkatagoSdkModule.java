/*
 * Bridges JavaScript to a KataGo client library. It builds Client objects from server URLs and
 * KatagoRunner objects from those clients, and keeps each in a map under a string id that JS
 * passes back on every later call. A client id from createIkatagoClient must therefore come before
 * createKatagoRunner, and a runner id before any runner call. Every bridge method is synchronized
 * on the module, so the maps, counters and running checks change one call at a time.
 * runKatagoRunner runs the engine on its own thread, reports its output as KatagoRunner events
 * through sendEvent, and every failure rejects the promise through handleError.
 */
package com.aldazo;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import ikatagosdk.Client;
import ikatagosdk.DataCallback;
import ikatagosdk.KatagoRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * JS reaches this module under NAME, the same value getName returns.
 */
@ReactModule(name = IkatagoSdkModule.NAME)
public class IkatagoSdkModule extends ReactContextBaseJavaModule {
  public static final String NAME = "IkatagoSdk";
  /**
   * Log tag for every logError overload below.
   */
  private static final String TAG = IkatagoSdkModule.class.getCanonicalName();

  private final ReactApplicationContext reactContext;

  /**
   * Keyed by the decimal string ids handed to JS and looked up by every client method; a miss
   * makes the method reject with client not found.
   */
  private Map<String, Client> clients = new HashMap<>();
  /**
   * Each entry holds a runner together with its running flag; only destroy removes an entry.
   */
  private Map<String, KatagoRunnerEntry> runners = new HashMap<>();

  /**
   * Both counters are incremented before use, so the first client and the first runner each get id
   * "1". The two id spaces are separate, so a client and a runner can share an id.
   */
  private int nextClientId = 0;
  private int nextRunnerId = 0;

  public IkatagoSdkModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public synchronized void createIkatagoClient(String requestUrlWithCwb, String requestUrlWithoutCwb, String queryUrl, String website, Promise promise) {
    Client client = new Client(requestUrlWithCwb, requestUrlWithoutCwb, queryUrl, website);

    nextClientId++;
    String id = nextClientId + "";

    clients.put(id, client);
    promise.resolve(id);
  }

  @ReactMethod
  public synchronized void queryServer(String clientId, Promise promise) {
    try {
      Client client = getClient(clientId);
      if (client == null) {
        throw new Exception("client not found");
      }

      promise.resolve(client.queryServer());
    } catch (Exception e) {
      handleError("failed to query server", e, promise);
    }
  }

  @ReactMethod
  public synchronized void setClientEngineType(String clientId, String engineType, Promise promise) {
    try {
      Client client = getClient(clientId);
      if (client == null) {
        throw new Exception("client not found");
      }
      // An empty string is turned into null, so JS can clear the engine type with either "" or
      // null; the setClient methods below follow the same rule.
      if (engineType == null || engineType.isEmpty()) {
        client.setEngineType(null);
      } else {
        client.setEngineType(engineType);
      }
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set engine type", e, promise);
    }
  }

  @ReactMethod
  public synchronized void setClientGpuType(String clientId, String gpuType, Promise promise) {
    try {
      Client client = getClient(clientId);
      if (client == null) {
        throw new Exception("client not found");
      }
      if (gpuType == null || gpuType.isEmpty()) {
        client.setGpuType(null);
      } else {
        client.setGpuType(gpuType);
      }
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to gpu type", e, promise);
    }
  }


  @ReactMethod
  public synchronized void setClientToken(String clientId, String token, Promise promise) {
    try {
      Client client = getClient(clientId);
      if (client == null) {
        throw new Exception("client not found");
      }
      if (token == null || token.isEmpty()) {
        client.setToken(null);
      } else {
        client.setToken(token);
      }
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set token", e, promise);
    }
  }

  @ReactMethod
  public synchronized void setClientExtraArgs(String clientId, String extraArgs, Promise promise) {
    try {
      Client client = getClient(clientId);
      if (client == null) {
        throw new Exception("client not found");
      }
      if (extraArgs == null || extraArgs.isEmpty()) {
        client.setExtraArgs(null);
      } else {
        client.setExtraArgs(extraArgs);
      }
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set extra args", e, promise);
    }
  }

  @ReactMethod
  public synchronized void setClientForceNode(String clientId, String forceNode, Promise promise) {
    try {
      Client client = getClient(clientId);
      if (client == null) {
        throw new Exception("client not found");
      }
      if (forceNode == null || forceNode.isEmpty()) {
        client.setForceNode(null);
      } else {
        client.setForceNode(forceNode);
      }
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set force node", e, promise);
    }
  }


  @ReactMethod
  public synchronized void createKatagoRunner(String clientId, Promise promise) {
    try {
      Client client = getClient(clientId);
      if (client == null) {
        throw new Exception("client not found");
      }

      KatagoRunner runner = client.createKatagoRunner();

      nextRunnerId++;
      String runnerId = nextRunnerId + "";

      runners.put(runnerId, new KatagoRunnerEntry(runnerId, runner));

      promise.resolve(runnerId);
    } catch (Exception e) {
      handleError("failed to create katago runner.", e, promise);
    }
  }

  @ReactMethod
  public synchronized void runKatagoRunner(String runnerId, Promise promise) {
    try {
      final KatagoRunnerEntry runnerEntry = getKatagoRunnerEntry(runnerId);
      if (runnerEntry == null) {
        throw new Exception("runner not found");
      }
      // The flag is checked and set inside this synchronized method, so a second run of the same
      // runner rejects while the first is still active.
      if(runnerEntry.getRunning() == true){
        throw new Exception("katao is already running.");
      }
      runnerEntry.setRunning(true);

      // The code treats the run as finished only when run returns, so run is called off the bridge
      // thread. This lets the module lock be released and later calls such as sendGTPCommand and
      // stop proceed.
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            runnerEntry.getRunner().run(new DataCallback() {
              @Override
              public void onReady() {
                // A ready event carries only the id and type fields that sendEvent adds.
                WritableMap response = new WritableNativeMap();
                sendEvent(runnerId, "ready", response);
              }

              @Override
              public void callback(byte[] data) {
                // Null data marks the end of standard output and is reported as stdout-closed,
                // with no data field.
                if (data == null) {
                  sendEvent(runnerId, "stdout-closed", null);
                  return;
                }

                WritableMap response = new WritableNativeMap();
                // The bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                response.putString("data", new String(data));
                sendEvent(runnerId, "stdout-response-received", response);
              }

              @Override
              public void stderrCallback(byte[] data) {
                // Unlike stdout, null stderr data is dropped without sending any event.
                if (data == null) {
                  return;
                }

                WritableMap response = new WritableNativeMap();
                response.putString("data", new String(data));
                sendEvent(runnerId, "stderr-response-received", response);
              }
            });

            // A normal return sends a closed event with no error field, while an exception sends
            // closed with error set, so JS tells the two apart by that field alone.
            sendEvent(runnerId, "closed", null);

          } catch (Exception e) {
            WritableMap response = new WritableNativeMap();
            response.putString("error", e.getLocalizedMessage());
            sendEvent(runnerId, "closed", response);
          } finally {
            // Clearing the flag lets the same runner be run again and makes stop skip runner.stop
            // from then on.
            runnerEntry.setRunning(false);
          }
        }
      }).start();

      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed run katago.", e, promise);
    }
  }

  @ReactMethod
  public synchronized void sendGTPCommand(String runnerId, String command, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      katagoRunnerEntry.getRunner().sendGTPCommand(command);
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed send command.", e, promise);
    }
  }

  @ReactMethod
  public synchronized void isRunning(String runnerId, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      promise.resolve(katagoRunnerEntry.getRunning());
    } catch (Exception e) {
      handleError("failed send command.", e, promise);
    }
  }

  @ReactMethod
  public synchronized void setKataWeight(String runnerId, String kataWeight, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      katagoRunnerEntry.getRunner().setKataWeight(kataWeight);
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set kata weight.", e, promise);
    }
  }

  @ReactMethod
  public synchronized void setKataConfig(String runnerId, String kataConfig, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      katagoRunnerEntry.getRunner().setKataConfig(kataConfig);

      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set kata config.", e, promise);
    }
  }

  @ReactMethod
  public synchronized void setKataOverrideConfig(String runnerId, String kataOverrideConfig, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      katagoRunnerEntry.getRunner().setKataOverrideConfig(kataOverrideConfig);

      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set kata config.", e, promise);
    }
  }

  @ReactMethod
  public synchronized void setSubCommands(String runnerId, String subCommand, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      katagoRunnerEntry.getRunner().setSubCommands(subCommand);

      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set kata config.", e, promise);
    }
  }


  @ReactMethod
  public synchronized void setKataLocalConfig(String runnerId, String kataLocalConfig, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      katagoRunnerEntry.getRunner().setKataLocalConfig(kataLocalConfig);
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set kata local config.", e, promise);
    }
  }

  @ReactMethod
  public synchronized void setKataName(String runnerId, String kataName, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      katagoRunnerEntry.getRunner().setKataName(kataName);
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set kata name.", e, promise);
    }
  }

  @ReactMethod
  public synchronized void disableCompress(String runnerId, Boolean disable, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      katagoRunnerEntry.getRunner().disableCompress(disable);
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to disable compress.", e, promise);
    }
  }

  @ReactMethod
  public synchronized void setRefreshInterval(String runnerId, Double refreshInterval, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      katagoRunnerEntry.getRunner().setRefreshInterval(refreshInterval.longValue());
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set refresh interval.", e, promise);
    }
  }
  @ReactMethod
  public synchronized void setTransmitMoveNum(String runnerId, Double moveNum, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      katagoRunnerEntry.getRunner().setTransmitMoveNum(moveNum.longValue());
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set transmit move num.", e, promise);
    }
  }



  @ReactMethod
  public synchronized void setUseRawData(String runnerId, Boolean useRawData, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      katagoRunnerEntry.getRunner().setUseRawData(useRawData);
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to set use raw data.", e, promise);
    }
  }

  @ReactMethod
  public synchronized void stop(String runnerId, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        throw new Exception("runner not found");
      }

      if(katagoRunnerEntry.getRunning() == true){
        katagoRunnerEntry.getRunner().stop();
      }
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to stop katago.", e, promise);
    }
  }

  @ReactMethod
  public synchronized void destroy(String runnerId, Promise promise) {
    try {
      KatagoRunnerEntry katagoRunnerEntry = getKatagoRunnerEntry(runnerId);
      if (katagoRunnerEntry == null) {
        promise.resolve(null);
        return;
      }

      if(katagoRunnerEntry.getRunning() == true){
        katagoRunnerEntry.getRunner().stop();
      }

      // The entry is dropped only after any running engine has been asked to stop, and the id then
      // answers runner not found.
      runners.remove(runnerId);
      promise.resolve(null);
    } catch (Exception e) {
      handleError("failed to stop katago.", e, promise);
    }
  }

  /**
   * Every runner event goes out under one event name, KatagoRunner, with id and type added to the
   * payload, e.g. {data, id: "3", type: "stdout-response-received"}. A null payload is first
   * replaced by an empty map so those two fields can always be added.
   */
  private void sendEvent(String id, String msgType, WritableMap params) {
    if (params == null) {
      params = new WritableNativeMap();
    }
    params.putString("id", id);
    params.putString("type", msgType);

    emitEvent("KatagoRunner", params);
  }

  private void emitEvent(String eventName, WritableMap params) {
    // Emits through RCTDeviceEventEmitter, so JS listens for KatagoRunner on the device event
    // emitter. This method is called from the worker thread started in runKatagoRunner.
    super.getReactApplicationContext()
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }

  /**
   * Returns null for an unknown id, and the callers turn that null into a rejection.
   */
  private Client getClient(String clientId) {
    return clients.get(clientId);
  }

  private KatagoRunnerEntry getKatagoRunnerEntry(String runnerId) {
    return runners.get(runnerId);
  }

  private void logError(String message, Throwable e) {
    Log.e(TAG, message, e);
  }

  private void logError(String message) {
    Log.e(TAG, message);
  }

  private void logError(String message, String code, String e) {
    Log.e(TAG, message + ", code: " + code + ", error: " + e);
  }

  /**
   * The stack trace goes to logcat under the context message, while the promise is rejected with
   * the throwable itself, so JS sees the exception's own message rather than this one.
   */
  private void handleError(String message, Throwable e, Promise promise) {
    logError(message, e);
    promise.reject(e);
  }

  /**
   * Wraps the message in a java.lang.Error so the same text serves as both the log line and the
   * rejection message.
   */
  private void handleError(String message, Promise promise) {
    handleError(message, new Error(message), promise);
  }

  /**
   * Rejects with an explicit code and message and no throwable.
   */
  private void handleError(String message, String code, String e, Promise promise) {
    logError(message, code, e);
    promise.reject(code, e, (Throwable) null);
  }
}

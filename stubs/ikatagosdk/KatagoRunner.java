// Replacement for the ikatagosdk library, which no registry here serves. In place of the remote engine
// server it runs the engine on this machine; the settings that only that server would use (engine and
// GPU type, token, force node, weight, configs, compression, refresh interval, move count, raw data)
// are kept without effect.
package ikatagosdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class KatagoRunner {
  private final String extraArgs;
  private String kataName;
  private String subCommands;
  private String kataWeight;
  private String kataConfig;
  private String kataOverrideConfig;
  private String kataLocalConfig;
  private boolean disableCompress;
  private long refreshInterval;
  private long transmitMoveNum;
  private boolean useRawData;
  private Process engine;

  KatagoRunner(String extraArgs) {
    this.extraArgs = extraArgs;
  }

  /**
   * Starts the engine (the kata name, then the sub-commands and the client's extra args split on
   * spaces), streams its output to the callback and returns when it exits.
   */
  public void run(DataCallback callback) throws Exception {
    List<String> command = new ArrayList<>();
    command.add(kataName);
    for (String args : Arrays.asList(subCommands, extraArgs)) {
      if (args != null) {
        for (String arg : args.split(" ")) {
          if (!arg.isEmpty()) {
            command.add(arg);
          }
        }
      }
    }
    Process process = new ProcessBuilder(command).start();
    synchronized (this) {
      engine = process;
    }
    try {
      callback.onReady();
      Thread stderr = new Thread(() -> forward(process.getErrorStream(), callback::stderrCallback));
      stderr.start();
      forward(process.getInputStream(), callback::callback);
      stderr.join();
      process.waitFor();
    } finally {
      synchronized (this) {
        engine = null;
      }
    }
  }

  private static void forward(InputStream stream, Consumer<byte[]> sink) {
    byte[] buffer = new byte[4096];
    try {
      for (int n; (n = stream.read(buffer)) > 0; ) {
        sink.accept(Arrays.copyOf(buffer, n));
      }
    } catch (IOException e) {
      // The stream ended with the engine.
    }
    sink.accept(null);
  }

  public synchronized void sendGTPCommand(String command) throws Exception {
    if (engine == null) {
      throw new Exception("engine is not running");
    }
    OutputStream stdin = engine.getOutputStream();
    stdin.write((command + "\n").getBytes(StandardCharsets.UTF_8));
    stdin.flush();
  }

  public synchronized void stop() {
    if (engine != null) {
      engine.destroy();
    }
  }

  public void setKataName(String kataName) {
    this.kataName = kataName;
  }

  public void setSubCommands(String subCommands) {
    this.subCommands = subCommands;
  }

  public void setKataWeight(String kataWeight) {
    this.kataWeight = kataWeight;
  }

  public void setKataConfig(String kataConfig) {
    this.kataConfig = kataConfig;
  }

  public void setKataOverrideConfig(String kataOverrideConfig) {
    this.kataOverrideConfig = kataOverrideConfig;
  }

  public void setKataLocalConfig(String kataLocalConfig) {
    this.kataLocalConfig = kataLocalConfig;
  }

  public void disableCompress(boolean disable) {
    this.disableCompress = disable;
  }

  public void setRefreshInterval(long refreshInterval) {
    this.refreshInterval = refreshInterval;
  }

  public void setTransmitMoveNum(long transmitMoveNum) {
    this.transmitMoveNum = transmitMoveNum;
  }

  public void setUseRawData(boolean useRawData) {
    this.useRawData = useRawData;
  }
}

// Replacement for the ikatagosdk library, which no registry here serves. In place of the remote engine
// server it runs the engine on this machine; the settings that only that server would use (engine and
// GPU type, token, force node, weight, configs, compression, refresh interval, move count, raw data)
// are kept without effect.
package ikatagosdk;

public interface DataCallback {
  void onReady();

  /** A chunk of the engine's stdout, or null at its end. */
  void callback(byte[] data);

  /** A chunk of the engine's stderr, or null at its end. */
  void stderrCallback(byte[] data);
}

// Replacement for the ikatagosdk library, which no registry here serves. In place of the remote engine
// server it runs the engine on this machine; the settings that only that server would use (engine and
// GPU type, token, force node, weight, configs, compression, refresh interval, move count, raw data)
// are kept without effect.
package ikatagosdk;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Client {
  private final String requestUrlWithCwb;
  private final String requestUrlWithoutCwb;
  private final String queryUrl;
  private final String website;
  private String engineType;
  private String gpuType;
  private String token;
  private String extraArgs;
  private String forceNode;

  public Client(String requestUrlWithCwb, String requestUrlWithoutCwb, String queryUrl, String website) {
    this.requestUrlWithCwb = requestUrlWithCwb;
    this.requestUrlWithoutCwb = requestUrlWithoutCwb;
    this.queryUrl = queryUrl;
    this.website = website;
  }

  /** GETs the query URL and returns the body; a status that is not 2xx throws. */
  public String queryServer() throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(queryUrl).openConnection();
    try {
      int status = connection.getResponseCode();
      if (status / 100 != 2) {
        throw new Exception("server answered " + status);
      }
      try (InputStream body = connection.getInputStream()) {
        return new String(body.readAllBytes(), StandardCharsets.UTF_8);
      }
    } finally {
      connection.disconnect();
    }
  }

  public void setEngineType(String engineType) {
    this.engineType = engineType;
  }

  public void setGpuType(String gpuType) {
    this.gpuType = gpuType;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setExtraArgs(String extraArgs) {
    this.extraArgs = extraArgs;
  }

  public void setForceNode(String forceNode) {
    this.forceNode = forceNode;
  }

  public KatagoRunner createKatagoRunner() {
    return new KatagoRunner(extraArgs);
  }
}

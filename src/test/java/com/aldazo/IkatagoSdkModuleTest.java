/*
 * Drives IkatagoSdkModule the way JavaScript would. JavaScriptSide launches the app under
 * Robolectric, turns each bridge call's promise into a return value or a thrown exception, and
 * queues the events the module emits. The tests expect clients and runners to get string ids
 * numbered from "1", and unknown ids to be rejected. They also check a runner's engine lifecycle
 * (ready, output on both streams, stdout-closed, closed, and the running flag) across run, stop
 * and destroy, using local commands such as echo and tee as engines.
 */
package com.aldazo;

import static com.calvovik.zhizigo.JavaScriptSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calvovik.zhizigo.JavaScriptSide;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Robolectric is needed because JavaScriptSide builds and starts MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class IkatagoSdkModuleTest {
  private JavaScriptSide js;
  private IkatagoSdkModule sdk;

  /**
   * A new side, and with it a new module, for every test, so ids start fresh; the runner id "1" in
   * settingsMakeTheEngineCommand relies on this.
   */
  @Before
  public void launch() {
    js = new JavaScriptSide();
    sdk = js.context.getNativeModule(IkatagoSdkModule.class);
  }

  @Test
  public void clientsAreNumberedAndQueryTheirServer() throws Throwable {
    // Port 0 lets the system pick a free port on loopback; the chosen port is read back when the
    // URL is built.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Every request to /query gets the same JSON body, with its length sent up front so the client
    // reads it whole.
    server.createContext("/query", exchange -> {
      byte[] body = "{\"nodes\":2}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      String queryUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/query";
      assertEquals("1", call(p -> sdk.createIkatagoClient("", "", queryUrl, "", p)));
      assertEquals("2", call(p -> sdk.createIkatagoClient("", "", queryUrl, "", p)));

      // The query goes through client 2; id "3" was never made, so that query must reject with
      // "client not found".
      assertEquals("{\"nodes\":2}", call(p -> sdk.queryServer("2", p)));
      assertEquals("client not found",
          assertThrows(Exception.class, () -> call(p -> sdk.queryServer("3", p))).getMessage());
    } finally {
      // Stopped in finally so the server does not outlive a failed assertion.
      server.stop(0);
    }
  }

  @Test
  public void settingsMakeTheEngineCommand() throws Throwable {
    String client = (String) call(p -> sdk.createIkatagoClient("", "", "", "", p));
    // Extra args are set on the client before the runner is made; the expected "hello world\n"
    // shows they follow the runner's sub-commands on the engine command line.
    call(p -> sdk.setClientExtraArgs(client, "world", p));
    String runner = (String) call(p -> sdk.createKatagoRunner(client, p));
    assertEquals("1", runner);
    // An engine that can't start closes with an error and leaves the runner free to run again.
    call(p -> sdk.setKataName(runner, "/nonexistent/engine", p));
    call(p -> sdk.runKatagoRunner(runner, p));
    ReadableMap closed = js.next();
    assertEquals("closed", closed.getString("type"));
    assertNotNull(closed.getString("error"));
    // The flag is cleared only after "closed" is sent, so the test waits before the next run,
    // which would otherwise be refused as already running.
    awaitIdle(runner);

    call(p -> sdk.setKataName(runner, "echo", p));
    call(p -> sdk.setSubCommands(runner, "hello", p));
    call(p -> sdk.runKatagoRunner(runner, p));
    assertEquals("hello world\n", outputUntilClosed(runner));

    // Runner "2" was never created.
    assertEquals("runner not found",
        assertThrows(Exception.class, () -> call(p -> sdk.setKataName("2", "echo", p))).getMessage());
  }

  @Test
  public void engineAnswersCommandsUntilStoppedOrDestroyed() throws Throwable {
    String client = (String) call(p -> sdk.createIkatagoClient("", "", "", "", p));
    String runner = (String) call(p -> sdk.createKatagoRunner(client, p));
    // tee answers each command on stdout and on stderr.
    call(p -> sdk.setKataName(runner, "tee", p));
    call(p -> sdk.setSubCommands(runner, "/dev/stderr", p));
    assertEquals(false, call(p -> sdk.isRunning(runner, p)));

    // A second run as soon as the first resolves is refused, before the engine is even ready.
    assertEquals("katao is already running.", assertThrows(Exception.class,
        () -> call(again -> sdk.runKatagoRunner(runner, new Promise() {
          // Resolving the first run starts the second with the outer promise, so call returns or
          // throws whatever the second run gives; the first run's value is dropped.
          public void resolve(Object value) { sdk.runKatagoRunner(runner, again); }
          public void reject(Throwable e) { again.reject(e); }
          public void reject(String code, String message, Throwable e) { again.reject(e); }
        }))).getMessage());
    assertEvent(runner, "ready");
    assertEquals(true, call(p -> sdk.isRunning(runner, p)));

    call(p -> sdk.sendGTPCommand(runner, "genmove b", p));
    // The two streams' events can arrive in either order, so only the set of event types is
    // compared.
    ReadableMap first = js.next();
    ReadableMap second = js.next();
    assertEquals("genmove b\n", first.getString("data"));
    assertEquals("genmove b\n", second.getString("data"));
    assertEquals(new HashSet<>(Arrays.asList("stdout-response-received", "stderr-response-received")),
        new HashSet<>(Arrays.asList(first.getString("type"), second.getString("type"))));

    call(p -> sdk.stop(runner, p));
    // Killing the engine must still end with "closed" carrying no error, and with no more stdout.
    assertEquals("", outputUntilClosed(runner));
    // Waits for the flag to clear before running again, for the same reason as after the failed
    // start.
    awaitIdle(runner);

    call(p -> sdk.runKatagoRunner(runner, p));
    assertEvent(runner, "ready");
    call(p -> sdk.destroy(runner, p));
    assertEquals("", outputUntilClosed(runner));
    // Destroy removes the runner, so later calls reject; a second destroy still resolves, with
    // null.
    assertEquals("runner not found",
        assertThrows(Exception.class, () -> call(p -> sdk.isRunning(runner, p))).getMessage());
    assertNull(call(p -> sdk.destroy(runner, p)));
  }

  private void assertEvent(String runner, String type) throws InterruptedException {
    // If no event arrives within ten seconds, next gives null and the getString call fails the
    // test.
    ReadableMap event = js.next();
    assertEquals(runner, event.getString("id"));
    assertEquals(type, event.getString("type"));
  }

  /** The stdout that arrives until "stdout-closed", then "closed", which must carry no error. */
  private String outputUntilClosed(String runner) throws InterruptedException {
    StringBuilder stdout = new StringBuilder();
    boolean stdoutClosed = false;
    // Other events, such as stderr chunks, are skipped. If events stop, next gives null and the
    // loop ends in a NullPointerException rather than waiting forever.
    for (ReadableMap event = js.next(); ; event = js.next()) {
      assertEquals(runner, event.getString("id"));
      String type = event.getString("type");
      if (type.equals("stdout-response-received")) {
        stdout.append(event.getString("data"));
      } else if (type.equals("stdout-closed")) {
        stdoutClosed = true;
      } else if (type.equals("closed")) {
        assertTrue(stdoutClosed);
        assertNull(event.getString("error"));
        return stdout.toString();
      }
    }
  }

  /** The run thread clears its flag just after it sends "closed". */
  private void awaitIdle(String runner) throws Throwable {
    // Polls at most 100 times, 20 ms apart (about two seconds), then requires the flag to be
    // false.
    for (int i = 0; i < 100 && (Boolean) call(p -> sdk.isRunning(runner, p)); i++) {
      Thread.sleep(20);
    }
    assertEquals(false, call(p -> sdk.isRunning(runner, p)));
  }
}

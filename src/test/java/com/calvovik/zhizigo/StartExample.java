package com.calvovik.zhizigo;

import static com.calvovik.zhizigo.JavaScriptSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.aldazo.IkatagoSdkModule;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, left out of the plain test run: launches the app, prints what its screen shows, then
 * plays the JavaScript side, running the engine given as -Dengine, sending it the GTP commands
 * given as -Dgtp (separated by commas) and printing every "KatagoRunner" event, then stopping it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  private JavaScriptSide js;

  @Test
  public void start() throws Throwable {
    js = new JavaScriptSide();
    System.out.println("screen: " + js.screen());

    IkatagoSdkModule sdk = js.context.getNativeModule(IkatagoSdkModule.class);
    String[] engine = System.getProperty("engine", "/usr/games/gnugo --mode gtp").split(" ", 2);
    String client = (String) call(p -> sdk.createIkatagoClient("", "", "", "", p));
    String runner = (String) call(p -> sdk.createKatagoRunner(client, p));
    call(p -> sdk.setKataName(runner, engine[0], p));
    call(p -> sdk.setSubCommands(runner, engine.length > 1 ? engine[1] : null, p));
    call(p -> sdk.runKatagoRunner(runner, p));
    assertEquals("ready", next().getString("type"));

    for (String command : System.getProperty("gtp", "genmove b").split(",")) {
      call(p -> sdk.sendGTPCommand(runner, command, p));
      // A GTP answer ends with an empty line.
      StringBuilder answer = new StringBuilder();
      while (!answer.toString().endsWith("\n\n")) {
        ReadableMap event = next();
        if ("stdout-response-received".equals(event.getString("type"))) {
          answer.append(event.getString("data"));
        }
      }
      System.out.println(command + " -> " + answer.toString().trim());
    }

    call(p -> sdk.stop(runner, p));
    while (!"closed".equals(next().getString("type"))) {
    }
  }

  private ReadableMap next() throws InterruptedException {
    ReadableMap event = js.next();
    assertNotNull("the engine sent nothing", event);
    System.out.println("KatagoRunner " + event);
    return event;
  }
}

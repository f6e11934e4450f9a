package com.aldazo;

import ikatagosdk.KatagoRunner;

/**
 * A runner under its id. The run call sets the running flag and its thread clears it; bridge calls
 * read it.
 */
public class KatagoRunnerEntry {
  private final String id;
  private final KatagoRunner runner;
  private volatile boolean running = false;

  public KatagoRunnerEntry(String id, KatagoRunner runner) {
    this.id = id;
    this.runner = runner;
  }

  public KatagoRunner getRunner() {
    return runner;
  }

  public boolean getRunning() {
    return running;
  }

  public void setRunning(boolean running) {
    this.running = running;
  }
}

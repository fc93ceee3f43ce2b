/*
 * Calls a callback on a background thread in a loop, sleeping 1000/60 = 16 ms (integer division)
 * before each call. It stops when stopRendering clears the volatile running flag and waits for the
 * thread to finish.
 */
package com.brararen.deeme.post.create.utils;

public class PostRenderThread implements Runnable {
  private static final String TAG = PostRenderThread.class.getSimpleName();
  private final Runnable callback;

  private volatile boolean running;
  private Thread thread;

  public PostRenderThread(Runnable callback) {
    this.callback = callback;
  }

  public void stopRendering() {
    running = false;
    try {
      // Blocks the caller until the loop sees the cleared flag, which can take up to one sleep
      // plus one callback.
      thread.join();
    } catch (InterruptedException ignored) {}
  }

  public void startRendering() {
    // A start while already running is ignored, so only one loop thread exists at a time.
    if (!running) {
      running = true;
      thread = new Thread(this);
      thread.start();
    }
  }

  @Override
  public void run() {
    while (running) {
      try {
        Thread.sleep(1000 / 60);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      callback.run();
    }
  }
}

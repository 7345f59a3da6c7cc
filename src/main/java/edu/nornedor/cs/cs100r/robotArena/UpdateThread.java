package edu.nornedor.cs.cs100r.robotArena;

/**
 * UpdateThread is a thread that independently updates all objects
 * over time.  Moving from one timestep to the next (update) is
 * a synchronous action: the thread will pause between 'update' calls
 * so that the movement of objects won't be too fast.
 */
public class UpdateThread extends Thread {

  MainEventHandler _evtHandler;

  public UpdateThread(MainEventHandler evtHandler) {
    super();
    _evtHandler = evtHandler;
  }

  @Override
  public void run() {
    // How long should we wait between frames?
    int sleep_time = 30;

    // The first update sees 100 ms of elapsed time.
    long lastUpdate = System.currentTimeMillis() - 100;

    // The loop never ends. The thread is not a daemon, so the process ends only through
    // System.exit.
    for (;;) {
      long now = System.currentTimeMillis();

      // Update all our objects.
      _evtHandler.update((now - lastUpdate) / 1000.0f);
      lastUpdate = now;

    	  // Automatic swapping is off, so each frame is shown by the explicit swap.
    	  _evtHandler._canvas.display();
    	  _evtHandler._canvas.swapBuffers();

      // Pause before the next frame.
      try {
        // lastUpdate equals now here, so this always sleeps 30 ms. The real frame period is 30 ms
        // plus the update and draw time, and delta measures that period.
        Thread.sleep(lastUpdate + sleep_time - now);
      }
      catch (InterruptedException e) {
      }
    }
  }
}

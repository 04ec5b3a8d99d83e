/*
 * Vibrates the device for 500 ms on a thread registered as the owner's worker, then clears that
 * worker slot.
 */
package src;

import javax.microedition.lcdui.Display;

public final class SettingsScreen implements Runnable {
  public SettingsScreen(main app) {
    owner = app;
    main.setWorker(app, new Thread(this));
    main.getWorker(app).start();
  }

  public final void run() {
    Display.getDisplay(main.instance).vibrate(500);
    main.setWorker(owner, null);
  }

  private final main owner;
}

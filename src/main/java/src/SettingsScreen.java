package src;

import javax.microedition.lcdui.Display;

public final class SettingsScreen implements Runnable {
  public SettingsScreen(main m) {
    owner = m;
    main.setWorker(m, new Thread(this));
    main.getWorker(m).start();
  }

  public final void run() {
    Display.getDisplay(main.instance).vibrate(500);
    main.setWorker(owner, null);
  }

  private final main owner;
}

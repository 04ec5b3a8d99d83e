/*
 * Lets the user pick the automatic mail refresh interval from five fixed choices. activate reloads
 * the saved flags and moves the selection to the row that matches intervalMinutes. onKey maps the
 * chosen row back to 1, 5, 15, 30 or 60 minutes, saves with setFlags and returns to the settings
 * panel.
 */
package src;

final class RefreshIntervalForm extends FormItem {

  private final MailScreen controller;

  RefreshIntervalForm(MailScreen controller, int x, int y, int width, int height) {
    // The box is always 138 by 100 px, whatever width and height are passed.
    super(controller, x, y, 138, 100);
    this.controller = controller;
    super.scrolling = true;
    super.itemIcons = new Command2[]{MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1(), MailScreen.getStatusIcon1()};
    super.itemIds = new int[]{173, 174, 175, 176, 177};
  }

  public final void onKey(int key) {
    super.onKey(key);
    // Back and the right soft key leave without saving.
    if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
      this.controller.settingsPanel.activate();
    }

    if (key == MailScreen.leftSoftKey() || key == MailScreen.fireKey()) {
      switch (super.selected) {
        case 0:
          this.controller.intervalMinutes = 1;
          break;
        case 1:
          this.controller.intervalMinutes = 5;
          break;
        case 2:
          this.controller.intervalMinutes = 15;
          break;
        case 3:
          this.controller.intervalMinutes = 30;
          break;
        case 4:
          this.controller.intervalMinutes = 60;
      }

      this.controller.setFlags();
      this.controller.settingsPanel.activate();
    }

  }

  public final void activate() {
    this.controller.loadFlags();
    // A stored value other than the five choices leaves selected unchanged.
    switch (this.controller.intervalMinutes) {
      case 1:
        super.selected = 0;
        break;
      case 5:
        super.selected = 1;
        break;
      case 15:
        super.selected = 2;
        break;
      case 30:
        super.selected = 3;
        break;
      case 60:
        super.selected = 4;
    }

    super.activate();
  }
}

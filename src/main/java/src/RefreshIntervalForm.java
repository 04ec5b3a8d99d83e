package src;

final class RefreshIntervalForm extends FormItem {

  private final MailScreen controller;

  RefreshIntervalForm(MailScreen controller, int x, int y, int width, int height) {
    super(controller, x, y, 138, 100);
    this.controller = controller;
    super.wrapAround = true;
    super.commands = new Command2[]{MailScreen.createCommand(), MailScreen.createCommand(), MailScreen.createCommand(), MailScreen.createCommand(), MailScreen.createCommand()};
    super.labelIds = new int[]{173, 174, 175, 176, 177};
  }

  public final void onKey(int key) {
    super.onKey(key);
    if (key == MailScreen.getMenuKey() || key == MailScreen.getHomeKey()) {
      this.controller.scrollView.activate();
    }

    if (key == MailScreen.getBackKey() || key == MailScreen.getSelectKey()) {
      switch (super.selected) {
        case 0:
          ((AppCanvas) this.controller).refreshMinutes = 1;
          break;
        case 1:
          ((AppCanvas) this.controller).refreshMinutes = 5;
          break;
        case 2:
          ((AppCanvas) this.controller).refreshMinutes = 15;
          break;
        case 3:
          ((AppCanvas) this.controller).refreshMinutes = 30;
          break;
        case 4:
          ((AppCanvas) this.controller).refreshMinutes = 60;
      }

      this.controller.applySettings();
      this.controller.scrollView.activate();
    }

  }

  public final void activate() {
    this.controller.loadSettings();
    switch (((AppCanvas) this.controller).refreshMinutes) {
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

package src;

final class AttachView extends FormItem {

    private final MailScreen owner;

    /**
     * The size arguments k and l are ignored, and the menu is always 128×80.
     */
    AttachView(MailScreen controller, int i, int j, int k, int l)
    {
        super(controller, i, j, 128, 80);
        owner = controller;
        leftMargin = 3;
        textX = 48;
        // Screens smaller than sizeWide use icon offset 4 and text offset 30.
        if(AppCanvas.screenSize < AppCanvas.sizeWide)
        {
            leftMargin = 4;
            textX = 30;
        }
        // Icons and ids are parallel arrays. onKey switches on position, so the order
        // decides what cases 3–5 mean.
        Command2 acommand[] = {
            MailScreen.getNavIcon2(), MailScreen.getBackgroundIcon(), MailScreen.getMoreIcon()
        };
        int ai[] = {
            26, 23, 21
        };
        // File API without snapshots gives 5 items. Snapshots without file API gives 4. Both give 6.
        // Neither keeps 3.
        if(MailScreen.getMidlet(controller).fileApiAvailable && !MailScreen.getMidlet(controller).snapshotEnabled)
        {
            acommand = new Command2[5];
            ai = new int[5];
            acommand[0] = MailScreen.getNavIcon2();
            acommand[1] = MailScreen.getBackgroundIcon();
            acommand[2] = MailScreen.getMoreIcon();
            acommand[3] = MailScreen.getEmptyIcon();
            acommand[4] = MailScreen.getEmptyIcon();
            ai[0] = 26;
            ai[1] = 23;
            ai[2] = 21;
            ai[3] = 32;
            ai[4] = 193;
        }
        if(!MailScreen.getMidlet(controller).fileApiAvailable && MailScreen.getMidlet(controller).snapshotEnabled)
        {
            acommand = new Command2[4];
            ai = new int[4];
            acommand[0] = MailScreen.getNavIcon2();
            acommand[1] = MailScreen.getBackgroundIcon();
            acommand[2] = MailScreen.getMoreIcon();
            acommand[3] = MailScreen.getEmptyIcon();
            ai[0] = 26;
            ai[1] = 23;
            ai[2] = 21;
            ai[3] = 189;
        }
        if(MailScreen.getMidlet(controller).fileApiAvailable && MailScreen.getMidlet(controller).snapshotEnabled)
        {
            acommand = new Command2[6];
            ai = new int[6];
            acommand[0] = MailScreen.getNavIcon2();
            acommand[1] = MailScreen.getBackgroundIcon();
            acommand[2] = MailScreen.getMoreIcon();
            acommand[3] = MailScreen.getEmptyIcon();
            acommand[4] = MailScreen.getEmptyIcon();
            acommand[5] = MailScreen.getEmptyIcon();
            ai[0] = 26;
            ai[1] = 23;
            ai[2] = 21;
            ai[3] = 32;
            ai[4] = 193;
            ai[5] = 189;
        }
        valueIcons = acommand;
        itemIds = ai;
    }

    public final void onKey(int i)
    {
        super.onKey(i);
        if(i == MailScreen.backKey() || i == MailScreen.rightSoftKey())
        {
            activateParent();
            // Copies the edited text back into the text box when the menu closes.
            MailScreen.getMidlet(owner).textBox.setString(owner.editView.getText());
            MailScreen.setSoftKeys(owner, 0, 2);
        }
        if(i == MailScreen.fireKey() || i == MailScreen.leftSoftKey())
        {
            switch(selected)
            {                
                case 0:
                    // Reply fields are filled from the editor only when listPosition is 1.
                    if(owner.listPosition == 1)
                    {
                        owner.replyView.emailField.setText(owner.editView.title);
                        owner.replyView.messageField.setText(owner.editView.subtitle);
                    }
                    owner.replyView.setAuthorized(false);
                    return;

                case 1:
                    activateParent();
                    return;

                case 2:
                    owner.replyView.setAuthorized(true);
                    return;

                // Position 3 attaches a file when the file API is there. Otherwise, with snapshots, it
                // opens the camera.
                case 3:
                    if(MailScreen.getMidlet(owner).fileApiAvailable)
                    {
                        if(MailScreen.getMidlet(owner).fieldCount < 2)
                        {
                            owner.smsButton.activate();
                            return;
                        } else
                        {
                            owner.showAlert(MailScreen.getStrings()[84], MailScreen.getStrings()[85], "", 4);
                            activate();
                            MailScreen.getMidlet(owner).textBox.setString(owner.editView.getText());
                            return;
                        }
                    }
                    if(MailScreen.getMidlet(owner).snapshotEnabled)
                    {
                        MailScreen.getMidlet(owner).showMenu();
                        return;
                    }
                    break;
                    
                case 4:
                    owner.smsButton.clearSelection();
                    activate();
                    return;

                // Position 5 exists only when both flags are set.
                case 5:
                    if(MailScreen.getMidlet(owner).fileApiAvailable && MailScreen.getMidlet(owner).snapshotEnabled)
                    {
                        MailScreen.getMidlet(owner).showMenu();
                        return;
                    }
                    break;
                default:
                break;
            }                            
        }
    }
}

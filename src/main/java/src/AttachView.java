/*
 * Builds the menu shown from the message editor: three fixed entries, plus file and camera entries
 * when the midlet supports them. The constructor picks one of four fixed lists from
 * fileApiAvailable and snapshotEnabled and stores it in itemIcons and itemIds. onKey acts on the
 * selected position, not the id, so what cases 3 to 5 do depends on which list was built. Several
 * actions copy the editor text into the midlet's textBox or fill the compose form from the editor.
 */
package src;

final class AttachView extends FormItem {

    /**
     * The screen whose editor, compose form and file browser this menu reads and drives.
     */
    private final MailScreen owner;

    /**
     * The width and height arguments are ignored, and the menu is always 128×80.
     */
    AttachView(MailScreen controller, int x, int y, int width, int height)
    {
        super(controller, x, y, 128, 80);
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
        Command2 icons[] = {
            MailScreen.getSendIcon(), MailScreen.getBackgroundIcon(), MailScreen.getMoreIcon()
        };
        int ids[] = {
            26, 23, 21
        };
        // File API without snapshots gives 5 items. Snapshots without file API gives 4. Both give 6.
        // Neither keeps 3.
        if(MailScreen.getMidlet(controller).fileApiAvailable && !MailScreen.getMidlet(controller).snapshotEnabled)
        {
            icons = new Command2[5];
            ids = new int[5];
            icons[0] = MailScreen.getSendIcon();
            icons[1] = MailScreen.getBackgroundIcon();
            icons[2] = MailScreen.getMoreIcon();
            icons[3] = MailScreen.getEmptyIcon();
            icons[4] = MailScreen.getEmptyIcon();
            ids[0] = 26;
            ids[1] = 23;
            ids[2] = 21;
            ids[3] = 32;
            ids[4] = 193;
        }
        if(!MailScreen.getMidlet(controller).fileApiAvailable && MailScreen.getMidlet(controller).snapshotEnabled)
        {
            icons = new Command2[4];
            ids = new int[4];
            icons[0] = MailScreen.getSendIcon();
            icons[1] = MailScreen.getBackgroundIcon();
            icons[2] = MailScreen.getMoreIcon();
            icons[3] = MailScreen.getEmptyIcon();
            ids[0] = 26;
            ids[1] = 23;
            ids[2] = 21;
            ids[3] = 189;
        }
        if(MailScreen.getMidlet(controller).fileApiAvailable && MailScreen.getMidlet(controller).snapshotEnabled)
        {
            icons = new Command2[6];
            ids = new int[6];
            icons[0] = MailScreen.getSendIcon();
            icons[1] = MailScreen.getBackgroundIcon();
            icons[2] = MailScreen.getMoreIcon();
            icons[3] = MailScreen.getEmptyIcon();
            icons[4] = MailScreen.getEmptyIcon();
            icons[5] = MailScreen.getEmptyIcon();
            ids[0] = 26;
            ids[1] = 23;
            ids[2] = 21;
            ids[3] = 32;
            ids[4] = 193;
            ids[5] = 189;
        }
        itemIcons = icons;
        itemIds = ids;
    }

    public final void onKey(int key)
    {
        super.onKey(key);
        if(key == MailScreen.backKey() || key == MailScreen.rightSoftKey())
        {
            // After returning to the parent, the editor text is copied into the midlet's textBox
            // and the soft keys are set to 0 and 2.
            activateParent();
            MailScreen.getMidlet(owner).textBox.setString(owner.editView.getText());
            MailScreen.setSoftKeys(owner, 0, 2);
        }
        if(key == MailScreen.fireKey() || key == MailScreen.leftSoftKey())
        {
            switch(selected)
            {                
                case 0:
                    // When listPosition is 1, the editor's title and subtitle are copied into the
                    // email and topic fields before setAuthorized(false).
                    if(owner.listPosition == 1)
                    {
                        owner.composeForm.emailField.setText(owner.editView.title);
                        owner.composeForm.topicField.setText(owner.editView.subtitle);
                    }
                    owner.composeForm.setAuthorized(false);
                    return;

                case 1:
                    // The text is copied before returning to the parent, the reverse of the
                    // back-key order.
                    MailScreen.getMidlet(owner).textBox.setString(owner.editView.getText());
                    activateParent();
                    return;

                case 2:
                    owner.composeForm.setAuthorized(true);
                    return;

                // Position 3 attaches a file when the file API is there. Otherwise, with snapshots, it
                // opens the camera.
                case 3:
                    if(MailScreen.getMidlet(owner).fileApiAvailable)
                    {
                        // Up to two attachments are allowed. With attachmentCount at 2, an alert
                        // is shown, the menu is reactivated and the editor text is copied back
                        // instead of opening the browser.
                        if(MailScreen.getMidlet(owner).attachmentCount < 2)
                        {
                            owner.fileBrowser.activate();
                            return;
                        } else
                        {
                            owner.showAlert(MailScreen.getStrings()[84], MailScreen.getStrings()[85], "", 4);
                            activate();
                            MailScreen.getMidlet(owner).textBox.setString(owner.editView.getText());
                            return;
                        }
                    }
                    // Reached only when the file API is absent, so in the four-entry list position
                    // 3 is the camera.
                    if(MailScreen.getMidlet(owner).snapshotEnabled)
                    {
                        MailScreen.getMidlet(owner).showCamera();
                        return;
                    }
                    break;
                    
                case 4:
                    // Position 4 exists only in lists built with the file API. It clears the
                    // browser's selection and reopens this menu.
                    owner.fileBrowser.clearSelection();
                    activate();
                    return;

                case 5:
                    // Position 5 exists only in the six-entry list, and the same check guards the
                    // camera call.
                    if(MailScreen.getMidlet(owner).fileApiAvailable && MailScreen.getMidlet(owner).snapshotEnabled)
                    {
                        MailScreen.getMidlet(owner).showCamera();
                        return;
                    }
                    break;
                default:
                break;
            }                            
        }
    }
}

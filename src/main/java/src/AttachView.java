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
        columns = 3;
        cellSize = 48;
        // Screens smaller than sizeWide use 4 columns of 30.
        if(AppCanvas.screenSize < AppCanvas.sizeWide)
        {
            columns = 4;
            cellSize = 30;
        }
        // Commands and ids are parallel arrays. handleCommand switches on position, so the order
        // decides what cases 3–5 mean.
        Command2 acommand[] = {
            MailScreen.cmdSelect(), MailScreen.cmdSend(), MailScreen.cmdCancel()
        };
        int ai[] = {
            26, 23, 21
        };
        // Account with network gives 5 items. No account and no network gives 4. Both account and
        // noNetwork gives 6. No account with network keeps 3.
        if(MailScreen.stateOf(controller).hasAccount && !MailScreen.stateOf(controller).noNetwork)
        {
            acommand = new Command2[5];
            ai = new int[5];
            acommand[0] = MailScreen.cmdSelect();
            acommand[1] = MailScreen.cmdSend();
            acommand[2] = MailScreen.cmdCancel();
            acommand[3] = MailScreen.cmdDefault();
            acommand[4] = MailScreen.cmdDefault();
            ai[0] = 26;
            ai[1] = 23;
            ai[2] = 21;
            ai[3] = 32;
            ai[4] = 193;
        }
        if(!MailScreen.stateOf(controller).hasAccount && MailScreen.stateOf(controller).noNetwork)
        {
            acommand = new Command2[4];
            ai = new int[4];
            acommand[0] = MailScreen.cmdSelect();
            acommand[1] = MailScreen.cmdSend();
            acommand[2] = MailScreen.cmdCancel();
            acommand[3] = MailScreen.cmdDefault();
            ai[0] = 26;
            ai[1] = 23;
            ai[2] = 21;
            ai[3] = 189;
        }
        if(MailScreen.stateOf(controller).hasAccount && MailScreen.stateOf(controller).noNetwork)
        {
            acommand = new Command2[6];
            ai = new int[6];
            acommand[0] = MailScreen.cmdSelect();
            acommand[1] = MailScreen.cmdSend();
            acommand[2] = MailScreen.cmdCancel();
            acommand[3] = MailScreen.cmdDefault();
            acommand[4] = MailScreen.cmdDefault();
            acommand[5] = MailScreen.cmdDefault();
            ai[0] = 26;
            ai[1] = 23;
            ai[2] = 21;
            ai[3] = 32;
            ai[4] = 193;
            ai[5] = 189;
        }
        commands = acommand;
        commandIds = ai;
    }

    public final void handleCommand(int i)
    {
        super.handleCommand(i);
        if(i == MailScreen.keyOk() || i == MailScreen.keyAltOk())
        {
            dismiss();
            // Copies the edited text back into the text box when the menu closes.
            MailScreen.stateOf(owner).textBox.setString(owner.editView.getText());
            MailScreen.setFlags(owner, 0, 2);
        }
        if(i == MailScreen.keyLeftSoft() || i == MailScreen.keyRightSoft())
        {
            switch(selected)
            {                
                case 0:
                    // Reply fields are filled from the editor only when listPosition is 1.
                    if(owner.listPosition == 1)
                    {
                        owner.replyView.recipient.setText(owner.editView.address);
                        owner.replyView.body.setText(owner.editView.text);
                    }
                    owner.replyView.setActive(false);
                    return;

                case 1:
                    dismiss();
                    return;

                case 2:
                    owner.replyView.setActive(true);
                    return;

                // Position 3 acts on the account when there is one. Otherwise, with noNetwork, it
                // clears the account.
                case 3:
                    if(MailScreen.stateOf(owner).hasAccount)
                    {
                        if(MailScreen.stateOf(owner).accountCount < 2)
                        {
                            owner.smsButton.activate();
                            return;
                        } else
                        {
                            owner.showMessage(MailScreen.getLabels()[84], MailScreen.getLabels()[85], "", 4);
                            load();
                            MailScreen.stateOf(owner).textBox.setString(owner.editView.getText());
                            return;
                        }
                    }
                    if(MailScreen.stateOf(owner).noNetwork)
                    {
                        MailScreen.stateOf(owner).clearAccount();
                        return;
                    }
                    break;
                    
                case 4:
                    owner.smsButton.clear();
                    load();
                    return;

                // Position 5 exists only when both flags are set.
                case 5:
                    if(MailScreen.stateOf(owner).hasAccount && MailScreen.stateOf(owner).noNetwork)
                    {
                        MailScreen.stateOf(owner).clearAccount();
                        return;
                    }
                    break;
                default:
                break;
            }                            
        }
    }
}

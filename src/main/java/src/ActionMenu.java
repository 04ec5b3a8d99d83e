package src;

final class ActionMenu extends FormItem {

    private boolean hasAccount;
    private boolean noNetwork;
    private boolean nameEmpty;
    private boolean isRobot;
    private final MailScreen owner;

    /**
     * Width k is ignored. Both branches use a 3 px icon margin, and only the text x changes.
     */
    ActionMenu(MailScreen controller, int i, int j, int k, int l)
    {
        super(controller, i, j, 128, l);
        owner = controller;
        leftMargin = 3;
        textX = 48;
        if(AppCanvas.screenSize < AppCanvas.sizeWide)
        {
            leftMargin = 3;
            textX = 30;
        }
    }

    public final void activate()
    {
        try
        {
            // Parallel arrays. Removals shift entries left, and the last j entries are truncated
            // afterwards.
            Command2 acommand[] = {
                MailScreen.getNavIcon2(), MailScreen.getNavIcon3(), MailScreen.getNavIcon4(), MailScreen.getNavIcon4(), MailScreen.getNavIcon2(), MailScreen.getNavIcon5(), MailScreen.getEmptyIcon(), MailScreen.getNavIcon2()
            };
            int ai[] = {
                18, 19, 20, 129, 183, 184, 35, 153
            };
            // isRobot keeps its previous value when the address is null.
            hasAccount = owner.composeView.findNameByAddress(owner.messageView.getSender()) != null;
            noNetwork = owner.listView.attachmentCount == 0;
            nameEmpty = owner.messageView.getExtra().equals("");
            String s;
            if((s = owner.messageView.getSender()) != null)
                isRobot = s.startsWith("robot@");
            // Removes index 1, which is id 19.
            if(hasAccount)
            {
                for(int i = 1; i < ai.length - 1; i++)
                {
                    acommand[i] = acommand[i + 1];
                    ai[i] = ai[i + 1];
                }

            }
            int j = 0;
            if(hasAccount)
                j++;
            if(isRobot)
            {
                // Index 4 with j = 0, or 3 with j = 1. Either way this removes id 183.
                for(int k = 1 + (3 - j); k < ai.length - 1; k++)
                {
                    acommand[k] = acommand[k + 1];
                    ai[k] = ai[k + 1];
                }

            }
            if(isRobot)
                j++;
            if(noNetwork)
            {
                // Index 6, 5 or 4 for j = 0, 1 or 2. Each time this removes id 35.
                for(int l = 3 + (3 - j); l < ai.length - 1; l++)
                {
                    acommand[l] = acommand[l + 1];
                    ai[l] = ai[l + 1];
                }

            }
            if(noNetwork)
                j++;
            // No shift is needed here. Truncation drops the trailing copies of 153, so nameEmpty
            // removes id 153.
            if(nameEmpty)
                j++;
            Command2 acommand1[] = new Command2[acommand.length - j];
            int ai1[] = new int[ai.length - j];
            for(int i1 = 0; i1 < acommand1.length; i1++)
            {
                acommand1[i1] = acommand[i1];
                ai1[i1] = ai[i1];
            }

            valueIcons = acommand1;
            itemIds = ai1;
            super.activate();
        }
        catch(Exception _ex) { }
    }

    public final void onKey(int i)
    {
        try
        {
	    super.onKey(i);
            if(i == MailScreen.backKey() || i == MailScreen.rightSoftKey())
                activateParent();
            if(i == MailScreen.leftSoftKey() || i == MailScreen.fireKey())
                switch(itemIds[super.selected])
                {
                case 18:
                    owner.pendingAction = 2;
                    MailScreen.replyToMessage(owner);
                    break;

                case 19:
                    if(hasAccount)
                    {
                        owner.showAlert(MailScreen.getStrings()[206], MailScreen.getStrings()[207], "", 4);
                        break;
                    } else
                    {
                        owner.composeView.cursor = 0;
                        owner.settingsMenu.clearBackground();
                        owner.sendView.setValues(owner.messageView.getSubject(), owner.messageView.getSender(), 1);
                    }
                    break;

                case 20:
                    if(owner.showProgress(MailScreen.getStrings()[86], this, 1))
                    {
                        owner.deleteMessage(owner.messageView.getId(), owner.messageView.getPriority());
                        ((ItemListMenu)owner.messageView).items = null;
                        owner.inboxMenu.activate();
                    }
                    break;

                case 35:
                    owner.outboxMenu.activate();
                    break;

                case 129:
                    if(owner.showProgress(MailScreen.getStrings()[86], this, 1))
                    {
                        owner.finishDelete(0, owner.messageView.getId(), owner.messageView.getPriority());
                        ((ItemListMenu)owner.messageView).items = null;
                        owner.inboxMenu.activate();
                    }
                    break;

                case 153:
                {
                    if(nameEmpty)
                        break;
                    if(owner.showProgress(((MailItem)((ItemListMenu)owner.messageView).items.elementAt(((ItemListMenu)owner.messageView).cursor)).smsCost, this, 5))
                    {
                        StorageUtil.sendSms(owner.messageView.getExtra(), ((MailItem)((ItemListMenu)owner.messageView).items.elementAt(((ItemListMenu)owner.messageView).cursor)).smsText);
                    }
                    break;
                }
                case 183:
                    owner.pendingAction = 2;
                    MailScreen.forwardMessage(owner);
                    break;

                case 184:
                    owner.errorView.setActive(true);
                    break;
                }
        }
        catch(Exception _ex) { }
    }
}

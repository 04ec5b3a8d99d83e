/*
 * Builds and runs the action menu for the message currently selected in the inbox list. activate
 * starts from a fixed list of eight commands and drops the ones that do not apply to this message:
 * add-contact when the sender is already known, forwarding for robot@ senders, attachments when
 * there are none, and the SMS entry when no SMS number exists. It stores the trimmed parallel
 * arrays in itemIcons and itemIds and calls the base activate. onKey maps the selected position
 * back to a command id and acts on the owning MailScreen, so activate must run before onKey for
 * the ids to match what is on screen.
 */
package src;

final class ActionMenu extends FormItem {

    /**
     * These flags are set by activate from the current message and read again in onKey, so they
     * describe the message as it was when the menu opened.
     */
    private boolean contactFound;
    private boolean noAttachments;
    private boolean noSmsNumber;
    private boolean isRobot;
    /**
     * The screen that owns the inbox list, address book and message view that this menu reads and
     * changes.
     */
    private final MailScreen owner;

    /**
     * The width argument is ignored. Both branches use a 3 px icon margin, and only the text x
     * changes.
     */
    ActionMenu(MailScreen controller, int x, int y, int width, int height)
    {
        super(controller, x, y, 128, height);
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
            // Parallel arrays. Removals shift entries left, and the last removed entries are
            // truncated afterwards.
            Command2 icons[] = {
                MailScreen.getSendIcon(), MailScreen.getAddContactIcon(), MailScreen.getDeleteIcon(), MailScreen.getDeleteIcon(), MailScreen.getSendIcon(), MailScreen.getTextViewIcon(), MailScreen.getEmptyIcon(), MailScreen.getSendIcon()
            };
            int ids[] = {
                18, 19, 20, 129, 183, 184, 35, 153
            };
            // contactFound is true when the address book resolves the sender's address to a name,
            // and that hides the add-contact entry.
            contactFound = owner.addressBook.findNameByAddress(owner.inboxList.getSender()) != null;
            noAttachments = owner.messageView.attachmentCount == 0;
            noSmsNumber = owner.inboxList.getSmsNumber().equals("");
            String sender;
            if((sender = owner.inboxList.getSender()) != null)
                isRobot = sender.startsWith("robot@");
            // Removing index 1 (id 19) shifts every later entry one place left, and the last slot
            // keeps a copy of 153 until truncation.
            if(contactFound)
            {
                for(int i = 1; i < ids.length - 1; i++)
                {
                    icons[i] = icons[i + 1];
                    ids[i] = ids[i + 1];
                }

            }
            // removed counts the entries dropped so far. Each later start index subtracts it
            // because earlier removals have already moved the target left.
            int removed = 0;
            if(contactFound)
                removed++;
            if(isRobot)
            {
                // Index 4 with removed = 0, or 3 with removed = 1. Either way this removes id 183.
                for(int i = 1 + (3 - removed); i < ids.length - 1; i++)
                {
                    icons[i] = icons[i + 1];
                    ids[i] = ids[i + 1];
                }

            }
            if(isRobot)
                removed++;
            if(noAttachments)
            {
                // Index 6, 5 or 4 for removed = 0, 1 or 2. Each time this removes id 35.
                for(int i = 3 + (3 - removed); i < ids.length - 1; i++)
                {
                    icons[i] = icons[i + 1];
                    ids[i] = ids[i + 1];
                }

            }
            if(noAttachments)
                removed++;
            // No shift is needed here. Truncation drops the trailing copies of 153, so noSmsNumber
            // removes id 153.
            if(noSmsNumber)
                removed++;
            // Worked case: the contact is known, the sender is not a robot, there are no
            // attachments and an SMS number is present. The ids become
            // 18,20,129,183,184,35,153,153, then 18,20,129,183,184,153,153,153. removed is 2, so
            // the six entries kept are 18,20,129,183,184,153.
            Command2 shownIcons[] = new Command2[icons.length - removed];
            int shownIds[] = new int[ids.length - removed];
            for(int i = 0; i < shownIcons.length; i++)
            {
                shownIcons[i] = icons[i];
                shownIds[i] = ids[i];
            }

            itemIcons = shownIcons;
            itemIds = shownIds;
            super.activate();
        }
        catch(Exception e) { }
    }

    public final void onKey(int key)
    {
        try
        {
	    super.onKey(key);
            if(key == MailScreen.backKey() || key == MailScreen.rightSoftKey())
                activateParent();
            if(key == MailScreen.leftSoftKey() || key == MailScreen.fireKey())
                switch(itemIds[super.selected])
                {
                case 18:
                    // pendingAction is set to 2 before replying, and case 183 does the same before
                    // forwarding.
                    owner.pendingAction = 2;
                    MailScreen.replyToMessage(owner);
                    break;

                case 19:
                    if(contactFound)
                    {
                        owner.showAlert(MailScreen.getStrings()[206], MailScreen.getStrings()[207], "", 4);
                        break;
                    } else
                    {
                        // Resets the address book cursor and clears the row background, then fills
                        // the contact form with the sender's display name and address.
                        owner.addressBook.cursor = 0;
                        owner.addressBookRow.clearBackground();
                        owner.contactForm.setValues(owner.inboxList.getFromName(), owner.inboxList.getSender(), 1);
                    }
                    break;

                case 20:
                    // Both delete entries ask the same confirmation. Id 20 goes through
                    // deleteMessage and id 129 calls finishDelete with 0, each with the message id
                    // and its store id.
                    if(owner.confirm(MailScreen.getStrings()[86], this, 1))
                    {
                        owner.deleteMessage(owner.inboxList.getId(), owner.inboxList.getStoreId());
                        // The list's items are dropped before the inbox row is activated again.
                        owner.inboxList.items = null;
                        owner.inboxRow.activate();
                    }
                    break;

                case 35:
                    owner.attachmentsRow.activate();
                    break;

                case 129:
                    if(owner.confirm(MailScreen.getStrings()[86], this, 1))
                    {
                        owner.finishDelete(0, owner.inboxList.getId(), owner.inboxList.getStoreId());
                        owner.inboxList.items = null;
                        owner.inboxRow.activate();
                    }
                    break;

                case 153:
                {
                    if(noSmsNumber)
                        break;
                    // The confirmation shows the selected item's smsCost. Only on acceptance is
                    // its smsText sent to the list's SMS number.
                    if(owner.confirm(((MailItem)owner.inboxList.items.elementAt(owner.inboxList.cursor)).smsCost, this, 5))
                    {
                        StorageUtil.sendSms(owner.inboxList.getSmsNumber(), ((MailItem)owner.inboxList.items.elementAt(owner.inboxList.cursor)).smsText);
                    }
                    break;
                }
                case 183:
                    owner.pendingAction = 2;
                    MailScreen.forwardMessage(owner);
                    break;

                case 184:
                    owner.textViewMenu.setActive(true);
                    break;
                }
        }
        catch(Exception e) { }
    }
}

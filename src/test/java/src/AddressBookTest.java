package src;

import static org.junit.Assert.*;
import static src.Emulator.*;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import mailstub.Mailboxes;

public class AddressBookTest {
    private Emulator emu;

    @After
    public void tearDown() {
        emu.stop();
    }

    /**
     * Joins label and value so one string comparison checks a whole contact.
     */
    private String contact(Object item) {
        return ((TextItem) item).label + "|" + ((TextItem) item).value;
    }

    /** Main menu: check mail, mark the only message R, load it; the inbox shows it below the mailing row. */
    private void fetchOneMessage() throws Exception {
        emu.press(FIRE, FIRE, LEFT_SOFT);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two items because row 0 of the inbox is the mailing row.
                return emu.screen().listener instanceof MailListForm2 && emu.screen().inboxList.items != null
                        && emu.screen().inboxList.items.size() == 2;
            }
        });
    }

    @Test
    public void contactsAreAddedEditedDeletedAndKeptAcrossStarts() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        emu.press(DOWN, DOWN, DOWN, FIRE);
        AddressBookScreen book = emu.screen().addressBook;
        assertSame(book, emu.screen().listener);
        // row 0 "Новый контакт": name, e-mail, save, confirm
        emu.press(FIRE, FIRE);
        emu.type("Bob");
        emu.press(DOWN, FIRE);
        emu.type("bob@other.example");
        emu.press(LEFT_SOFT, FIRE);
        // The book starts with the new-contact row and a sample contact, so the first added
        // contact lands at index 2.
        assertEquals(3, book.items.size());
        assertEquals("Bob|bob@other.example", contact(book.items.elementAt(2)));
        // the same address again is refused with an alert
        emu.press(FIRE, UP, FIRE);
        emu.type("Bobby");
        emu.press(DOWN, FIRE);
        emu.type("bob@other.example");
        emu.press(LEFT_SOFT, FIRE, FIRE);
        // The duplicate address must not add a row.
        assertEquals(3, book.items.size());
        // Bob's popup: edit the name
        emu.press(DOWN, DOWN, FIRE);
        assertSame(emu.screen().contactView, emu.screen().listener);
        emu.press(DOWN, FIRE, UP, FIRE);
        emu.type("Robert");
        emu.press(LEFT_SOFT, FIRE);
        // the sample contact's popup: delete it
        emu.press(UP, FIRE, DOWN, FIRE);
        // Deleting the sample contact leaves the new-contact row and Bob.
        assertEquals(2, book.items.size());
        // leaving the book saves it; the next start reads it back
        emu.press(RIGHT_SOFT);
        // A second MailScreen plays the next start. loadItems reads the contacts back from the
        // store.
        MailScreen next = new MailScreen(main.instance);
        next.stop();
        next.addressBook.loadItems();
        assertEquals(2, next.addressBook.items.size());
        // Bob, renamed Robert, moves to index 1 once the sample contact is gone.
        assertEquals("Robert|bob@other.example", contact(next.addressBook.items.elementAt(1)));
    }

    @Test
    public void senderIsAddedFromItsMessageAndPickedAsRecipient() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        emu.server.putMail("anna@mailsvc.example", "bob@other.example", "Bob", "Hi", "Hello Anna");
        fetchOneMessage();
        // message menu on Bob's message: 17, 18, 183, 19 "Добавить адрес"
        emu.press(DOWN, LEFT_SOFT, DOWN, DOWN, DOWN, FIRE);
        assertEquals("bob@other.example", emu.screen().contactForm.emailField.getText());
        emu.press(LEFT_SOFT, FIRE);
        AddressBookScreen book = emu.screen().addressBook;
        assertSame(book, emu.screen().listener);
        assertEquals("Bob|bob@other.example", contact(book.items.elementAt(2)));
        // write to the sample contact, then pick Bob from the book in the e-mail field
        emu.press(DOWN, FIRE, FIRE);
        emu.type("Hello Bob");
        emu.press(FIRE);
        // Writing to the sample contact fills in its address.
        assertEquals("support@mailbox.example", emu.screen().composeForm.emailField.getText());
        // This walk picks Bob from the book into the e-mail field, then sends.
        emu.press(DOWN, DOWN, UP, DOWN, FIRE, LEFT_SOFT);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emu.server.mailboxes().sent().size() == 1;
            }
        });
        emu.press(FIRE);
        Mailboxes.Sent sent = emu.server.mailboxes().sent().get(0);
        assertEquals("bob@other.example", sent.to);
        assertEquals("Hello Bob", sent.text);
    }

    @Test
    public void aStoredContactIsKnownBeforeTheBookIsOpened() throws Exception {
        emu = new Emulator();
        // One contact takes 162 bytes: the name at offset 0 and the e-mail at offset 81, zero
        // padded.
        byte[] record = new byte[162];
        System.arraycopy("Bob".getBytes(), 0, record, 0, 3);
        System.arraycopy("bob@other.example".getBytes(), 0, record, 81, 17);
        StorageUtil.saveStore("wmail_addrbook1", record);
        emu.signedIn("anna@mailsvc.example", "secret", "Anna");
        emu.server.putMail("anna@mailsvc.example", "bob@other.example", "Bob", "Hi", "Hello Anna");
        fetchOneMessage();
        emu.press(DOWN, LEFT_SOFT);
        // a known sender is not offered "Добавить адрес" (19)
        assertArrayEquals(new int[] {17, 18, 183, 20, 129, 121}, emu.screen().messageActionsMenu.itemIds);
        emu.press(RIGHT_SOFT, RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE);
        // The stored contact is loaded behind the new-contact row, so the book has two items.
        assertEquals(2, emu.screen().addressBook.items.size());
        assertEquals("Bob|bob@other.example", contact(emu.screen().addressBook.items.elementAt(1)));
    }
}

package src;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import mailstub.Mailboxes.Attachment;
import mailstub.Mailboxes.Mail;

/** Reading a message: links, the attachment list, the unread mark, inline pictures. */
public class ReadMessageTest {
    private Emulator emu;

    @After
    public void tearDown() {
        emu.stop();
    }

    /**
     * Row 0 is the folder row, so row 1 is the newest mail. Opening is asynchronous, so the test
     * waits for the message view.
     */
    private void openRow(int i) throws Exception {
        CheckMailTest.waitForInbox(emu);
        emu.screen().inboxList.cursor = i;
        emu.press(Emulator.FIRE);
        CheckMailTest.waitForListener(emu, emu.screen().messageView);
    }

    @Test
    public void linksAttachmentsAndTheUnreadMark() throws Exception {
        emu = new Emulator().signedIn(CheckMailTest.LOGIN, "demo", "Demo");
        Mail m = emu.server.putMail(CheckMailTest.LOGIN, "ann@other.example", "Ann", "hello",
                "See <a href='http://example.org/x'>site</a> or <a href='ann@other.example'>write</a>");
        Attachment a = m.attach("photo.jpg", new byte[3000]);
        CheckMailTest.openServerList(emu);
        emu.press(Emulator.FIRE, Emulator.LEFT_SOFT); // mark R, fetch
        openRow(1);
        // newIds lists each unread id followed by a space. The mail is still unread while its text
        // is shown.
        assertEquals(m.id + " ", CheckMailTest.newIds());
        // Cleared so that only requests caused by the next key presses can match.
        CheckMailTest.platformRequests.clear();
        emu.press(Emulator.LEFT, Emulator.FIRE); // already on the first link: stays there
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CheckMailTest.platformRequests.contains("http://example.org/x");
            }
        });

        // the menu (leaving the text clears the unread mark), "Вложения", the first file
        emu.press(Emulator.LEFT_SOFT);
        CheckMailTest.waitForListener(emu, emu.screen().actionMenu);
        assertEquals("", CheckMailTest.newIds());
        int[] ids = emu.screen().actionMenu.itemIds;
        // The entry picked by index below must be the last one in the menu and must carry id 35.
        assertEquals(35, ids[ids.length - 1]);
        emu.screen().actionMenu.selected = ids.length - 1;
        emu.press(Emulator.FIRE);
        CheckMailTest.waitForListener(emu, emu.screen().attachmentList);
        // Pins the exact size text shown for 3000 bytes. Any change to the size formula shows up
        // here.
        assertEquals("4 Кб", ((FileItem) emu.screen().attachmentList.items.elementAt(0)).title); // 3000 bytes
        emu.press(Emulator.FIRE);
        // Opening an attachment is a platform request to this URL, which is built from the login,
        // the password and the attachment id.
        final String url = "http://mailhost.example/?action_free=give_image/" + CheckMailTest.LOGIN + "/demo/" + a.id;
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CheckMailTest.platformRequests.contains(url);
            }
        });

        // back to the text; the second link is an address: compose to it
        emu.press(Emulator.RIGHT_SOFT);
        CheckMailTest.waitForListener(emu, emu.screen().messageView);
        emu.press(Emulator.RIGHT, Emulator.FIRE);
        assertEquals("ann@other.example", emu.screen().composeForm.emailField.getText());
    }

    @Test
    public void aPictureInTheBodyIsDrawnInline() throws Exception {
        emu = new Emulator().signedIn(CheckMailTest.LOGIN, "demo", "Demo");
        BufferedImage green = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 12; y++) {
                green.setRGB(x, y, 0x00ff00);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        for (int i = 1; i <= 6; i++) { // one link more than a page keeps
            png.write(("<a href='http://e.org/" + i + "'>" + i + "</a> ").getBytes());
        }
        // The PNG bytes go raw between <pic> and </pic>, so the body is built as bytes, not as a
        // String.
        png.write("Look: <pic>".getBytes());
        ImageIO.write(green, "png", png);
        png.write("</pic> nice".getBytes());
        // stored as a download stores it (the stand-in's text bodies cannot carry the PNG bytes)
        MailItem item = new MailItem(emu.screen(), (ParentRef) null);
        item.id = 5;
        item.from = "ann@other.example";
        item.fromName = "Ann";
        item.topic = "pic";
        item.msgBytes = png.toByteArray();
        Vector items = new Vector();
        items.addElement(item);
        // storeItems must report success, or the inbox opened below would not hold this mail.
        assertTrue(MailScreen.storeItems(emu.screen(), items, 0));
        emu.press(Emulator.DOWN, Emulator.FIRE); // "Входящие"
        openRow(1);

        // The canvas's off-screen buffer is private and is read by reflection after the message
        // has been drawn.
        java.lang.reflect.Field f = AppCanvas.class.getDeclaredField("buffer");
        f.setAccessible(true);
        Image buffer = (Image) f.get(emu.screen());
        int[] rgb = new int[buffer.getWidth() * buffer.getHeight()];
        buffer.getRGB(rgb, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
        int green_ = 0;
        for (int p : rgb) {
            if ((p & 0xffffff) == 0x00ff00) {
                green_++;
            }
        }
        // 12 × 12 = 144. The picture must be drawn once, at full size and unclipped, and nothing
        // else may be pure 0x00ff00. The mask drops the alpha byte.
        assertEquals(144, green_);
    }
}

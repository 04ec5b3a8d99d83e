package src;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import mailstub.Mailboxes;

public class ComposeSendTest {
    private static final String DEMO = "demo@mailsvc.example", FRIEND = "friend@mailsvc.example";
    private static final String FILE_API = "microedition.io.file.FileConnection.version";
    private Emulator emu;
    /**
     * Static and created only once per JVM, since later roots would be ignored and point at a
     * folder no one reads.
     */
    private static File root; // MicroEmulator keeps the first root it is given

    @Before
    public void setUp() throws Exception {
        // JSR-75 as `--impl org.microemu.cldc.file.FileSystem` gives it, its roots in a folder of ours
        if (root == null) {
            root = Files.createTempDirectory("fs").toFile();
            File c = new File(root, "c"), a = new File(c, "a.txt");
            c.mkdir();
            Files.write(a.toPath(), "file one".getBytes());
            // Java deletes on exit in reverse order of registration: the file, then c, then root.
            // The folders are then already empty.
            for (File f : new File[] {root, c, a}) {
                f.deleteOnExit();
            }
        }
        Map<String, String> config = new HashMap<String, String>();
        config.put("fsRoot", root.getPath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(config); // stays; without the property it is unused
        // The program checks this property for the file API. tearDown clears it, so other classes
        // run without it.
        System.setProperty(FILE_API, "1.0");
        emu = new Emulator().signedIn(DEMO, "demo", "Demo");
        emu.server.addUser(FRIEND, "friend", "Friend");
        // one contact in the address book: 81 bytes name, 81 bytes address
        byte[] book = new byte[162];
        System.arraycopy("Friend".getBytes(), 0, book, 0, 6);
        // FRIEND.length() equals its byte count only because the address is plain ASCII.
        System.arraycopy(FRIEND.getBytes(), 0, book, 81, FRIEND.length());
        StorageUtil.saveStore("wmail_addrbook1", book);
    }

    @After
    public void tearDown() {
        System.clearProperty(FILE_API);
        emu.stop();
    }

    /** Main menu "Письма", entry 5 (compose), the text, then the send menu. */
    private void compose(String text) throws Exception {
        pick(HeaderBar.class, 2);
        pick(CommandMenu.class, 0);
        typeIn(text);
    }

    /** Send menu entry (26 23 21 32 193 189). */
    private void entry(int n) throws Exception {
        pick(AttachView.class, n);
    }

    /** Entry n of a menu, which keeps its place between openings. */
    private void pick(Class<? extends FormItem> menu, int n) throws Exception {
        until(menu);
        // Walks from the remembered selection to n, one key per step. From 4 to 2, for example, it
        // presses UP twice.
        for (int i = ((FormItem) emu.screen().listener).selected; i != n; i += i < n ? 1 : -1) {
            emu.press(i < n ? Emulator.DOWN : Emulator.UP);
        }
        emu.press(Emulator.FIRE);
    }

    /** Entry 32, root c/, its file (row 0 is "../"). */
    private void attachFile() throws Exception {
        entry(3);
        // FIRE opens the root, DOWN steps over "../" to a.txt, and FIRE attaches it.
        emu.press(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        until(AttachView.class);
    }

    private List<Mailboxes.Sent> sent() {
        return emu.server.mailboxes().sent();
    }

    @Test
    public void letterWithAFileAndAPhotoGoesToAContactAndIntoTheSentFolder() throws Exception {
        compose("Hello friend");
        attachFile();
        entry(5); // photo: the camera screen, Capture, Exit
        VideoCaptureCanvas camera = (VideoCaptureCanvas) field(main.instance, "camera");
        // Capture needs a started player, so the test waits until the camera has one.
        Emulator.waitFor(() -> field(camera, "player") != null);
        camera.commandAction((Command) field(camera, "captureCommand"), camera);
        camera.commandAction((Command) field(camera, "exitCommand"), camera);
        entry(0);
        emu.press(Emulator.FIRE);
        typeIn("Greetings");
        emu.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE); // address book, first contact
        emu.press(Emulator.LEFT_SOFT, Emulator.FIRE);
        until(HeaderBar.class);
        Mailboxes.Sent s = sent().get(0);
        assertEquals(FRIEND, s.deliveredTo);
        assertEquals("Greetings", s.topic);
        assertEquals("Hello friend", s.text);
        // The attachments keep the order in which they were added.
        assertEquals(Arrays.asList("a.txt", "FOTO.jpg"), s.attachmentNames);
        Mailboxes.Mail m = emu.server.mailboxes().box(FRIEND).get(0);
        assertEquals("file one", new String(m.getAttachments().get(0).getData()));
        // The photo's content is unknown, so the test only checks that some image data arrived.
        assertTrue(m.getAttachments().get(1).size() > 100);
        // Folder 2 is the sent folder. There, fromName holds the recipient.
        Vector out = MailScreen.loadMessages(emu.screen(), 2, false);
        assertEquals(1, out.size());
        assertEquals("Greetings", ((MailItem) out.elementAt(0)).topic);
        assertEquals(FRIEND, ((MailItem) out.elementAt(0)).fromName);
    }

    @Test
    public void aThirdFileIsRefusedAndClearingDropsThem() throws Exception {
        compose("With files");
        attachFile();
        attachFile();
        assertEquals(2, main.instance.attachmentCount);
        entry(3); // alert 84/85
        emu.press(Emulator.FIRE);
        until(AttachView.class);
        // The count stays at two after the third file is refused.
        assertEquals(2, main.instance.attachmentCount);
        entry(4); // 193 clears the files
        Emulator.waitFor(() -> main.instance.attachmentCount == 0);
    }

    @Test
    public void anAddressWithoutAtAndAQuickSecondSendAreRefused() throws Exception {
        // The +, & and % must be form-escaped, or they would come out as other text on the server.
        compose("1+1 & 50%");
        entry(0);
        emu.press(Emulator.FIRE);
        typeIn("A+B");
        emu.press(Emulator.DOWN, Emulator.FIRE);
        typeIn("friend.mailsvc.example");
        emu.press(Emulator.LEFT_SOFT, Emulator.FIRE); // alert 60/61
        until(FeedbackForm.class);
        assertTrue(sent().isEmpty());
        emu.press(Emulator.FIRE);
        typeIn(FRIEND);
        emu.press(Emulator.LEFT_SOFT, Emulator.FIRE);
        until(HeaderBar.class);
        assertEquals(1, sent().size());
        assertEquals("A+B", sent().get(0).topic); // form-escaped
        assertEquals("1+1 & 50%", sent().get(0).text);
        compose("Second");
        entry(0);
        // The second send comes less than 5 s after the first, so it is refused and the count
        // stays 1.
        emu.press(Emulator.LEFT_SOFT, Emulator.FIRE); // within 5 s: alert 90-93
        until(HeaderBar.class);
        assertEquals(1, sent().size());
    }

    @Test
    public void editingTheLetterKeepsItsText() throws Exception {
        compose("text before edit.");
        entry(1);
        Emulator.waitFor(() -> Display.getDisplay(main.instance).getCurrent() == main.instance.textBox);
        assertEquals("text before edit.", main.instance.textBox.getString());
        typeIn(main.instance.textBox.getString() + " And after.");
        entry(0);
        emu.press(Emulator.FIRE);
        typeIn("Edited");
        emu.press(Emulator.DOWN, Emulator.FIRE);
        typeIn(FRIEND);
        emu.press(Emulator.LEFT_SOFT, Emulator.FIRE);
        until(HeaderBar.class);
        assertEquals("text before edit. And after.", sent().get(0).text);
    }

    /** Waits until the widget taking keys (or its parent) is of this class (some keys are handled slowly). */
    private void until(final Class<?> type) throws Exception {
        Emulator.waitFor(() -> type.isInstance(emu.screen().listener) || type.isInstance(emu.screen().listener.parent));
    }

    private static Object field(Object o, String name) throws Exception {
        // Only the runtime class is searched. A field declared in a superclass would throw
        // NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Answers the text box once it is on the display, and waits until it is gone. */
    private void typeIn(String text) throws Exception {
        // Typing before the box is shown would answer nothing. Waiting until it is gone ensures
        // the next keys reach the canvas.
        Emulator.waitFor(() -> Display.getDisplay(main.instance).getCurrent() == main.instance.textBox);
        emu.type(text);
        Emulator.waitFor(() -> Display.getDisplay(main.instance).getCurrent() != main.instance.textBox);
    }
}

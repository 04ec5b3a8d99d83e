/*
 * Runs the main canvas of a mobile mail client. The constructor fits layout counts and key codes
 * to the handset, loads the string table and skin sprites, and builds a tree of ItemRow containers
 * holding the lists, menus and forms. It then opens either the root row or the settings row,
 * depending on whether a login is stored. Messages are kept in named stores: storeItems writes
 * each MailItem as one tagged record, loadMailItems parses them back twenty to a page, and the
 * space-separated ids in "wmail_new1" mark unread inbox mail and feed the counters. Network calls
 * are RequestTask objects polled by waitForRequest until they finish or the user cancels, while
 * the popups confirm, showAlert and showConnectionInfo draw directly on the graphics and loop on
 * pendingKey until a matching key code arrives there.
 */
package src;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class MailScreen extends AppCanvas {
   /**
    * Base address passed to RequestTask by sendFeedback, deleteMessage, deleteRemote and
    * createAccount. When a login is stored, the constructor rebuilds it from the host in
    * authData[3] between a scheme prefix and a server path. setServerUrl can replace it.
    */
   private static String serverUrl = "http://mailsvc.example/server/";
   /**
    * Seven credential slots in the order loadAuthData fills them: 0 and 1 the login, 2 the
    * password, 3 the server host, 4 a display name, 5 and 6 the POP3 server and login. Slots 0 to
    * 2 stay null until loadAuthData runs, and saveAuthData needs all seven to be non-null.
    */
   private static String[] authData = new String[]{null, null, null, "mailsvc.example", "Anonim", "", ""};
   /**
    * Key codes for the arrows, fire, soft keys and back, shared as statics by every MailScreen.
    * The profiled constructor path replaces several of them for some handset families, so they
    * hold their final values only after that path has run.
    */
   private static int keyLeft = -3;
   private static int keyRight = -4;
   private static int keyUp = -1;
   private static int keyDown = -2;
   private static int keyFire = -5;
   private static int keyLeftSoft = -6;
   private static int keyRightSoft = -7;
   private static int keyBack = -11;
   private main midlet;
   ItemRow rootRow;
   ItemRow serverMailRow;
   ItemRow composeRow;
   ItemRow addressBookRow;
   ItemRow settingsRow;
   ItemRow inboxRow;
   ItemRow helpRow;
   ItemRow attachmentsRow;
   private HeaderBar headerBar;
   MailListForm serverMailList;
   MessageViewForm messageView;
   AddressBookScreen addressBook;
   CredentialForm contactForm;
   FeedbackForm composeForm;
   FormItem messageActionsMenu;
   FormItem contactView;
   FormItem actionMenu;
   FormItem attachView;
   FormItem optionsMenu;
   FormItem messageListView;
   ComposeScreen editView;
   AccountForm accountForm;
   MailListForm2 inboxList;
   private HelpScreen helpScreen;
   FormItem profileMenu;
   CommandMenu lettersMenu;
   MainMenu inboxActionsMenu;
   MailListMenu attachmentList;
   SecondaryMenu serverMailMenu;
   ExtrasMenu extrasMenu;
   LevelChoiceItem ratingMenu;
   String ratingText = "";
   boolean feedbackPending = false;
   SettingsPanel settingsPanel;
   RefreshIntervalForm intervalMenu;
   ModeMenu spamFilterMenu;
   ErrorView textViewMenu;
   private NoticePopup thanksPopup;
   OptionView optionView;
   /**
    * Layout counts chosen per screen in the constructor. The values 40 and 15 remain when none of
    * its size branches applies.
    */
   int cellsPerRow = 40;
   int rowsPerPage = 15;
   boolean pageLoading = false;
   FileBrowser fileBrowser;
   SelectionMenu subscriptionMenu;
   /**
    * Position in requestDelays of the latest accepted request in the current burst. canRequest
    * advances it, resets it and wraps it.
    */
   int requestCount = 0;
   /**
    * Minimum gaps in seconds that canRequest demands before the first to eighth request of a
    * burst. The first entry is never checked, because a count of 1 always passes.
    */
   long[] requestDelays = new long[]{0L, 5L, 15L, 30L, 30L, 30L, 30L, 30L};
   /**
    * Time of the last accepted request in seconds, not milliseconds, because canRequest divides
    * the clock by 1000.
    */
   private long lastRequestTime = 0L;
   boolean loaded = false;
   public boolean previewHeaders = true;
   public boolean deleteAfterDownload = false;
   public boolean busy;
   public int pageIndex = 0;
   boolean hasNextPage;
   boolean hasPrevPage;
   /**
    * Tells applyTextInput and restoreView which field or form the returning text box belongs to.
    * applyTextInput handles 0 to 7, 11, 12 and 17; for any other value it only switches the
    * display back.
    */
   public byte currentScreen = 0;
   /**
    * Read together with pendingAction by restoreView case 0 to choose the widget to reopen.
    * composeTo, replyToMessage and forwardMessage reset it to 0.
    */
   public int listPosition = 0;
   public int pendingAction = 0;
   public boolean updateFlag;
   public boolean adsEnabled = true;
   public boolean promoEnabled = true;
   public boolean filterRobots = true;
   // the inbox list shows only the robot (mailing-list) mail
   boolean mailingList;
   int pendingCount;
   /**
    * Per-folder message totals from StorageUtil.getMailCounts, refreshed by loadMailItems and
    * refreshCounts.
    */
   public int[] folderCounts;
   /**
    * newMailCount is the number of ids in "wmail_new1". newRobotCount is how many of them carry
    * the 20000000 offset that storeItems gives robot mail.
    */
   public int newMailCount;
   public int newRobotCount;
   /**
    * Space-separated ids gathered by loadMailItems when it is called with folder 3. Every
    * loadMailItems call clears it first, so only the last call's result survives.
    */
   private String inboxIds = "";
   public boolean newMailFlag;
   public boolean soundEnabled;
   public boolean vibrationEnabled;
   int fontSize = 0;
   boolean boldText;
   boolean largeFont;
   boolean confirmFlag;
   int spamFilterLevel = 0;
   boolean loggedFlag;
   boolean refreshFlag;
   String versionCodeA = "";
   String versionCodeB = "";
   private String adText;
   private String adUrl;
   private byte[] adIcon;
   private ProgressDialog progressDialog;
   private static Command2 emptyIcon;
   private static Image skinImage;
   private static Image skinImage2;
   private static Image checkboxImage;
   private static Image folderImage;
   private static Image folderSelImage;
   private static Image attachIconImage;
   private static Image radioOnImage;
   private static Image radioOffImage;
   private static Image moreImage;
   private static Image backgroundImage;
   private static Command2 headerIcon;
   private static Command2 openIcon;
   private static Command2 sendIcon;
   private static Command2 addContactIcon;
   private static Command2 deleteIcon;
   private static Command2 textViewIcon;
   private static Command2 titleBar;
   private static Command2 softKeyBg;
   private static Command2 leftArrow;
   private static Command2 rightArrow;
   private static Command2 upArrow;
   private static Command2 downArrow;
   private static Command2 scrollThumb;
   private static Command2 largeIcon;
   private static Command2 statusIcon1;
   private static Command2 statusIcon2;
   private static Command2 statusIcon3;
   private static Command2 statusIcon4;
   private static Command2 statusIcon5;
   private static Command2 statusIcon6;
   private static Command2 smallIcon1;
   private static Command2 smallIcon2;
   private static Command2 smallIcon3;
   private static Command2 smallIcon4;
   private static Command2 infoIcon;
   private static Command2 errorIcon;
   private static Command2 okIcon;
   private static Command2 helpIcon;
   private static Command2 questionIcon;
   private static Command2 warningIcon;
   private static Command2 progressIcon;
   private static Command2 bannerIcon;
   private static Command2 checkboxEmpty;
   private static Command2 checkboxChecked;
   private static Command2 jpgIcon;
   private static Command2 pngIcon;
   private static Command2 javaIcon;
   private static Command2 docIcon;
   private static Command2 txtIcon;
   private static Command2 radioOn;
   private static Command2 radioOff;
   private static Command2 moreIcon;
   private static Command2 backgroundIcon;
   private int headerHeight = 20;
   private int footerHeight = 16;
   /**
    * Text table filled by loadStrings with one non-blank resource line per entry, in file order.
    * Entries past the last loaded line stay null; other widgets reach the table through
    * getStrings.
    */
   private static final String[] strings = new String[228];
   /**
    * String indices of the labels drawSoftKeys last drew, with -1 for a side without a label. tick
    * and animateSoftKeys rely on them.
    */
   private int leftSoftIndex;
   private int rightSoftIndex;
   /**
    * openJadDownload offers the download only when these two differ, and both start equal.
    */
   public String currentVersion = "3.10";
   public String latestVersion = "3.10";

   /**
    * In both construction paths the strings and sprites are loaded before the first ItemRow is
    * built, and midlet is assigned before any storage or property access.
    */
   MailScreen(main app) {
      super(app);
      this.progressDialog = new ProgressDialog(this);
      // Without a profile, only a 120 by 110 settings menu centred on the canvas is built and
      // shown. No other row, form or stored data is touched, so most widget fields stay null in
      // this case.
      if (!AppCanvas.hasProfile) {
         this.midlet = app;
         this.loadStrings();
         this.loadImages();
         this.rootRow = new ItemRow(this, 3, 0, 1);
         this.profileMenu = new SettingsMenu(this, (this.getWidth() - 120) / 2, (this.getHeight() - 110) / 2, 120, 110);
         this.rootRow.addChild(this.profileMenu);
         this.paused = false;
         this.loaded = true;
         this.rootRow.handleKey(2);
      } else {
         // Medium and small screens get 15 cells by 6 rows, and a large screen of one device type
         // gets 15 by 8. Two device types shorter than 230 px get 20 by 12, other types taller
         // than 230 px get 20 by 20, and the defaults of 40 by 15 stay otherwise, including at
         // exactly 230 px.
         if (AppCanvas.screenSize == AppCanvas.sizeMedium || AppCanvas.screenSize == AppCanvas.sizeSmall) {
            this.cellsPerRow = 15;
            this.rowsPerPage = 6;
         } else if (AppCanvas.screenSize != AppCanvas.sizeLarge || AppCanvas.deviceType != AppCanvas.deviceNokia) {
            if ((AppCanvas.deviceType == AppCanvas.deviceMotorola || AppCanvas.deviceType == AppCanvas.deviceSamsung) && AppCanvas.screenHeight < 230) {
               this.cellsPerRow = 20;
               this.rowsPerPage = 12;
            } else if (AppCanvas.deviceType != AppCanvas.deviceMotorola && AppCanvas.screenHeight > 230) {
               this.cellsPerRow = 20;
               this.rowsPerPage = 20;
            }
         } else {
            this.cellsPerRow = 15;
            this.rowsPerPage = 8;
         }

         // Small screens get a header height of 0, which getHeaderHeight then reports.
         if (AppCanvas.screenSize == AppCanvas.sizeSmall) {
            this.headerHeight = 0;
         }

         // key codes differ between handset families
         if (AppCanvas.deviceType == AppCanvas.deviceSiemens) {
            keyLeft = -61;
            keyRight = -62;
            keyUp = -59;
            keyDown = -60;
            keyFire = -26;
            keyLeftSoft = -1;
            keyRightSoft = -4;
            keyBack = -12;
         } else if (AppCanvas.deviceType == AppCanvas.deviceMotorola) {
            keyLeft = -2;
            keyRight = -5;
            keyUp = -1;
            keyDown = -6;
            keyFire = -20;
            keyLeftSoft = -21;
            keyRightSoft = -22;
         } else if (AppCanvas.deviceType == AppCanvas.modeF) {
            keyLeftSoft = -7;
            keyRightSoft = -6;
         }

         // slotX[0] and slotY[2] are derived from the canvas width, 30 and 15 px in from it. The
         // other six entries are fixed numbers.
         this.slotX[0] = this.getWidth() - 30;
         this.slotX[1] = 0;
         this.slotX[2] = 30;
         this.slotX[3] = 20;
         this.slotY[0] = 0;
         this.slotY[1] = 15;
         this.slotY[2] = this.getWidth() - 15;
         this.slotY[3] = 20;
         this.midlet = app;
         this.loadStrings();
         this.loadImages();
         // Rows are containers. Full-size children take the row's x, getTextY, width and
         // getAvailableHeight, while menus and popups are centred with (canvas size minus box
         // size) / 2; on a 176 px wide canvas, a 128 px menu lands at x 24.
         this.rootRow = new ItemRow(this, 3, 0, 1);
         this.headerBar = new HeaderBar(this, this.rootRow.x, this.rootRow.getTextY(), this.rootRow.width, this.rootRow.getAvailableHeight());
         this.rootRow.addChild(this.headerBar);
         this.serverMailRow = new ItemRow(this, 4, 25, 2);
         this.rootRow.addChild(this.serverMailRow);
         this.serverMailRow.addChild(this.serverMailList = new MailListForm(this, this.serverMailRow.x, this.serverMailRow.getTextY(), this.serverMailRow.width, this.serverMailRow.getAvailableHeight()));
         // Dialog and menu heights are 80 px below sizeLarge and grow to 140 and 120 px at
         // sizeLarge and above.
         int dialogHeight;
         if (AppCanvas.screenSize < AppCanvas.sizeLarge) {
            dialogHeight = 80;
         } else {
            dialogHeight = 140;
         }

         this.messageActionsMenu = new MessageActionsMenu(this, (this.getWidth() - 128) / 2, (AppCanvas.screenHeight - dialogHeight) / 2, 128, dialogHeight);
         this.serverMailRow.addChild(this.messageActionsMenu);
         // messageView and messageActionsMenu are single instances added to both serverMailRow and
         // inboxRow, so state set while in one row is seen in the other.
         this.messageView = new MessageViewForm(this);
         this.serverMailRow.addChild(this.messageView);
         this.serverMailMenu = new SecondaryMenu(this, (this.getWidth() - 128) / 2, (AppCanvas.screenHeight - 80) / 2, 128, 80);
         this.serverMailRow.addChild(this.serverMailMenu);
         int menuHeight;
         if (AppCanvas.screenSize < AppCanvas.sizeLarge) {
            menuHeight = 80;
         } else {
            menuHeight = 120;
         }

         this.actionMenu = new ActionMenu(this, (this.getWidth() - 128) / 2, (AppCanvas.screenHeight - menuHeight) / 2, 128, menuHeight);
         // actionMenu joins no row here; it is only linked to messageView through its parent
         // field.
         this.actionMenu.parent = this.messageView;
         this.inboxRow = new ItemRow(this, 28, 25, 2);
         this.rootRow.addChild(this.inboxRow);
         this.inboxRow.addChild(this.inboxList = new MailListForm2(this, this.inboxRow.x, this.inboxRow.getTextY(), this.inboxRow.width, this.inboxRow.getAvailableHeight()));
         this.inboxRow.addChild(this.messageActionsMenu);
         this.inboxActionsMenu = new MainMenu(this, (this.getWidth() - 128) / 2, (AppCanvas.screenHeight - menuHeight) / 2, 128, menuHeight);
         this.inboxRow.addChild(this.inboxActionsMenu);
         this.inboxRow.addChild(this.messageView);
         this.attachmentsRow = new ItemRow(this, 28, 25, 2);
         this.rootRow.addChild(this.attachmentsRow);
         // attachmentList is sized from inboxRow's geometry, not attachmentsRow's; both rows are
         // constructed with identical arguments.
         this.attachmentList = new MailListMenu(this, this.inboxRow.x, this.inboxRow.getTextY(), this.inboxRow.width, this.inboxRow.getAvailableHeight());
         this.attachmentsRow.addChild(this.attachmentList);
         // Boxes 138 px wide are centred with (width - 128 - 10) / 2, which equals (width - 138) /
         // 2.
         this.lettersMenu = new CommandMenu(this, (this.getWidth() - 128 - 10) / 2, (AppCanvas.screenHeight - 100) / 2, 138, 100);
         this.rootRow.addChild(this.lettersMenu);
         this.extrasMenu = new ExtrasMenu(this, (this.getWidth() - 128 - 10) / 2, (AppCanvas.screenHeight - 100) / 2, 138, 100);
         this.rootRow.addChild(this.extrasMenu);
         this.ratingMenu = new LevelChoiceItem(this, (this.getWidth() - 128 - 10) / 2, (AppCanvas.screenHeight - 100) / 2, 138, 100);
         this.rootRow.addChild(this.ratingMenu);
         this.thanksPopup = new NoticePopup(this, (this.getWidth() - 120) / 2, (AppCanvas.screenHeight - 70) / 2, 120, 70);
         this.rootRow.addChild(this.thanksPopup);
         this.optionView = new OptionView(this, this.rootRow.x, this.rootRow.getTextY(), this.rootRow.width, this.rootRow.getAvailableHeight());
         this.rootRow.addChild(this.optionView);
         this.composeRow = new ItemRow(this, 5, 25, 2);
         // The compose editor gets its own FontStyle set to font type 1.
         FontStyle editorStyle;
         (editorStyle = new FontStyle()).setFontType(1);
         this.composeRow.addChild(this.editView = new ComposeScreen(this, this.composeRow.x, this.composeRow.getTextY(), this.composeRow.width, this.composeRow.getAvailableHeight(), editorStyle));
         this.composeRow.addChild(this.attachView = new AttachView(this, (this.getWidth() - 128) / 2, (AppCanvas.screenHeight - 80) / 2, 128, 80));
         this.composeRow.addChild(this.composeForm = new FeedbackForm(this, this.composeRow.x, this.composeRow.getTextY(), this.composeRow.width, this.composeRow.getAvailableHeight()));
         // fileBrowser is null when the midlet reports no file API, so code reaching it must check
         // for null.
         if (app.fileApiAvailable) {
            this.fileBrowser = new FileBrowser(this, this.composeRow.x, this.composeRow.getTextY(), this.composeRow.width, this.composeRow.getAvailableHeight());
            this.composeRow.addChild(this.fileBrowser);
         } else {
            this.fileBrowser = null;
         }

         this.rootRow.addChild(this.addressBookRow = new ItemRow(this, 6, 25, 2));
         this.addressBookRow.addChild(this.addressBook = new AddressBookScreen(this, this.addressBookRow.x, this.addressBookRow.getTextY(), this.addressBookRow.width, this.addressBookRow.getAvailableHeight()));
         this.addressBookRow.addChild(this.contactView = new ContactView(this, (this.getWidth() - 128 - 10) / 2, (AppCanvas.screenHeight - 100) / 2, 138, 100));
         this.addressBookRow.addChild(this.contactForm = new CredentialForm(this, this.addressBookRow.x, this.addressBookRow.getTextY(), this.addressBookRow.width, this.addressBookRow.getAvailableHeight()));
         this.rootRow.addChild(this.settingsRow = new ItemRow(this, 7, 0, 2));
         this.optionsMenu = new OptionsMenu(this, (this.getWidth() - 128) / 2, (AppCanvas.screenHeight - menuHeight) / 2, 128, menuHeight);
         this.settingsRow.addChild(this.optionsMenu);
         // These settings widgets take headerBar as their parent rather than settingsRow.
         this.optionsMenu.parent = this.headerBar;
         this.messageListView = new MessageListView(this, 0, 0, this.getWidth(), AppCanvas.screenHeight - 16);
         this.settingsRow.addChild(this.messageListView);
         this.messageListView.parent = this.headerBar;
         this.subscriptionMenu = new SelectionMenu(this, 0, 0, this.getWidth(), AppCanvas.screenHeight - 16);
         this.settingsRow.addChild(this.subscriptionMenu);
         this.subscriptionMenu.parent = this.headerBar;
         this.settingsPanel = new SettingsPanel(this, 0, 0, this.getWidth(), AppCanvas.screenHeight - 16);
         this.settingsRow.addChild(this.settingsPanel);
         this.spamFilterMenu = new ModeMenu(this, (this.getWidth() - 128 - 10) / 2, (AppCanvas.screenHeight - 100) / 2, 138, 100);
         this.settingsRow.addChild(this.spamFilterMenu);
         this.settingsPanel.parent = this.headerBar;
         this.intervalMenu = new RefreshIntervalForm(this, (this.getWidth() - 128 - 10) / 2, (AppCanvas.screenHeight - 100) / 2, 138, 100);
         this.settingsRow.addChild(this.intervalMenu);
         this.textViewMenu = new ErrorView(this, 0, 0, this.getWidth(), AppCanvas.screenHeight - 16);
         this.settingsRow.addChild(this.textViewMenu);
         this.settingsRow.addChild(this.accountForm = new AccountForm(this, this.settingsRow.x, this.settingsRow.getTextY(), this.settingsRow.width, this.settingsRow.getAvailableHeight()));
         this.helpRow = new ItemRow(this, 8, 0, 2);
         this.helpScreen = new HelpScreen(this);
         this.helpRow.addChild(this.helpScreen);
         byte[] status;
         // The first byte of "wmail_status1", when present, restores midlet.mode. Any value
         // outside 0 to 4 is then reset to 0.
         if ((status = StorageUtil.loadStore("wmail_status1")) != null) {
            this.midlet.mode = status[0];
         }

         if (this.midlet.mode < 0 || this.midlet.mode > 4) {
            this.midlet.mode = 0;
         }

         // Credentials load first and are pushed to RequestTask, then the settings flags. Next,
         // loadMailItems runs with folder 3; its returned vector is empty and ignored, because the
         // call only fills inboxIds for the pruning below.
         this.loadAuthData();
         this.loadFlags();
         this.loadMailItems(3, true);
         // keep only the new-mail ids that are still present in the local inbox
         int[] storedIds = StorageUtil.parseIntList(this.inboxIds);
         int[] newIds = StorageUtil.loadNewIds();
         // Pruning runs only when both lists exist. Stored ids 5 7 9 and new ids 7 12 leave "7 "
         // in "wmail_new1", so a new-mail mark whose message is no longer in the inbox store stops
         // counting.
         if (storedIds != null && newIds != null) {
            String kept = "";

            for(int i = 0; i < newIds.length; ++i) {
               for(int j = 0; j < storedIds.length; ++j) {
                  if (newIds[i] == storedIds[j]) {
                     kept = kept + newIds[i] + " ";
                  }
               }
            }

            StorageUtil.saveStore("wmail_new1", kept.getBytes());
         }

         // refreshCounts runs after the pruning, so the counters match the rewritten list.
         this.refreshCounts();
         // A non-empty login slot 0 rebuilds serverUrl from the stored host and opens the root
         // row. Otherwise, the host slot is reset to its default and the settings row opens.
         if (authData[0] != null && !authData[0].equals("")) {
            serverUrl = "http://" + authData[3] + "/server/";
            this.rootRow.activate();
         } else {
            authData[3] = "mailsvc.example";
            this.settingsRow.handleKey(0);
         }

         this.versionCodeA = "1045";
         this.versionCodeB = "A+g4";
      }

   }

   /**
    * Packs the settings into ten bytes for "wmail_uved1" in the layout loadFlags reads. Bytes 0 to
    * 7 are 0 or 1 for notify, newMailFlag, quietHours, soundEnabled, vibrationEnabled, largeFont,
    * boldText and confirmFlag; byte 8 is intervalMinutes and byte 9 spamFilterLevel. The initial
    * 30 and 2 in bytes 8 and 9 are always overwritten.
    */
   public final void setFlags() {
      byte[] flags = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 30, 2};
      if (this.notify) {
         flags[0] = 1;
      }

      if (this.newMailFlag) {
         flags[1] = 1;
      }

      if (this.quietHours) {
         flags[2] = 1;
      }

      if (this.soundEnabled) {
         flags[3] = 1;
      }

      if (this.vibrationEnabled) {
         flags[4] = 1;
      }

      if (this.largeFont) {
         flags[5] = 1;
      }

      // fontSize is kept derived from largeFont here and in loadFlags: 1 for large, 0 otherwise.
      this.fontSize = this.largeFont ? 1 : 0;
      if (this.boldText) {
         flags[6] = 1;
      }

      if (this.confirmFlag) {
         flags[7] = 1;
      }

      // The byte casts keep only the low eight bits and loadFlags reads them back sign-extended,
      // so only values from -128 to 127 survive a round trip.
      flags[8] = (byte)this.intervalMinutes;
      flags[9] = (byte)this.spamFilterLevel;
      StorageUtil.saveStore("wmail_uved1", flags);
   }

   /**
    * Restores what setFlags wrote. With no store, or on any exception such as a record shorter
    * than ten bytes, the same defaults apply: notify, quietHours and soundEnabled on, the other
    * flags off, a 5-minute interval and spam level 2.
    */
   public final void loadFlags() {
      try {
         byte[] flags;
         if ((flags = StorageUtil.loadStore("wmail_uved1")) == null) {
            this.notify = true;
            this.newMailFlag = false;
            this.quietHours = true;
            this.soundEnabled = true;
            this.vibrationEnabled = false;
            this.largeFont = false;
            this.boldText = false;
            this.confirmFlag = false;
            this.fontSize = 0;
            this.intervalMinutes = 5;
            this.spamFilterLevel = 2;
            return;
         }

         this.notify = flags[0] == 1;
         this.newMailFlag = flags[1] == 1;
         this.quietHours = flags[2] == 1;
         this.soundEnabled = flags[3] == 1;
         this.vibrationEnabled = flags[4] == 1;
         this.largeFont = flags[5] == 1;
         this.fontSize = this.largeFont ? 1 : 0;
         this.boldText = flags[6] == 1;
         this.confirmFlag = flags[7] == 1;
         this.intervalMinutes = flags[8];
         this.spamFilterLevel = flags[9];
      } catch (Exception e) {
         this.notify = true;
         this.newMailFlag = false;
         this.quietHours = true;
         this.soundEnabled = true;
         this.vibrationEnabled = false;
         this.largeFont = false;
         this.fontSize = 0;
         this.boldText = false;
         this.confirmFlag = false;
         this.intervalMinutes = 5;
         this.spamFilterLevel = 2;
      }
   }

   /**
    * Returns from the text box without reading its text, except on the feedback path. With
    * showCanvas false, the non-feedback path leaves the current display alone.
    */
   public final void restoreView(boolean showCanvas) {
      // The feedback path copies the text box into the editor and opens ratingMenu. It shows a
      // canvas regardless of showCanvas, preferring alternateCanvas when one exists.
      if (this.feedbackPending) {
         this.feedbackPending = false;
         this.editView.setText(this.midlet.textBox.getString());
         this.ratingMenu.activate();
         if (this.midlet.alternateCanvas == null) {
            Display.getDisplay(this.midlet).setCurrent(this.midlet.canvas);
            return;
         }

         Display.getDisplay(this.midlet).setCurrent(this.midlet.alternateCanvas);
         return;
      }

      switch(this.currentScreen) {
      // For case 0 the widget is chosen in this order: lettersMenu when listPosition and
      // pendingAction are both 0, messageView when pendingAction is 2, extrasMenu when
      // listPosition is 4, and inboxRow for anything else. pendingAction is then cleared so the
      // next return starts from 0.
      case 0:
         if (this.listPosition == 0 && this.pendingAction == 0) {
            this.lettersMenu.activate();
         } else if (this.pendingAction == 2) {
            this.messageView.activate();
         } else if (this.listPosition == 4) {
            this.extrasMenu.activate();
         } else {
            this.inboxRow.activate();
         }

         this.pendingAction = 0;
         break;
      // The account, compose and contact forms are re-initialised from their own current mode or
      // state.
      case 1:
      case 2:
      case 7:
         this.accountForm.init(this.accountForm.mode, true);
         break;
      case 3:
      case 4:
         this.composeForm.setAuthorized(this.composeForm.authorized);
         break;
      case 5:
      case 6:
         this.contactForm.refresh(false);
         break;
      default:
         break;
      }

      if (showCanvas) {
         if (this.midlet.alternateCanvas == null) {
            Display.getDisplay(this.midlet).setCurrent(this.midlet.canvas);
            return;
         }

         Display.getDisplay(this.midlet).setCurrent(this.midlet.alternateCanvas);
      }

   }

   /**
    * Writes the text box into the field picked by currentScreen and focuses that field. Screens 1,
    * 2 and 7 are account fields 0 to 2; 3 and 4 the compose topic and address; 5 and 6 the contact
    * name and address; 11, 12 and 17 the option fields 0 to 2. Screen 0 fills the editor and opens
    * attachView.
    */
   public final void applyTextInput() {
      // The feedback path shows thanksPopup instead of ratingMenu and returns before the text box
      // is cleared.
      if (this.feedbackPending) {
         this.feedbackPending = false;
         this.editView.setText(this.midlet.textBox.getString());
         this.thanksPopup.activate();
         if (this.midlet.alternateCanvas == null) {
            Display.getDisplay(this.midlet).setCurrent(this.midlet.canvas);
            return;
         }

         Display.getDisplay(this.midlet).setCurrent(this.midlet.alternateCanvas);
         return;
      }

      switch(this.currentScreen) {
      case 0:
         this.attachView.activate();
         this.editView.setText(this.midlet.textBox.getString());
         break;
      case 1:
         this.accountForm.items[0].setText(this.midlet.textBox.getString());
         this.accountForm.refreshFocus(this.accountForm, 0);
         break;
      case 2:
         this.accountForm.items[1].setText(this.midlet.textBox.getString());
         this.accountForm.refreshFocus(this.accountForm, 1);
         break;
      case 3:
         this.composeForm.topicField.setText(this.midlet.textBox.getString());
         this.composeForm.refreshFocus(this.composeForm, 0);
         break;
      case 4:
         this.composeForm.emailField.setText(this.midlet.textBox.getString());
         this.composeForm.refreshFocus(this.composeForm, 1);
         break;
      case 5:
         this.contactForm.nameField.setText(this.midlet.textBox.getString());
         this.contactForm.refreshFocus(this.contactForm, 0);
         break;
      case 6:
         this.contactForm.emailField.setText(this.midlet.textBox.getString());
         this.contactForm.refreshFocus(this.contactForm, 1);
         break;
      case 7:
         this.accountForm.items[2].setText(this.midlet.textBox.getString());
         this.accountForm.refreshFocus(this.accountForm, 2);
         break;
      case 11:
         this.optionView.items[0].setText(this.midlet.textBox.getString());
         this.optionView.refreshFocus(this.optionView, 0);
         break;
      case 12:
         this.optionView.items[1].setText(this.midlet.textBox.getString());
         this.optionView.refreshFocus(this.optionView, 1);
         break;
      case 17:
         this.optionView.items[2].setText(this.midlet.textBox.getString());
         this.optionView.refreshFocus(this.optionView, 2);
      }

      // The text box is cleared so the next input starts empty. The display then goes back to
      // alternateCanvas when set, otherwise to the main canvas.
      this.midlet.textBox.setString("");
      if (this.midlet.alternateCanvas == null) {
         Display.getDisplay(this.midlet).setCurrent(this.midlet.canvas);
      } else {
         Display.getDisplay(this.midlet).setCurrent(this.midlet.alternateCanvas);
      }

   }

   /**
    * Sends the editor text to a fixed support address with strings[165] as the subject. It returns
    * 3 when the request cannot be built, and 1 when the user cancels (the root row is reopened) or
    * the server answers exactly errorSend. It returns 2 when the answer starts with error auth!,
    * and 0 for anything else, including no response.
    */
   public final int sendFeedback() {
      this.progressDialog.start(10);
      String[] keys = new String[]{"to", "topic", "text"};
      String text = this.editView.getText();
      String[] values = new String[]{StorageUtil.escapeForm("support@mailsvc.example").trim(), strings[165], text};

      RequestTask request;
      try {
         request = RequestTask.createSend(this.midlet, serverUrl, keys, values);
      } catch (Exception e) {
         return 3;
      }

      if (this.waitForRequest(request)) {
         this.rootRow.activate();
         return 1;
      } else {
         byte[] response = request.getResponse();

         try {
            if (response != null) {
               String answer;
               if ((answer = new String(response)).equals("errorSend")) {
                  return 1;
               }

               if (answer.startsWith("error auth!")) {
                  return 2;
               }
            }
         } catch (Exception e) {
         }

         return 0;
      }
   }

   /**
    * Appends each MailItem as one record to its folder's store: 2 goes to "wmail_out1", 1 to
    * "wmail_4mails1" and any other value to "wmail_mails1". For the inbox it also adds their ids
    * to the new-mail list. Returns false for null items, low space or any exception.
    */
   private boolean storeItems(Vector items, int folder) {
      try {
         String storeName = folder == 2 ? "wmail_out1" : (folder == 1 ? "wmail_4mails1" : "wmail_mails1");
         if (items == null) {
            return false;
         }

         String storedIds = "";
         int size = items.size();
         StorageUtil.openStoreEnum(storeName);
         // The store is opened first so its sizes can be read. With 900 bytes used and 100 free,
         // 100 * 10 / 1000 = 1 is below 2 and nothing is written; with 700 used and 300 free, the
         // ratio is 3 and storing goes ahead.
         int used = StorageUtil.getStoreSize();
         int free;
         // refuse to store when less than a fifth of the record store is free
         if ((free = StorageUtil.getAvailableSize()) < used && free * 10 / (used + free) < 2) {
            this.showAlert(strings[70], strings[71], "", 2);
            StorageUtil.closeStore();
            return false;
         }

         for(int i = 0; i < size; ++i) {
            MailItem item;
            // Items without ad text take the screen's current ad text, link and icon. This changes
            // the caller's objects as well as the stored record.
            if ((item = (MailItem)items.elementAt(i)).adText == null || item.adText.equals("")) {
               item.adText = this.adText;
               item.adUrl = this.adUrl;
               item.iconBytes = this.adIcon;
            }

            // robot mail in the inbox is kept under offset ids
            if (folder == 0 && item.from != null && item.from.startsWith("robot@mailsvc")) {
               // The offset also changes item.id in the caller's vector: server id 345 is stored
               // as 20000345. refreshCounts counts such ids as robot mail, and deleteMessage and
               // finishDelete strip the offset again before the id goes to the server.
               item.id += 20000000;
            }

            // Fields are joined as tag pairs in a fixed order, with id first and from second,
            // which loadMailItems relies on when it stops reading early. A null field is written
            // as the text null, which replyToMessage treats as empty.
            String header = "<id>" + item.id + "</id>";
            header = header + "<from>" + item.from + "</from>";
            header = header + "<reply-to>" + item.replyTo + "</reply-to>";
            header = header + "<fromname>" + item.fromName + "</fromname>";
            header = header + "<topic>" + item.topic + "</topic>";
            header = header + "<date>" + item.date + "</date>";
            header = header + "<time>" + item.time + "</time>";

            // Only the first attachCount attachments are written, each in its own attach tag.
            for(int j = 0; j < item.attachCount; ++j) {
               header = header + "<attach>" + item.attachments[j] + "</attach>";
            }

            header = header + "<adtext>" + item.adText + "</adtext>";
            header = header + "<adurl>" + item.adUrl + "</adurl>";
            header = header + "<smsnum>" + item.smsNum + "</smsnum>";
            header = header + "<smstext>" + item.smsText + "</smstext>";
            header = header + "<smscost>" + item.smsCost + "</smscost>";
            // storedIds collects every id with a trailing space, matching the format of
            // "wmail_new1".
            storedIds = storedIds + item.id + " ";
            // With a body, the record is the UTF-8 header followed by msg tags around the raw body
            // bytes, copied unconverted. A 100-byte header and a 50-byte body give 100 + 5 + 50 +
            // 6 = 161 bytes.
            if (item.msgBytes != null) {
               byte[] headerBytes = StorageUtil.encodeUtf8(header);
               byte[] msgOpen = StorageUtil.encodeUtf8("<msg>");
               byte[] msgClose = StorageUtil.encodeUtf8("</msg>");
               byte[] record = new byte[headerBytes.length + msgOpen.length + item.msgBytes.length + msgClose.length];

               for(int j = 0; j < headerBytes.length; ++j) {
                  record[j] = headerBytes[j];
               }

               int offset = headerBytes.length;

               for(int j = 0; j < msgOpen.length; ++j) {
                  record[j + offset] = msgOpen[j];
               }

               offset += msgOpen.length;

               for(int j = 0; j < item.msgBytes.length; ++j) {
                  record[j + offset] = item.msgBytes[j];
               }

               offset += item.msgBytes.length;

               for(int j = 0; j < msgClose.length; ++j) {
                  record[j + offset] = msgClose[j];
               }

               // An ad icon goes after the closing msg tag, inside adicon tags, in a second and
               // larger array.
               if (item.iconBytes == null) {
                  StorageUtil.appendRecord(record);
               } else {
                  byte[] copy = new byte[record.length];

                  for(int j = 0; j < record.length; ++j) {
                     copy[j] = record[j];
                  }

                  byte[] iconOpen = StorageUtil.encodeUtf8("<adicon>");
                  byte[] iconClose = StorageUtil.encodeUtf8("</adicon>");
                  byte[] full = new byte[copy.length + iconOpen.length + item.iconBytes.length + iconClose.length];

                  for(int j = 0; j < copy.length; ++j) {
                     full[j] = copy[j];
                  }

                  int position = copy.length;

                  for(int j = 0; j < iconOpen.length; ++j) {
                     full[j + position] = iconOpen[j];
                  }

                  position += iconOpen.length;

                  for(int j = 0; j < item.iconBytes.length; ++j) {
                     full[j + position] = item.iconBytes[j];
                  }

                  position += item.iconBytes.length;

                  for(int j = 0; j < iconClose.length; ++j) {
                     full[j + position] = iconClose[j];
                  }

                  StorageUtil.appendRecord(full);
               }
            } else {
               // Without a body, only the header is stored, so the record has no msg element when
               // read back.
               StorageUtil.appendRecord(StorageUtil.encodeUtf8(header));
            }
         }

         StorageUtil.closeStore();
         // For the inbox, the ids just stored are appended to "wmail_new1". Every freshly stored
         // inbox message therefore counts as new until removeNewId drops it.
         if (folder != 0) {
            return true;
         } else {
            String newIds = "";
            byte[] stored;
            if ((stored = StorageUtil.loadStore("wmail_new1")) != null) {
               newIds = new String(stored);
            }

            StorageUtil.saveStore("wmail_new1", (newIds + storedIds).getBytes());
            return true;
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Reads one page of up to 20 stored items in store order and sets hasNextPage and hasPrevPage.
    * For the inbox it marks items listed in "wmail_new1" as unread. Folder 3 reads the inbox store
    * but only fills inboxIds and returns an empty vector. Any exception returns null.
    */
   private Vector loadMailItems(int folder, boolean robotsOnly) {
      try {
         String storeName = folder == 2 ? "wmail_out1" : (folder == 1 ? "wmail_4mails1" : "wmail_mails1");
         // folder 3 only collects the stored ids
         boolean idsOnly = folder == 3;
         // With filterRobots set, robotsOnly false hides mail whose sender starts with the robot
         // prefix, and robotsOnly true shows only such mail. With filterRobots clear, every record
         // passes the sender test.
         this.inboxIds = "";
         Vector items = new Vector();
         int count = 0;
         // When robot mail is hidden, the first inbox page opens with a placeholder MailItem whose
         // only field set here is a fixed topic.
         if (this.filterRobots && !robotsOnly && folder == 0 && this.pageIndex == 0) {
            MailItem robotFolder;
            (robotFolder = new MailItem(this, null)).topic = "rassylka";
            items.addElement(robotFolder);
         }

         this.hasPrevPage = false;
         this.hasNextPage = false;
         StorageUtil.openStoreEnum(storeName);

         while(StorageUtil.hasNextRecord()) {
            byte[] record = StorageUtil.nextRecord();
            // Recomputed for each record read. It turns true once 20 * (pageIndex + 1) items have
            // been counted and another record follows, so page 0 with 21 matching records reports
            // a next page while exactly 20 does not.
            this.hasNextPage = count >= (this.pageIndex + 1) * 20;
            if (count == 1) {
               this.hasPrevPage = count < this.pageIndex * 20;
            }

            TextTokenizer reader = new TextTokenizer(record);
            MailItem item;
            (item = new MailItem(this, null)).storeId = StorageUtil.lastRecordId;
            // excluded marks records that are not listed: those filtered by sender and those
            // outside the current page.
            boolean excluded = false;

            TextTokenizer element;
            while((element = reader.nextElement()) != null) {
               String name = element.getTagName();
               if (name.equals("id")) {
                  item.id = element.getIntValue();
                  // With folder 3, reading stops at the id, which storeItems writes first.
                  if (idsOnly) {
                     this.inboxIds = this.inboxIds + item.id + " ";
                     break;
                  }
               } else if (name.equals("fromname")) {
                  item.fromName = element.getText();
               } else if (name.equals("from")) {
                  item.from = element.getText();
                  // Tag names are matched exactly, so fromname and from stay apart. A sender
                  // rejected by the robot filter is skipped without counting toward the page.
                  if (this.filterRobots && !robotsOnly && item.from.startsWith("robot@mailsvc")) {
                     excluded = true;
                     break;
                  }

                  if (this.filterRobots && robotsOnly && !item.from.startsWith("robot@mailsvc")) {
                     excluded = true;
                     break;
                  }

                  // Only records that pass the sender filter are counted, and those outside the
                  // window are counted and dropped. On page 1, matching records 0 to 19 are
                  // skipped and 20 to 39 are kept, each kept one being counted when it is added
                  // below.
                  if (count < this.pageIndex * 20 || count >= (this.pageIndex + 1) * 20) {
                     ++count;
                     excluded = true;
                     break;
                  }
               } else if (name.equals("reply-to")) {
                  item.replyTo = element.getText();
               } else if (name.equals("topic")) {
                  item.topic = element.getText();
               } else if (name.equals("msg")) {
                  item.msgBytes = element.getBytes();
               } else if (name.equals("date")) {
                  item.date = element.getText();
               } else if (name.equals("time")) {
                  item.time = element.getText();
               } else if (name.equals("attach")) {
                  item.attachments[item.attachCount] = element.getText();
                  ++item.attachCount;
               } else if (name.equals("adtext")) {
                  item.adText = element.getText();
               } else if (name.equals("adurl")) {
                  item.adUrl = element.getText();
               } else if (name.equals("adicon")) {
                  item.iconBytes = element.getBytes();
               } else if (name.equals("smsnum")) {
                  item.smsNum = element.getText();
               } else if (name.equals("smstext")) {
                  item.smsText = element.getText();
               } else if (name.equals("smscost")) {
                  item.smsCost = element.getText();
               }
            }

            // Listed items start as read; the loop after the store closes marks those whose id is
            // in the new-mail list as unread.
            if (!idsOnly && !excluded) {
               item.unread = false;
               items.addElement(item);
               ++count;
            }
         }

         StorageUtil.closeStore();
         // folderCounts is refreshed on every call, including folder 3, before the folder-specific
         // return.
         this.folderCounts = StorageUtil.getMailCounts();
         if (folder != 0) {
            return items;
         }

         // The new-mail ids keep the robot offset, as the inbox records do, so the comparison
         // below needs no conversion.
         int[] newIds;
         if ((newIds = StorageUtil.loadNewIds()) == null) {
            this.newMailCount = 0;
         } else {
            this.newMailCount = newIds.length;
         }

         if (newIds != null) {
            for(int i = 0; i < items.size(); ++i) {
               MailItem listed = (MailItem)items.elementAt(i);

               for(int j = 0; j < newIds.length; ++j) {
                  if (listed.id == newIds[j]) {
                     listed.unread = true;
                     items.setElementAt(listed, i);
                     break;
                  }
               }
            }
         }

         return items;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Writes the seven authData slots to "wmail_auth1" as platform-encoded bytes, each followed by
    * a zero byte; slots a, bc and five empty strings give 10 bytes. Every slot must be non-null,
    * because a null makes getBytes throw and the catch then skips the save. updateRequests also
    * pushes the slots to RequestTask.
    */
   private static void saveAuthData(boolean updateRequests) {
      try {
         byte[][] fields = new byte[7][];
         int total = 0;
         int offset = 0;

         int i;
         for(i = 0; i < 7; ++i) {
            fields[i] = authData[i].getBytes();
            total += fields[i].length + 1;
         }

         byte[] data = new byte[total];

         // each field is stored zero-terminated
         for(i = 0; i < 7; ++i) {
            System.arraycopy(fields[i], 0, data, offset, fields[i].length);
            offset += fields[i].length;
            data[offset++] = 0;
         }

         StorageUtil.saveStore("wmail_auth1", data);
         System.gc();
         if (updateRequests) {
            RequestTask.setCredentials(authData);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Loads the credentials and pushes them to RequestTask, reading the distribution channel
    * property on every call. Without a saved record, the slots come from application properties:
    * the email property is copied into both login slots, a missing property becomes an empty
    * string, and the result is saved at once.
    */
   private void loadAuthData() {
      try {
         this.midlet.distributionChannel = this.midlet.getAppProperty("canalDist");
         byte[] stored;
         if ((stored = StorageUtil.loadStore("wmail_auth1")) == null) {
            authData[1] = this.midlet.getAppProperty("email");
            authData[0] = authData[1];
            authData[2] = this.midlet.getAppProperty("password");
            authData[3] = "mailsvc.example";
            authData[4] = this.midlet.getAppProperty("name");
            authData[5] = this.midlet.getAppProperty("pop3server");
            authData[6] = this.midlet.getAppProperty("pop3login");

            for(int i = 0; i < 7; ++i) {
               if (authData[i] == null) {
                  authData[i] = "";
               }
            }

            saveAuthData(false);
         } else {
            int start = 0;
            int end = 0;

            // Splits the record at zero bytes, stopping after seven fields or when end reaches the
            // last byte. For the bytes a, b, 0, c, 0 the passes read ab and then c; end is then 5
            // against a limit of 4, so slots 2 to 6 keep their previous values.
            for(int i = 0; i < 7 && end < stored.length - 1; ++i) {
               while(stored[end] != 0) {
                  ++end;
               }

               authData[i] = new String(stored, start, end - start);
               ++end;
               start = end;
            }
         }

         System.gc();
         RequestTask.setCredentials(authData);
      } catch (Exception e) {
      }

   }

   /**
    * Shows a popup for midlet.mode 3 or 4 and nothing for other modes. Mode 3 uses alert kind 5,
    * which on confirmation sends a request and, unless that wait is cancelled, calls this method
    * again, so the popup reappears while mode stays 3.
    */
   private void checkStatusPopup() {
      if (this.midlet.mode == 3) {
         this.showAlert(strings[74], "www.mailsvc.example", "", 5);
      } else if (this.midlet.mode == 4) {
         this.showAlert(strings[75], strings[76], "", 3);
      }
   }

   /**
    * Draws a popup box: the tiled backdrop offset 7 px right and down, then a white body with a
    * one-pixel black border drawn at width - 1 and height - 1 so it stays inside the clip set
    * here. The clip is left on the box for the caller's drawing.
    */
   private void drawFrame(int x, int y, int width, int height) {
      this.drawTiles(x, y, width, height);
      this.graphics.setClip(x, y, width, height);
      this.fillWhite(x, y, width, height);
      this.graphics.setColor(0);
      this.graphics.drawRect(x, y, width - 1, height - 1);
   }

   /**
    * Modal yes/no box. It repaints owner underneath, draws the message with an icon chosen by kind
    * and shows soft keys 0 and 2, then polls pendingKey every 250 ms. Fire or the left soft key
    * returns true; back or the right soft key returns false after reactivating owner. Any
    * exception returns false.
    */
   final boolean confirm(String message, Widget owner, int kind) {
      try {
         if (owner != null) {
            owner.paintContent();
         }

         int x = (this.getWidth() - 120) / 2;
         int y = (this.getHeight() - 70) / 2;
         this.drawFrame(x, y, 120, 70);
         if (kind == 1) {
            okIcon.draw(x + 60, y + 20, 1);
         } else if (kind == 2) {
            errorIcon.draw(x + 60, y + 20, 1);
         } else if (kind == 3) {
            progressIcon.draw(x + 60, y + 20, 1);
         }

         this.textRenderer.setShadow(true);
         // Text is shadowed for kinds up to 2 and drawn plain for higher kinds.
         if (kind > 2) {
            this.textRenderer.setShadow(false);
         }

         this.textRenderer.setFontType(0);
         this.textRenderer.setColor(16711680);
         // Kind 5 draws three lines, with message in the middle after a fixed prefix; other kinds
         // centre message alone. The y term centres a glyph in a 40 px band, so with 12 px glyphs
         // the single line sits at y + 44.
         if (kind == 5) {
            this.textRenderer.drawText(this.graphics, strings[222], x + 60, y + 5 + (40 - this.textRenderer.glyphHeight()) / 2, FontStyle.ALIGN_CENTER);
            this.textRenderer.drawText(this.graphics, strings[223] + message, x + 60, y + 20 + (40 - this.textRenderer.glyphHeight()) / 2, FontStyle.ALIGN_CENTER);
            this.textRenderer.drawText(this.graphics, strings[224], x + 60, y + 35 + (40 - this.textRenderer.glyphHeight()) / 2, FontStyle.ALIGN_CENTER);
         } else {
            this.textRenderer.drawText(this.graphics, message, x + 60, y + 30 + (40 - this.textRenderer.glyphHeight()) / 2, FontStyle.ALIGN_CENTER);
         }

         this.refresh();
         this.drawSoftKeys(0, 2);

         // Each pass clears pendingKey, so keys other than these four are discarded at the next
         // poll.
         while(this.pendingKey != keyFire && this.pendingKey != keyLeftSoft) {
            if (this.pendingKey != keyBack && this.pendingKey != keyRightSoft) {
               this.pendingKey = 0;
               StorageUtil.sleep(250L);
            } else {
               this.animateSoftKeys(false);
               this.pendingKey = 0;
               if (owner != null) {
                  owner.activate();
               }

               return false;
            }
         }

         // Confirmation animates the left soft key and clears the key before returning true.
         this.animateSoftKeys(true);
         this.pendingKey = 0;
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Blocking notice box placed 20 px above centre, or 5 px from the top on small screens. kind
    * picks the icon (1 info, 2 warning, 3 and 5 question, 4 help, others none) and the text colour
    * (16558 for 3 and 5, 16711680 otherwise). Kinds above 9 add topLine above the text, and kind
    * 11 also adds a fixed line below.
    */
   final void showAlert(String line1, String line2, String topLine, int kind) {
      try {
         int x = (this.getWidth() - 120) / 2;
         int y = (this.getHeight() - 70) / 2 - 20;
         if (AppCanvas.screenSize == AppCanvas.sizeSmall) {
            y = 5;
         }

         this.drawFrame(x, y, 120, 70);
         if (kind == 1) {
            infoIcon.draw(x + 60, y + 20, 3);
         } else if (kind == 2) {
            warningIcon.draw(x + 60, y + 20, 3);
         } else if (kind != 3 && kind != 5) {
            if (kind == 4) {
               helpIcon.draw(x + 60, y + 20, 3);
            }
         } else {
            questionIcon.draw(x + 60, y + 20, 3);
         }

         this.textRenderer.setShadow(true);
         this.textRenderer.setFontType(0);
         this.textRenderer.setColor(16711680);
         if (kind == 3 || kind == 5) {
            this.textRenderer.setColor(16558);
         }

         // A null or empty line2 gives one line centred in a 40 px band; otherwise lines sit 14 or
         // 15 px apart in a 56 px band.
         if (line2 != null && !line2.equals("")) {
            if (kind > 9) {
               this.textRenderer.drawText(this.graphics, topLine, x + 60, y - 14 + (56 - this.textRenderer.glyphHeight()) / 2, FontStyle.ALIGN_CENTER);
               this.textRenderer.drawText(this.graphics, line1, x + 60, y + (56 - this.textRenderer.glyphHeight()) / 2, FontStyle.ALIGN_CENTER);
               this.textRenderer.drawText(this.graphics, line2, x + 60, y + 14 + (56 - this.textRenderer.glyphHeight()) / 2, FontStyle.ALIGN_CENTER);
               if (kind == 11) {
                  this.textRenderer.setShadow(false);
                  this.textRenderer.drawText(this.graphics, strings[146], x + 60, y + 15 + 14 + (56 - this.textRenderer.glyphHeight()) / 2, FontStyle.ALIGN_CENTER);
               }
            } else {
               this.textRenderer.drawText(this.graphics, line1, x + 60, y + 14 + (56 - this.textRenderer.glyphHeight()) / 2, FontStyle.ALIGN_CENTER);
               this.textRenderer.drawText(this.graphics, line2, x + 60, y + 15 + 14 + (56 - this.textRenderer.glyphHeight()) / 2, FontStyle.ALIGN_CENTER);
            }
         } else {
            this.textRenderer.drawText(this.graphics, line1, x + 60, y + 30 + (40 - this.textRenderer.glyphHeight()) / 2, FontStyle.ALIGN_CENTER);
         }

         // Only kind 5 shows a right soft key label; every other kind shows just the left one.
         if (kind == 5) {
            this.drawSoftKeys(104, 2);
         } else {
            this.drawSoftKeys(0, -1);
         }

         this.refresh();

         // Back or the right soft key leaves at once and skips the kind 5 request; fire or the
         // left soft key falls through to it.
         while(this.pendingKey != keyFire && this.pendingKey != keyLeftSoft) {
            if (this.pendingKey == keyBack || this.pendingKey == keyRightSoft) {
               this.animateSoftKeys(false);
               this.pendingKey = 0;
               return;
            }

            this.pendingKey = 0;
            StorageUtil.sleep(250L);
         }

         this.pendingKey = 0;
         // Confirming a kind 5 alert sends a delete request for item 0 to a fixed address built
         // from authData slots 1 and 2. Unless that wait is cancelled, checkStatusPopup runs
         // afterwards.
         if (kind == 5) {
            RequestTask request = null;

            try {
               request = RequestTask.createDelete(this.midlet, "http://mailsvc.example/server/?action=delete&login=" + authData[1] + "&psw=" + authData[2], "0");
            } catch (Exception e) {
            }

            if (!this.waitForRequest(request)) {
               this.checkStatusPopup();
            }
         }

         this.animateSoftKeys(true);
      } catch (Exception e) {
      }

   }

   /**
    * Notice shown when a delete gets no usable answer: a banner, an icon and four centred lines at
    * 15 px steps from y + 42, with only a left soft key. Unlike confirm and showAlert, back and
    * the right soft key do not close it; only fire or the left soft key do.
    */
   final void showConnectionInfo() {
      try {
         int x = (this.getWidth() - 118) / 2;
         int y = (this.getHeight() - 110) / 2;
         this.drawFrame(x, y, 118, 110);
         bannerIcon.draw(x, y, 0);
         progressIcon.draw(x + 59, y + 17, 3);
         this.textRenderer.setShadow(false);
         this.textRenderer.setFontType(0);
         this.textRenderer.setColor(16558);
         this.textRenderer.drawText(this.graphics, strings[147], x + 59, y + 42, FontStyle.ALIGN_CENTER);
         this.textRenderer.drawText(this.graphics, strings[148], x + 59, y + 57, FontStyle.ALIGN_CENTER);
         this.textRenderer.drawText(this.graphics, strings[149], x + 59, y + 72, FontStyle.ALIGN_CENTER);
         this.textRenderer.drawText(this.graphics, "GPRS", x + 59, y + 87, FontStyle.ALIGN_CENTER);
         this.refresh();
         this.drawSoftKeys(0, -1);

         while(this.pendingKey != keyFire && this.pendingKey != keyLeftSoft) {
            this.pendingKey = 0;
            StorageUtil.sleep(250L);
         }

         this.animateSoftKeys(true);
         this.pendingKey = 0;
      } catch (Exception e) {
      }

   }

   /**
    * Before AppCanvas handles a key, animates the soft key that was pressed, but only when that
    * side has a label and busy is false. pendingKey is left set, so super.tick still sees it.
    */
   final void tick() {
      try {
         if (this.pendingKey != 0) {
            if (this.pendingKey == keyLeftSoft && this.leftSoftIndex != -1 && !this.busy) {
               this.animateSoftKeys(true);
            }

            if (this.pendingKey == keyRightSoft && this.rightSoftIndex != -1 && !this.busy) {
               this.animateSoftKeys(false);
            }
         }

         super.tick();
      } catch (Exception e) {
      }

   }

   /**
    * Deletes one message on the server and, on an ok reply, in the local store when recordId is
    * not -1. The robot offset is stripped for the request (20000345 becomes 345), but removeNewId
    * gets the offset id because "wmail_new1" stores it that way. Returns false when cancelled, on
    * a missing or other reply, and on exceptions.
    */
   final boolean deleteMessage(int id, int recordId) {
      try {
         this.progressDialog.start(10);
         int serverId = id;
         if (id > 20000000) {
            serverId -= 20000000;
         }

         RequestTask request = null;

         try {
            request = RequestTask.createDelete(this.midlet, serverUrl + "?action=delete&login=" + StorageUtil.escapeForm(authData[1]) + "&psw=" + StorageUtil.escapeForm(authData[2]), "" + serverId);
         } catch (Exception e) {
         }

         if (this.waitForRequest(request)) {
            return false;
         } else {
            byte[] response = request.getResponse();
            // The server list is repainted first, so the popups below draw over it.
            this.serverMailRow.paintContent();
            if (response == null) {
               this.showConnectionInfo();
               return false;
            } else if (response.length == 2 && (new String(response)).equals("ok")) {
               if (recordId != -1) {
                  StorageUtil.deleteRecord("wmail_mails1", recordId);
               }

               this.showAlert(strings[62], strings[83], "", 1);
               removeNewId(id);
               this.refreshCounts();
               return true;
            } else {
               this.showConnectionInfo();
               return false;
            }
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Sends a delete for the ids string. In quiet mode it shows nothing and only reports whether
    * the reply is ok. Otherwise an ok reply wipes the whole inbox store and the new-mail list,
    * whichever ids were sent, and other outcomes show the connection notice. A cancelled wait
    * returns false.
    */
   final boolean deleteRemote(String ids, boolean quiet) {
      try {
         this.progressDialog.start(10);
         RequestTask request = null;

         try {
            request = RequestTask.createDelete(this.midlet, serverUrl + "?action=delete&login=" + StorageUtil.escapeForm(authData[1]) + "&psw=" + StorageUtil.escapeForm(authData[2]), ids);
         } catch (Exception e) {
         }

         if (this.waitForRequest(request)) {
            return false;
         } else {
            byte[] response = request.getResponse();
            if (quiet) {
               return response != null && (new String(response)).equals("ok");
            } else if (response == null) {
               this.showConnectionInfo();
               return false;
            } else if (response.length == 2 && (new String(response)).equals("ok")) {
               StorageUtil.deleteStore("wmail_mails1");
               this.showAlert(strings[62], strings[83], "", 1);
               StorageUtil.deleteStore("wmail_new1");
               this.refreshCounts();
               return true;
            } else {
               this.showConnectionInfo();
               return false;
            }
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Removes a message locally without contacting the server, showing the notice and updating the
    * counters for every folder. For inbox messages the server id, with the offset stripped, is
    * appended to "wmail_offdel" followed by a dash: deleting 345 and then 20000346 leaves 345-346-
    * for processOfflineDeletes.
    */
   final void finishDelete(int folder, int id, int recordId) {
      try {
         String storeName = folder == 2 ? "wmail_out1" : (folder == 1 ? "wmail_4mails1" : "wmail_mails1");
         if (recordId != -1) {
            StorageUtil.deleteRecord(storeName, recordId);
         }

         this.showAlert(strings[62], strings[83], "", 1);
         removeNewId(id);
         this.refreshCounts();
         // Only inbox deletions are queued for the server.
         if (folder > 0) {
            return;
         }

         // remember the deletion so it can be sent to the server later
         String pending;
         byte[] stored;
         if ((stored = StorageUtil.loadStore("wmail_offdel")) == null) {
            pending = "";
         } else {
            pending = new String(stored);
         }

         int serverId = id;
         if (id > 20000000) {
            serverId = id - 20000000;
         }

         StorageUtil.saveStore("wmail_offdel", (pending + serverId + "-").getBytes());
      } catch (Exception e) {
      }

   }

   /**
    * Sends every queued offline deletion in one quiet deleteRemote call. The queue is dropped only
    * on an ok reply, so a failed or cancelled send keeps it for the next call.
    */
   final void processOfflineDeletes() {
      try {
         byte[] stored;
         if ((stored = StorageUtil.loadStore("wmail_offdel")) == null) {
            return;
         }

         if (this.deleteRemote(new String(stored), true)) {
            StorageUtil.deleteStore("wmail_offdel");
         }
      } catch (Exception e) {
      }

   }

   /**
    * Cuts sprites out of sheet images by x, y, width and height. An exception stops loading at
    * that point and leaves that sprite and every later one null. emptyIcon wraps no image.
    */
   private void loadImages() {
      try {
         skinImage = Image.createImage("/res/baseskin15_64.png");
         headerIcon = new Command2(this, skinImage, 0, 0, 176, 20);
         openIcon = new Command2(this, skinImage, 0, 20, 24, 24);
         sendIcon = new Command2(this, skinImage, 24, 20, 24, 24);
         addContactIcon = new Command2(this, skinImage, 48, 20, 24, 24);
         deleteIcon = new Command2(this, skinImage, 72, 20, 24, 24);
         textViewIcon = new Command2(this, skinImage, 96, 20, 24, 24);
         titleBar = new Command2(this, skinImage, 0, 44, 176, 30);
         softKeyBg = new Command2(this, skinImage, 120, 20, 56, 16);
         leftArrow = new Command2(this, skinImage, 0, 74, 16, 12);
         rightArrow = new Command2(this, skinImage, 16, 74, 16, 12);
         upArrow = new Command2(this, skinImage, 0, 86, 12, 11);
         downArrow = new Command2(this, skinImage, 12, 86, 12, 11);
         scrollThumb = new Command2(this, skinImage, 32, 74, 12, 25);
         largeIcon = new Command2(this, skinImage, 44, 74, 30, 46);
         statusIcon1 = new Command2(this, skinImage, 74, 74, 16, 16);
         statusIcon2 = new Command2(this, skinImage, 90, 74, 16, 16);
         statusIcon4 = new Command2(this, skinImage, 106, 74, 16, 16);
         statusIcon5 = new Command2(this, skinImage, 122, 74, 16, 16);
         statusIcon3 = new Command2(this, skinImage, 138, 74, 16, 16);
         statusIcon6 = new Command2(this, skinImage, 154, 74, 16, 16);
         smallIcon1 = new Command2(this, skinImage, 0, 97, 26, 23);
         smallIcon2 = new Command2(this, skinImage, 75, 90, 26, 26);
         smallIcon3 = new Command2(this, skinImage, 155, 133, 21, 23);
         smallIcon4 = new Command2(this, skinImage, 70, 143, 12, 14);
         skinImage2 = Image.createImage("/res/skin03_64.png");
         bannerIcon = new Command2(this, skinImage2, 0, 0, 118, 34);
         progressIcon = new Command2(this, skinImage2, 0, 34, 25, 25);
         infoIcon = new Command2(this, skinImage2, 25, 34, 22, 19);
         errorIcon = new Command2(this, skinImage2, 47, 34, 18, 26);
         okIcon = new Command2(this, skinImage2, 65, 34, 17, 25);
         helpIcon = new Command2(this, skinImage2, 82, 34, 21, 25);
         questionIcon = new Command2(this, skinImage2, 0, 59, 18, 27);
         warningIcon = new Command2(this, skinImage2, 18, 59, 25, 25);
         attachIconImage = Image.createImage("/res/AttIcons01.png");
         jpgIcon = new Command2(this, attachIconImage, 0, 0, 16, 16);
         pngIcon = new Command2(this, attachIconImage, 16, 0, 16, 16);
         javaIcon = new Command2(this, attachIconImage, 64, 0, 16, 16);
         docIcon = new Command2(this, attachIconImage, 32, 0, 16, 16);
         txtIcon = new Command2(this, attachIconImage, 48, 0, 16, 16);
         checkboxImage = Image.createImage("/res/checkbox.png");
         checkboxEmpty = new Command2(this, checkboxImage, 0, 0, 13, 13);
         checkboxChecked = new Command2(this, checkboxImage, 0, 13, 13, 13);
         folderImage = Image.createImage("/res/papka.png");
         folderSelImage = Image.createImage("/res/papkaSel.png");
         radioOnImage = Image.createImage("/res/radioON2.png");
         radioOffImage = Image.createImage("/res/radioOFF2.png");
         radioOn = new Command2(this, radioOnImage, 0, 0, 12, 13);
         radioOff = new Command2(this, radioOffImage, 0, 0, 12, 13);
         moreImage = Image.createImage("/res/dop.png");
         backgroundImage = Image.createImage("/res/toBackGround.png");
         moreIcon = new Command2(this, moreImage, 0, 0, 24, 24);
         backgroundIcon = new Command2(this, backgroundImage, 0, 0, 24, 24);
         emptyIcon = new Command2(this, null, 0, 0, 16, 16);
      } catch (Exception e) {
      }

   }

   /**
    * Reads the text table byte by byte. CR and LF both end a line, and blank lines are skipped
    * without using an index, so A, CR, LF, B yields strings[0] = A and strings[1] = B; zero bytes
    * are dropped. A line over 50 bytes, or more than 228 lines, throws, and the outer catch ends
    * loading with later entries null.
    */
   private void loadStrings() {
      try {
         InputStream input = this.getClass().getResourceAsStream("/res/ru.txt");
         byte[] line = new byte[50];
         int length = 0;
         byte[] current = new byte[1];
         int index = 0;

         // one string per line, CR and LF both end a line
         while(input.read(current) != -1) {
            if (current[0] != '\n' && current[0] != '\r') {
               if (current[0] != 0) {
                  line[length] = current[0];
                  ++length;
               }
            } else {
               if (length > 0) {
                  byte[] lineBytes = new byte[length];
                  System.arraycopy(line, 0, lineBytes, 0, length);
                  strings[index] = StorageUtil.decodeBytes(lineBytes);
                  ++index;
               }

               length = 0;
            }
         }

         // A final line without a line break is still stored.
         if (length > 0) {
            byte[] lastLine = new byte[length];
            System.arraycopy(line, 0, lastLine, 0, length);
            strings[index] = StorageUtil.decodeBytes(lastLine);
         }

         try {
            input.close();
         } catch (Exception e) {
         }
      } catch (Exception e) {
      }

   }

   /**
    * Paints the popup backdrop with one drawImageAligned call per row, each taking the skin at
    * position 0, 120 with size width by 1, shifted 7 px right and down. A box at x 0 spanning the
    * full canvas width gets no backdrop. The clip is left on the shifted area.
    */
   private void drawTiles(int x, int y, int width, int height) {
      if (x != 0 || width != this.getWidth()) {
         x += 7;
         y += 7;
         this.graphics.setClip(x, y, width, height);

         for(int row = 0; row < height; ++row) {
            AppCanvas.drawImageAligned(this.graphics, skinImage, 0, 120, width, 1, x, y + row, 0, false);
         }

      }
   }

   /**
    * Draws the footer labels from strings and records their indices for tick and animateSoftKeys;
    * -1 hides a side. Three screen sizes use a fixed bottom at 204, 208 or 116 instead of the
    * canvas height. The caller's clip is saved first and restored at the end.
    */
   private void drawSoftKeys(int leftIndex, int rightIndex) {
      int clipX = this.graphics.getClipX();
      int clipY = this.graphics.getClipY();
      int clipWidth = this.graphics.getClipWidth();
      int clipHeight = this.graphics.getClipHeight();
      int height = this.getHeight();
      int width = this.getWidth();
      if (AppCanvas.screenSize == AppCanvas.sizeWide) {
         height = 204;
      }

      if (AppCanvas.screenSize == AppCanvas.sizeTall) {
         height = 208;
      }

      if (AppCanvas.screenSize == AppCanvas.sizeSmall) {
         height = 116;
      }

      this.graphics.setClip(0, height - this.footerHeight, width, this.footerHeight);
      this.fillWhite(0, height - this.footerHeight, width, this.footerHeight);
      this.leftSoftIndex = leftIndex;
      this.rightSoftIndex = rightIndex;
      this.textRenderer.setFontType(0);
      this.textRenderer.setShadow(false);
      this.textRenderer.setColor(0);
      if (leftIndex != -1) {
         softKeyBg.draw(0, height - this.footerHeight, 0);
         this.textRenderer.drawText(this.graphics, strings[leftIndex], softKeyBg.frameW / 2, height - this.footerHeight, FontStyle.ALIGN_CENTER);
      }

      if (rightIndex != -1) {
         softKeyBg.draw(width - softKeyBg.frameW, height - this.footerHeight, 0);
         this.textRenderer.drawText(this.graphics, strings[rightIndex], width - softKeyBg.frameW / 2, height - this.footerHeight, FontStyle.ALIGN_CENTER);
      }

      this.repaintRegion(0, height - this.footerHeight, width, this.footerHeight);
      this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Plays a press on one soft key using the label index that drawSoftKeys recorded for that side.
    * The key moves down one pixel per frame for three frames and back up for three more, 50 ms
    * apart, about 300 ms in all.
    */
   private void animateSoftKeys(boolean left) {
      this.textRenderer.setFontType(0);
      this.textRenderer.setShadow(false);
      this.textRenderer.setColor(0);
      int top = this.getHeight() - this.footerHeight;
      int bottom = top + 3;
      int x = left ? 0 : this.getWidth() - softKeyBg.frameW;
      int label = left ? this.leftSoftIndex : this.rightSoftIndex;
      this.graphics.setClip(x, top, softKeyBg.frameW, this.footerHeight);

      // push the key down a few pixels, then let it spring back
      for(int y = top; y < bottom; ++y) {
         this.fillWhite(x, y - 1, softKeyBg.frameW, softKeyBg.frameH);
         softKeyBg.draw(x, y, 0);
         this.textRenderer.drawText(this.graphics, strings[label], x + softKeyBg.frameW / 2, y, FontStyle.ALIGN_CENTER);
         this.repaintRegion(x, top, softKeyBg.frameW, this.footerHeight);
         StorageUtil.sleep(50L);
      }

      // After these shifts, the second loop runs from top + 2 back to the original top, redrawing
      // at two, one and zero pixels down.
      --bottom;
      --top;

      for(int y = bottom; y > top; --y) {
         this.fillWhite(x, y + 1, softKeyBg.frameW, softKeyBg.frameH + 10);
         softKeyBg.draw(x, y, 0);
         this.textRenderer.drawText(this.graphics, strings[label], x + softKeyBg.frameW / 2, y, FontStyle.ALIGN_CENTER);
         this.repaintRegion(x, top, softKeyBg.frameW, this.footerHeight + 10);
         StorageUtil.sleep(50L);
      }

   }

   /**
    * Splits at the first two semicolons, so a;b;c;d gives a, b and c;d. With fewer than two
    * semicolons, or a null value, indexOf or substring throws and null is returned.
    */
   static String[] splitFields(String value) {
      try {
         String[] fields = new String[]{"", "", ""};
         int separator = value.indexOf(";");
         fields[0] = value.substring(0, separator);
         String rest = value.substring(separator + 1);
         separator = rest.indexOf(";");
         fields[1] = rest.substring(0, separator);
         fields[2] = rest.substring(separator + 1);
         return fields;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Polls a running request every 250 ms, ticking the progress dialog. Returns true when the user
    * cancels with the right soft key, the back key or the dialog, stopping the request first.
    * Returns false once the request has finished on its own. request must not be null, because a
    * null throws out to the caller.
    */
   private boolean waitForRequest(RequestTask request) {
      while(true) {
         if (!request.isRunning()) {
            return false;
         }

         if (this.pendingKey == keyRightSoft || this.pendingKey == keyBack || this.progressDialog.cancelled) {
            if (this.pendingKey != 0) {
               this.pendingKey = 0;
            }

            request.stop();
            return true;
         }

         this.progressDialog.tick();
         StorageUtil.sleep(250L);
      }
   }

   /**
    * Offers the client download only when the version strings differ and the user confirms; a
    * failed platform request is ignored.
    */
   public final void openJadDownload() {
      if (!this.currentVersion.equals(this.latestVersion) && this.confirm(strings[150], null, 1)) {
         try {
            this.midlet.platformRequest("http://mailsvc.example/client.jad");
         } catch (ConnectionNotFoundException e) {
         }
      }

   }

   /**
    * Recounts new mail from "wmail_new1": for ids 12, 20000345 and 20000346, newMailCount is 3 and
    * newRobotCount is 2.
    */
   public final void refreshCounts() {
      this.folderCounts = StorageUtil.getMailCounts();
      int[] newIds;
      if ((newIds = StorageUtil.loadNewIds()) == null) {
         this.newMailCount = 0;
      } else {
         this.newMailCount = newIds.length;
      }

      this.newRobotCount = 0;

      for(int i = 0; i < this.newMailCount; ++i) {
         if (newIds[i] > 20000000) {
            ++this.newRobotCount;
         }
      }

   }

   /**
    * Rewrites "wmail_new1" without any copy of id, even when id was not in it; a missing list
    * stays missing. id must carry the robot offset when the stored one does.
    */
   private static void removeNewId(int id) {
      int[] newIds;
      if ((newIds = StorageUtil.loadNewIds()) == null) {
         return;
      }

      String kept = "";

      for(int i = 0; i < newIds.length; ++i) {
         if (newIds[i] != id) {
            kept = kept + newIds[i] + " ";
         }
      }

      StorageUtil.saveStore("wmail_new1", kept.getBytes());
   }

   /**
    * Starts an account-creation request at serverUrl; a failure to start is ignored.
    */
   public final void createAccount() {
      try {
         RequestTask.createNewAccount(this.midlet, serverUrl);
      } catch (Exception e) {
      }

   }

   public final void onLoginResult(boolean showNotice) {
      if (showNotice) {
         // the new-mail notice comes from the request's thread: the canvas thread leaves it the keys
         this.paused = true;
         // The root row below is opened whether or not the notice was shown.
         this.showAlert(strings[225], strings[226], "", 3);
         this.paused = false;
      }

      this.rootRow.activate();
   }

   /**
    * Puts the photo into one of the midlet's attachment slots. With no attachments it takes slot 0
    * and the count becomes 1. One non-photo entry makes it slot 1 with a count of 2. An existing
    * photo in slot 0 or 1 is reused, and two non-photo entries leave slot 0 to be overwritten.
    */
   public final void markPhotoAttachment() {
      int slot = 0;
      if (this.midlet.attachmentCount == 0) {
         slot = 0;
         ++this.midlet.attachmentCount;
      } else if (this.midlet.attachmentCount == 1 && this.midlet.attachmentPaths[0].equals("FOTO")) {
         slot = 0;
      } else if (this.midlet.attachmentCount == 1) {
         slot = 1;
         ++this.midlet.attachmentCount;
      } else if (this.midlet.attachmentCount == 2 && this.midlet.attachmentPaths[0].equals("FOTO")) {
         slot = 0;
      } else if (this.midlet.attachmentCount == 2 && this.midlet.attachmentPaths[1].equals("FOTO")) {
         slot = 1;
      }

      this.midlet.attachmentPaths[slot] = "FOTO";
      this.midlet.attachmentNames[slot] = "FOTO.jpg";
   }

   /**
    * Draws a solid arrow from vertical lines: the head grows over half the width and shrinks over
    * the rest, and the stem fills the middle third. For width 9, columns x to x + 3 reach 0 to 3
    * px past the middle, x + 4 reaches 4 px, x + 8 reaches 0, and the stem covers x + 3 to x + 5.
    */
   private void drawArrow(boolean pointingDown, int x, int y, int width, int height) {
      this.graphics.setColor(0);
      int middle = y + height / 2;
      int half = width / 2;
      int tip = middle;

      for(int i = 0; i < half; ++i) {
         int lineX = x + i;
         this.graphics.drawLine(lineX, middle, lineX, tip);
         if (pointingDown) {
            ++tip;
         } else {
            --tip;
         }
      }

      for(int i = 0; i <= half; ++i) {
         int lineX = x + half + i;
         this.graphics.drawLine(lineX, middle, lineX, tip);
         if (pointingDown) {
            --tip;
         } else {
            ++tip;
         }
      }

      int third = width / 3;

      // the arrow's stem
      for(int i = third; i < third + third; ++i) {
         int lineX = x + i;
         if (pointingDown) {
            this.graphics.drawLine(lineX, y, lineX, middle);
         } else {
            this.graphics.drawLine(lineX, y + height, lineX, middle);
         }
      }

   }

   /**
    * Draws the up arrow at upY and the down arrow at downY, each 9 by 9 at x.
    */
   public final void drawArrows(int x, int upY, int downY, int width, int height, boolean showUp, boolean showDown) {
      if (showUp) {
         this.drawArrow(false, x, upY, 9, 9);
      }

      if (showDown) {
         this.drawArrow(true, x, downY, 9, 9);
      }

   }

   /**
    * Fills in the compose address and opens the compose row through handleKey(0). listPosition 0
    * lets restoreView case 0 pick lettersMenu when pendingAction is also 0.
    */
   public final void composeTo(String address) {
      this.composeForm.emailField.setText(address);
      this.listPosition = 0;
      this.composeRow.handleKey(0);
   }

   // fills from x to the right edge of the clip; width is not used
   static void fillBlackRect(MailScreen screen, int x, int y, int width, int height) {
      // The caller's drawing colour is saved and restored around the fill.
      int color = screen.graphics.getColor();
      screen.graphics.setColor(0);
      screen.graphics.fillRect(x, y, screen.graphics.getClipWidth() - x, height);
      screen.graphics.setColor(color);
   }

   // throttles repeated requests with growing delays, reset after 30 minutes
   static boolean canRequest(MailScreen screen) {
      // Works in seconds. A first request at 1000 is allowed with count 1. At 1003, count 2 needs
      // 5 s but only 3 s have passed, so it is refused and the count drops back to 1; at 1006 it
      // passes, and a third at 1010 needs 15 s and is refused. A refusal leaves lastRequestTime
      // unchanged, and a gap over 1800 s restarts at count 1.
      long now = System.currentTimeMillis();
      now /= 1000L;
      ++screen.requestCount;
      if (screen.requestCount > screen.requestDelays.length) {
         screen.requestCount = 1;
      }

      if (screen.requestCount != 1 && now - screen.lastRequestTime <= 1800L) {
         if (now - screen.lastRequestTime < screen.requestDelays[screen.requestCount - 1]) {
            --screen.requestCount;
            return false;
         }
      } else {
         screen.requestCount = 1;
      }

      screen.lastRequestTime = now;
      return true;
   }

   /**
    * Starts a reply to the selected inbox message, using the reply-to address unless it is null,
    * empty or the literal null, and the sender otherwise. Re:x becomes Re[2]:x and Re[2]: x
    * becomes Re[3]: x, while Re[abc]x or a plain topic gets Re: in front. Attachments are cleared
    * before the compose row opens.
    */
   static void replyToMessage(MailScreen screen) {
      screen.editView.reset();
      String replyTo;
      if ((replyTo = screen.inboxList.getReplyTo()) != null && !replyTo.equals("") && !replyTo.equals("null")) {
         screen.composeForm.emailField.setText(replyTo);
      } else {
         screen.composeForm.emailField.setText(screen.inboxList.getSender());
      }

      String topic;
      String subject;
      if ((topic = screen.inboxList.getTopic()).startsWith("Re:")) {
         subject = "Re[2]:" + topic.substring(3, topic.length());
      } else {
         int end;
         if (topic.startsWith("Re[") && (end = topic.indexOf(']')) > -1) {
            int replyCount = 0;

            try {
               replyCount = Integer.parseInt(topic.substring(3, end));
            } catch (Exception e) {
            }

            if (replyCount > 0) {
               subject = "Re[" + (replyCount + 1) + topic.substring(end, topic.length());
            } else {
               subject = "Re:" + topic;
               subject.trim();
            }
         } else {
            subject = "Re:" + topic;
            subject.trim();
         }
      }

      screen.composeForm.topicField.setText(subject);
      screen.midlet.attachmentCount = 0;
      screen.listPosition = 0;
      screen.composeRow.handleKey(0);
   }

   /**
    * Starts a forward: the subject is Fwd: plus the topic, and the quoted body goes into the
    * midlet text box rather than the editor. Only the first pic block is removed, and unsupported
    * characters become ? only when such a block was found.
    */
   static void forwardMessage(MailScreen screen) {
      try {
         screen.inboxList.getReplyTo();
         String subject = "Fwd:" + screen.inboxList.getTopic();
         subject.trim();
         screen.composeForm.topicField.setText(subject);
         screen.midlet.attachmentCount = 0;
         screen.listPosition = 0;
         byte[] body = screen.inboxList.getMessageBytes();
         String text;

         try {
            text = StorageUtil.decodeUtf8(body, 0, body.length);
            int picStart = text.indexOf("<pic>");
            int picEnd = text.indexOf("</pic>");
            if (picStart > -1 && picEnd > picStart) {
               text = text.substring(0, picStart) + text.substring(picEnd + 6, text.length());

               for(int i = 0; i < text.length(); ++i) {
                  char ch;
                  if (!FontStyle.isSupported(ch = text.charAt(i))) {
                     text = text.replace(ch, '?');
                  }
               }
            }
         } catch (Exception e) {
            // A body that fails to decode, including a null one, is replaced by strings[203].
            text = strings[203];
         }

         String prefix = strings[204];
         String quoted;
         // Bodies over 2900 characters are not quoted; strings[205] follows the prefix instead.
         if (text.length() > 2900) {
            quoted = prefix + strings[205];
         } else {
            quoted = prefix + text;
         }

         screen.midlet.textBox.setString(quoted);
         screen.composeRow.handleKey(0);
      } catch (Exception e) {
      }

   }

   // key codes by role: the arrows (left and right page), fire, the two soft keys and the back key
   static int upKey() {
      return keyUp;
   }

   static int downKey() {
      return keyDown;
   }

   static int pageUpKey() {
      return keyLeft;
   }

   static int pageDownKey() {
      return keyRight;
   }

   static int fireKey() {
      return keyFire;
   }

   static int leftSoftKey() {
      return keyLeftSoft;
   }

   static int rightSoftKey() {
      return keyRightSoft;
   }

   static int backKey() {
      return keyBack;
   }

   /**
    * Returns the live table, not a copy.
    */
   static String[] getStrings() {
      return strings;
   }

   /**
    * Returns the shared static array itself, so edits made through it are what saveAuthData later
    * writes.
    */
   static String[] getCredentials() {
      return authData;
   }

   static String getServerUrl() {
      return serverUrl;
   }

   static void setServerUrl(String url) {
      serverUrl = url;
   }

   static main getMidlet(MailScreen screen) {
      return screen.midlet;
   }

   static ProgressDialog getProgress(MailScreen screen) {
      return screen.progressDialog;
   }

   static int getHeaderHeight(MailScreen screen) {
      return screen.headerHeight;
   }

   static int getBottomBarHeight(MailScreen screen) {
      return screen.footerHeight;
   }

   /**
    * Ad text, link and icon set through these three are copied by storeItems into any item stored
    * without ad text.
    */
   static void setAdText(MailScreen screen, String text) {
      screen.adText = text;
   }

   static void setAdUrl(MailScreen screen, String url) {
      screen.adUrl = url;
   }

   static void setAdIcon(MailScreen screen, byte[] icon) {
      screen.adIcon = icon;
   }

   /**
    * Indices point into strings, with -1 for a side without a label.
    */
   static void setSoftKeys(MailScreen screen, int leftIndex, int rightIndex) {
      screen.drawSoftKeys(leftIndex, rightIndex);
   }

   /**
    * true means the user cancelled; false means the request finished.
    */
   static boolean handleRequest(MailScreen screen, RequestTask request) {
      return screen.waitForRequest(request);
   }

   /**
    * Shows the mode 3 or mode 4 popup when midlet.mode has one of those values.
    */
   static void stopLoading(MailScreen screen) {
      screen.checkStatusPopup();
   }

   /**
    * The screen argument is not used, because all credentials are static.
    */
   static void saveSettings(MailScreen screen, boolean updateRequests) {
      saveAuthData(updateRequests);
   }

   static boolean storeItems(MailScreen screen, Vector items, int folder) {
      return screen.storeItems(items, folder);
   }

   /**
    * May return null, as loadMailItems does on any exception.
    */
   static Vector loadMessages(MailScreen screen, int folder, boolean robotsOnly) {
      return screen.loadMailItems(folder, robotsOnly);
   }

   static void fillPanel(MailScreen screen, int x, int y, int width, int height) {
      screen.drawTiles(x, y, width, height);
   }

   static Image getSkinImage() {
      return skinImage;
   }

   static Image getFolderImage() {
      return folderImage;
   }

   static Image getFolderSelImage() {
      return folderSelImage;
   }

   static Command2 getEmptyIcon() {
      return emptyIcon;
   }

   static Command2 getHeaderIcon() {
      return headerIcon;
   }

   static Command2 getTitleBar() {
      return titleBar;
   }

   static Command2 getUpArrow() {
      return upArrow;
   }

   static Command2 getDownArrow() {
      return downArrow;
   }

   static Command2 getScrollThumb() {
      return scrollThumb;
   }

   static Command2 getLargeIcon() {
      return largeIcon;
   }

   static Command2 getCheckboxEmpty() {
      return checkboxEmpty;
   }

   static Command2 getCheckboxChecked() {
      return checkboxChecked;
   }

   static Command2 getRadioOn() {
      return radioOn;
   }

   static Command2 getRadioOff() {
      return radioOff;
   }

   static Command2 getMoreIcon() {
      return moreIcon;
   }

   static Command2 getBackgroundIcon() {
      return backgroundIcon;
   }

   static Command2 getOpenIcon() {
      return openIcon;
   }

   static Command2 getSendIcon() {
      return sendIcon;
   }

   static Command2 getAddContactIcon() {
      return addContactIcon;
   }

   static Command2 getDeleteIcon() {
      return deleteIcon;
   }

   static Command2 getTextViewIcon() {
      return textViewIcon;
   }

   static Command2 getStatusIcon1() {
      return statusIcon1;
   }

   static Command2 getStatusIcon2() {
      return statusIcon2;
   }

   static Command2 getStatusIcon3() {
      return statusIcon3;
   }

   static Command2 getStatusIcon4() {
      return statusIcon4;
   }

   static Command2 getStatusIcon5() {
      return statusIcon5;
   }

   static Command2 getStatusIcon6() {
      return statusIcon6;
   }

   static Command2 getJpgIcon() {
      return jpgIcon;
   }

   static Command2 getPngIcon() {
      return pngIcon;
   }

   static Command2 getDocIcon() {
      return docIcon;
   }

   static Command2 getTxtIcon() {
      return txtIcon;
   }

   static Command2 getJavaIcon() {
      return javaIcon;
   }
}

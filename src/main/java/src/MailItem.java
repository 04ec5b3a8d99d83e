package src;

final class MailItem extends Record {
   String url;
   String serverName;
   String clientId;
   String firstName;
   String lastName;
   byte[] payload;
   String token;
   int retryCount;
   public int selectedIndex = 0;
   boolean soundOn = true;
   /**
    * History has a fixed 50 slots, and historyCount is the number in use.
    */
   String[] history = new String[50];
   int historyCount = 0;
   String nickname = "";
   String password = "";
   byte[] sessionKey;
   String hostAddress = "";
   String hostPort = "";
   String region = "";
   String version = "10кБ";
   public String description = "";

   private MailItem(MailScreen screen) {
      super(screen, (ParentRef)null);
   }

   final String getTitle() {
      return this.url;
   }

   final String getSubtitle() {
      // An empty server name is replaced with the default string in the field itself, so the
      // change persists after the first call.
      if (this.serverName == null || this.serverName.equals("")) {
         this.serverName = MailScreen.strings()[156];
      }

      return StorageUtil.normalizeCyrillic(this.serverName);
   }

   final Command2 getIcon() {
      return this.soundOn ? MailScreen.iconSoundOn() : MailScreen.iconSoundOff();
   }

   final String getAddress() {
      return this.description;
   }

   /**
    * StringBuffer appends a null name as the text "null".
    */
   final String getDate() {
      return new StringBuffer().append(this.firstName).append(" ").append(this.lastName).toString();
   }

   final String getBody() {
      return this.version;
   }

   MailItem(MailScreen screen, ParentRef parent) {
      this(screen);
   }
}

package src;

final class MailItem extends Record {
   String fromName;
   String topic;
   String from;
   String date;
   String time;
   byte[] msgBytes;
   String replyTo;
   int id;
   public int storeId = 0;
   boolean unread = true;
   /**
    * Attachments have a fixed 50 slots, and attachCount is the number in use.
    */
   String[] attachments = new String[50];
   int attachCount = 0;
   String adUrl = "";
   String adText = "";
   byte[] iconBytes;
   String smsNum = "";
   String smsText = "";
   String smsCost = "";
   String size = "10кБ";
   public String mark = "";

   private MailItem(MailScreen screen) {
      super(screen, null);
   }

   final String getTitle() {
      return this.fromName;
   }

   final String getSubtitle() {
      // An empty topic is replaced with the default string in the field itself, so the
      // change persists after the first call.
      if (this.topic == null || this.topic.equals("")) {
         this.topic = MailScreen.getStrings()[156];
      }

      return StorageUtil.normalizeCyrillic(this.topic);
   }

   final Command2 getIcon() {
      return this.unread ? MailScreen.getStatusIcon3() : MailScreen.getStatusIcon6();
   }

   final String getAddress() {
      return this.mark;
   }

   /**
    * StringBuffer appends a null date or time as the text "null".
    */
   final String getDate() {
      return new StringBuffer().append(this.date).append(" ").append(this.time).toString();
   }

   final String getBody() {
      return this.size;
   }

   MailItem(MailScreen screen, ParentRef parent) {
      this(screen);
   }
}

package src;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class FileBrowser extends ItemListMenu {
   private Enumeration entries;
   private String currentPath;
   private final MailScreen screen;

   FileBrowser(MailScreen screen, int x, int y, int width, int height) {
      super(screen, x, y, width, height);
      this.screen = screen;
      super.leftMargin = 7;
      super.topMargin = 0;
      super.labelWidth = 40;
      super.bottomMargin = 0;
      super.iconSize = 13;
      super.rowHeight = 31;
   }

   public final void activate() {
      // "DGB_ROOT" is a sentinel meaning the list of file system roots, not a URL.
      this.currentPath = "DGB_ROOT";
      this.loadEntries();
      super.activate();
      if (super.cursor == 0) {
         MailScreen.setFlags(this.screen, 0, 2);
      } else {
         MailScreen.setFlags(this.screen, 25, 2);
      }

   }

   final void activateParent() {
      super.activateParent();
   }

   public final boolean loadEntries() {
      super.items = new Vector();

      try {
         if (this.currentPath.equals("DGB_ROOT")) {
            this.entries = FileSystemRegistry.listRoots();
         } else {
            FileConnection connection = (FileConnection)Connector.open(this.currentPath);
            // Lists every entry, including hidden ones. The enumeration is taken before the
            // connection closes.
            this.entries = connection.list("*", true);
            connection.close();
         }

         // entry kinds: 0 = back to roots, 1 = file, 2 = directory
         FileEntry entry = null;
         boolean fetchNext;
         if (!this.currentPath.equals("DGB_ROOT")) {
            (entry = new FileEntry(this.screen, (ParentRef)null)).name = "../";
            entry.kind = 0;
            fetchNext = false;
         } else {
            fetchNext = true;
         }

         // Alternates between taking an entry and adding it. In a subdirectory the "../" entry is
         // added first.
         while(true) {
            if (fetchNext) {
               if (!this.entries.hasMoreElements()) {
                  return true;
               }

               (entry = new FileEntry(this.screen, (ParentRef)null)).name = (String)this.entries.nextElement();
               // A dot after the first character marks a file. Names without one, or with only a
               // leading dot, count as directories.
               if (entry.name.indexOf(46) > 0) {
                  entry.kind = 1;
                  fetchNext = false;
               } else {
                  entry.kind = 2;
                  fetchNext = false;
               }
            } else {
               super.items.addElement(entry);
               fetchNext = true;
            }
         }
      } catch (Exception e) {
      }

      // After an exception, items keeps whatever entries were added before the failure, and true
      // is still returned.
      return true;
   }

   final void drawEmpty() {
      ((AppCanvas)this.screen).textRenderer.setColor(0);
      ((AppCanvas)this.screen).textRenderer.setShadow(false);
      ((AppCanvas)this.screen).textRenderer.setFontType(0);
      ((AppCanvas)this.screen).textRenderer.drawText(((AppCanvas)this.screen).graphics, MailScreen.strings()[57], super.x + super.width / 2, super.y + super.height / 2 - ((AppCanvas)this.screen).textRenderer.glyphHeight(), 0);
      ((AppCanvas)this.screen).textRenderer.drawText(((AppCanvas)this.screen).graphics, MailScreen.strings()[58], super.x + super.width / 2, super.y + super.height / 2, 0);
   }

   public final void onKey(int key) {
      try {
         if (key == MailScreen.keyEnter() || key == MailScreen.keyEnterAlt()) {
            super.activateParent();
            MailScreen.pathState(this.screen).input.setString(this.screen.editView.getValue());
         }

         if ((key == MailScreen.keyOk() || key == MailScreen.keySelect()) && super.items != null && super.items.size() > 0) {
            FileEntry entry;
            // "../" goes straight back to the roots list, not one level up.
            if ((entry = (FileEntry)super.items.elementAt(super.cursor)).kind == 0) {
               this.currentPath = "DGB_ROOT";
               this.loadEntries();
               this.clearBackground();
               ((AppCanvas)this.screen).refresh();
            } else if (entry.kind == 2) {
               if (this.currentPath.equals("DGB_ROOT")) {
                  this.currentPath = new StringBuffer().append("file:///").append(entry.name).toString();
               } else {
                  this.currentPath = new StringBuffer().append(this.currentPath).append(entry.name).toString();
               }

               this.loadEntries();
               this.clearBackground();
               ((AppCanvas)this.screen).refresh();
            } else {
               // Picking a file stores its full URL and its bare name at slot pathCount, then
               // commits.
               MailScreen.pathState(this.screen).paths[MailScreen.pathState(this.screen).pathCount] = new StringBuffer().append(this.currentPath).append(entry.name).toString();
               MailScreen.pathState(this.screen).labels[MailScreen.pathState(this.screen).pathCount] = entry.name;
               ++MailScreen.pathState(this.screen).pathCount;
               MailScreen.pathState(this.screen).input.setString(this.screen.editView.getValue());
               this.screen.commitPath();
            }
         }

         // The base key handling runs after this class has acted on the key.
         super.onKey(key);
         MailScreen.setFlags(this.screen, 0, 2);
      } catch (Exception e) {
      }

   }

   /**
    * Blanks only the slots in use, then resets the count.
    */
   final void clearSelection() {
      for(int index = 0; index < MailScreen.pathState(this.screen).pathCount; ++index) {
         MailScreen.pathState(this.screen).paths[index] = "";
         MailScreen.pathState(this.screen).labels[index] = "";
      }

      MailScreen.pathState(this.screen).pathCount = 0;
   }
}

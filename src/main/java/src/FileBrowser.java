/*
 * Lets the user walk the device file system and pick a file to attach. Browsing starts at the list
 * of roots, which is marked by the sentinel path "DGB_ROOT". Each directory choice appends to
 * currentPath and rebuilds items through loadEntries, while the back entry jumps straight to the
 * roots. Choosing a file records its URL and its name in the midlet's attachment arrays, raises
 * attachmentCount and applies the text input. The items Vector is shared with the ItemListMenu
 * parent, which draws it and moves the cursor over it.
 */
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
      super.iconX = 7;
      super.iconY = 0;
      super.textX = 40;
      super.line1Y = 0;
      super.line2Y = 13;
      super.rowHeight = 31;
   }

   public final void activate() {
      // Every activation restarts at the roots rather than at the last directory shown.
      this.currentPath = "DGB_ROOT";
      this.loadEntries();
      super.activate();
      // The soft-key call depends on the cursor: the first argument is 0 when it is on the first
      // row and 25 otherwise, and the second is 2 in both cases.
      if (super.cursor == 0) {
         MailScreen.setSoftKeys(this.screen, 0, 2);
      } else {
         MailScreen.setSoftKeys(this.screen, 25, 2);
      }

   }

   final void activateParent() {
      super.activateParent();
   }

   /**
    * Rebuilds items from scratch and returns true on every path. Any exception, such as a failed
    * open or listing, is swallowed and keeps only the entries added so far. Below the roots, a
    * "../" entry of kind 0 comes first.
    */
   public final boolean loadEntries() {
      super.items = new Vector();

      try {
         if (this.currentPath.equals("DGB_ROOT")) {
            this.entries = FileSystemRegistry.listRoots();
         } else {
            FileConnection connection = (FileConnection)Connector.open(this.currentPath);
            // Lists every entry, including hidden ones. The enumeration is taken before the
            // connection closes, which it does even when the listing fails.
            try {
               this.entries = connection.list("*", true);
            } finally {
               connection.close();
            }
         }

         // entry kinds: 0 = back to roots, 1 = file, 2 = directory
         FileItem entry = null;
         boolean fetchNext;
         if (!this.currentPath.equals("DGB_ROOT")) {
            (entry = new FileItem(this.screen, null)).path = "../";
            entry.kind = 0;
            fetchNext = false;
         } else {
            fetchNext = true;
         }

         // fetchNext alternates between reading one name and adding it, so each listed name is
         // added once; the loop ends only when the enumeration runs out.
         while(true) {
            if (fetchNext) {
               if (!this.entries.hasMoreElements()) {
                  return true;
               }

               (entry = new FileItem(this.screen, null)).path = (String)this.entries.nextElement();
               // A dot after the first character makes a file: "a.txt" is kind 1. "docs/" and
               // ".hidden", whose dot is at index 0, are both kind 2 and treated as directories.
               if (entry.path.indexOf('.') > 0) {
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

      return true;
   }

   final void drawEmpty() {
      this.screen.textRenderer.setColor(0);
      this.screen.textRenderer.setShadow(false);
      this.screen.textRenderer.setFontType(0);
      // The first line, string 57, sits one glyph height above the vertical middle, and string 58
      // starts at the middle, so the pair straddles the centre.
      this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[57], super.x + super.width / 2, super.y + super.height / 2 - this.screen.textRenderer.glyphHeight(), FontStyle.ALIGN_CENTER);
      this.screen.textRenderer.drawText(this.screen.graphics, MailScreen.getStrings()[58], super.x + super.width / 2, super.y + super.height / 2, FontStyle.ALIGN_CENTER);
   }

   public final void onKey(int key) {
      try {
         if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey()) {
            super.activateParent();
            MailScreen.getMidlet(this.screen).textBox.setString(this.screen.editView.getText());
         }

         // Selection needs a non-empty list, because the cursor indexes items directly.
         if ((key == MailScreen.fireKey() || key == MailScreen.leftSoftKey()) && super.items != null && super.items.size() > 0) {
            FileItem entry;
            if ((entry = (FileItem)super.items.elementAt(super.cursor)).kind == 0) {
               this.currentPath = "DGB_ROOT";
               this.loadEntries();
               this.clearBackground();
               this.screen.refresh();
            } else if (entry.kind == 2) {
               if (this.currentPath.equals("DGB_ROOT")) {
                  this.currentPath = new StringBuffer().append("file:///").append(entry.path).toString();
               } else {
                  this.currentPath = new StringBuffer().append(this.currentPath).append(entry.path).toString();
               }

               this.loadEntries();
               this.clearBackground();
               this.screen.refresh();
            } else {
               // Picking a file stores its full URL and its bare name at slot attachmentCount, then
               // commits.
               MailScreen.getMidlet(this.screen).attachmentPaths[MailScreen.getMidlet(this.screen).attachmentCount] = new StringBuffer().append(this.currentPath).append(entry.path).toString();
               MailScreen.getMidlet(this.screen).attachmentNames[MailScreen.getMidlet(this.screen).attachmentCount] = entry.path;
               ++MailScreen.getMidlet(this.screen).attachmentCount;
               MailScreen.getMidlet(this.screen).textBox.setString(this.screen.editView.getText());
               this.screen.applyTextInput();
            }
         }

         // The parent's key handling runs after this class's own, and the soft keys are reset to 0
         // and 2 whatever key was pressed. An exception anywhere in the handler is dropped.
         super.onKey(key);
         MailScreen.setSoftKeys(this.screen, 0, 2);
      } catch (Exception e) {
      }

   }

   /**
    * Blanks only the slots in use, 0 to attachmentCount - 1, before resetting the count.
    */
   final void clearSelection() {
      for(int index = 0; index < MailScreen.getMidlet(this.screen).attachmentCount; ++index) {
         MailScreen.getMidlet(this.screen).attachmentPaths[index] = "";
         MailScreen.getMidlet(this.screen).attachmentNames[index] = "";
      }

      MailScreen.getMidlet(this.screen).attachmentCount = 0;
   }
}

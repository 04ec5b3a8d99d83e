/*
 * Holds a titled group of items together with the index of its selected entry; neither constructor
 * sets any field.
 */
package src;

import java.util.Vector;

final class MenuGroup {
   String title;
   Vector items;
   int selected;

   private MenuGroup(MailScreen screen) {
   }

   MenuGroup(MailScreen screen, ParentRef parent) {
      this(screen);
   }
}

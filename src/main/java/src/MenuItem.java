package src;

/**
 * Plain fields with no behaviour. The screen argument is not stored either.
 */
final class MenuItem {
   String id;
   String name;
   int selected;

   /**
    * The parent argument is not stored, so every field keeps its default.
    */
   MenuItem(MailScreen screen, ParentRef parent) {
   }
}

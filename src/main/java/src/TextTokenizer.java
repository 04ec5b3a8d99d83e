/*
 * Walks a byte buffer of simple tagged markup, and each nextElement call returns one token for the
 * next "<name>...</name>" pair. A token shares the parent's array and records only the inclusive
 * range between its tags, which getText decodes, getIntValue parses and getBytes copies. pos moves
 * past the matched closing tag, so repeated calls return siblings in order.
 */
package src;

public final class TextTokenizer {
   private byte[] data;
   private int start;
   private int end;
   private int pos;
   private String tagName = null;

   public final String getTagName() {
      return this.tagName;
   }

   TextTokenizer(byte[] data) {
      this.data = data;
      this.start = 0;
      // end is an inclusive index of the last byte.
      this.end = data.length - 1;
      this.pos = this.start;
   }

   private TextTokenizer(String tagName, byte[] data, int start, int end) {
      this.tagName = tagName;
      this.data = data;
      this.start = start;
      this.end = end;
      this.pos = this.start;
   }

   public final int getIntValue() {
      return StorageUtil.parseNumber(this.getText());
   }

   public final String getText() {
      return StorageUtil.decodeUtf8(this.data, this.start, this.end - this.start + 1);
   }

   public final byte[] getBytes() {
      byte[] bytes;
      // Copies end - start + 1 bytes. For "<a></a>" the token has start 3 and end 2, so the copy
      // is empty.
      for(int index = (bytes = new byte[this.end - this.start + 1]).length - 1; index >= 0; --index) {
         bytes[index] = this.data[this.start + index];
      }

      return bytes;
   }

   public final TextTokenizer nextElement() {
      // skip to the '<' that opens the next tag
      while(this.data[this.pos] != 60) {
         if (++this.pos >= this.end) {
            return null;
         }
      }

      int index = this.pos;

      while(this.data[index] != 62) {
         if (++index >= this.end) {
            return null;
         }
      }

      // The name is everything between '<' and '>', any attributes included, so "<a x>" only
      // closes at "</a x>".
      String name = StorageUtil.decodeBytesRange(this.data, this.pos + 1, index - this.pos - 1);
      int nameLength = name.length();
      int contentStart = index + 1;

      // search for the matching closing tag "</name>"
      while(true) {
         if (++index >= this.end) {
            return null;
         }

         // Nesting is not counted: the first closing tag with the same name ends the element. For
         // "<a>5</a>" the content range is 3 to 3, so getIntValue parses "5".
         if (this.data[index] == 60 && this.data[index + 1] == 47) {
            boolean matches = true;

            for(int offset = 0; offset < nameLength; ++offset) {
               if (this.data[index + offset + 2] != this.data[this.pos + offset + 1]) {
                  matches = false;
                  break;
               }
            }

            if (matches && this.data[index + 2 + nameLength] == 62) {
               this.pos = index + 1;
               return new TextTokenizer(name, this.data, contentStart, index - 1);
            }
         }
      }
   }
}

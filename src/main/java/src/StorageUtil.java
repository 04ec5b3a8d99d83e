/*
 * Wraps the record store API and text conversions. saveStore, loadStore and deleteStore each
 * handle a whole store. openStoreEnum, appendRecord, nextRecord, hasNextRecord, closeStore and the
 * size getters share the static store and enumerator fields, so openStoreEnum must succeed first
 * and closeStore should end the sequence. The byte codecs map a one-byte Cyrillic encoding through
 * charTable, and the UTF-8 pair covers Cyrillic in two bytes. The class also escapes form values,
 * parses numbers and sends SMS.
 */
package src;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class StorageUtil {
    private static RecordEnumeration enumerator = null;
    private static RecordStore store;
    /**
     * Holds 32 capital then 32 small Cyrillic letters without Ё and ё, so byte value 192 + k maps
     * to index k.
     */
    private static String charTable = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдежзийклмнопрстуфхцчшщъыьэюя";

    /**
     * An interruption is ignored, so the sleep may end early.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    public static void gcAndSleep(long ms) {
        System.gc();
        sleep(ms);
    }

    public static int parseNumber(String s) {
        // A value that is not a number throws NumberFormatException to the caller.
        return Integer.valueOf(s).intValue();
    }

    public static String formatNumber(int value) {
        return String.valueOf(value);
    }

    public static void deleteStore(String name) {
        try {
            // A store that does not exist throws a RecordStoreException here and is ignored, so
            // deleting an absent store does nothing.
            RecordStore rs = RecordStore.openRecordStore(name, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            while (re.numRecords() != 0) {
                rs.deleteRecord(re.nextRecordId());
                // the updated enumeration may keep its position; start again from the first record
                re.reset();
            }
            re.destroy();
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException ignored) {
        }
    }

    public static void saveStore(String name, byte[] data) {
        // Replaces any old store, so afterwards it holds only this one record; null data throws
        // NullPointerException, which is not caught.
        deleteStore(name);
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("ERROR saveRMS  " + e);
        }
    }

    public static byte[] loadStore(String name) {
        RecordStore rs = null;
        RecordEnumeration re = null;
        byte[] data;
        try {
            rs = RecordStore.openRecordStore(name, false);
            if (rs == null) {
                return null;
            }
            re = rs.enumerateRecords(null, null, true);
            // Returns the first record the enumeration yields; an absent or empty store raises a
            // RecordStoreException and gives null.
            data = re.nextRecord();
        } catch (RecordStoreException e) {
            data = null;
        } catch (Exception e) {
            data = null;
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
            if (re != null) {
                re.destroy();
            }
        } catch (Exception ignored) {
        }
        return data;
    }

    public static String normalizeCyrillic(String s) {
        char mapped;
        StringBuffer sb = new StringBuffer();
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char ch = s.charAt(i);
            // 168 and 184 become Ё (1025) and ё (1105). Chars 192 to 255 go through charTable.
            if (ch == 168) {
                mapped = 1025;
            } else {
                if (ch == 184) {
                    mapped = 1105;
                } else {
                    if (192 > ch || ch > 255) {
                        mapped = ch;
                        // Also accepts byte values widened with sign to char: 65448 becomes Ё,
                        // 65464 becomes ё, and 65472 to 65535 move down by 64432, so 65472 becomes
                        // 1040 (А) and 65535 becomes 1103 (я).
                        if (ch == 65448) {
                            mapped = 1025;
                        } else if (ch == 65464) {
                            mapped = 1105;
                        } else if (ch >= 65472 && ch <= 65535) {
                            mapped = (char) (ch - 64432);
                        }
                    } else {
                        mapped = charTable.charAt(ch - 192);
                    }
                }
            }
            sb.append(mapped);
        }
        return sb.toString();
    }

    public static String decodeBytes(byte[] bytes) {
        char ch;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int code = bytes[i];
            // Makes the byte unsigned, so -64 becomes 192 and maps to charTable index 0.
            if (code < 0) {
                code += 256;
            }
            if (code == 168) {
                ch = 1025;
            } else if (code == 184) {
                ch = 1105;
            } else if (192 > code || code > 255) {
                // Other bytes are cast directly, so a negative byte here widens with sign to a
                // char above 65407.
                ch = (char) bytes[i];
            } else {
                ch = charTable.charAt(code - 192);
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    public static String decodeBytesRange(byte[] bytes, int off, int len) {
        int end;
        char ch;
        StringBuffer sb = new StringBuffer();
        // An end past the array is cut to its length; off is not checked.
        int requestedEnd = off + len;
        if (requestedEnd > bytes.length) {
            end = bytes.length;
        } else {
            end = requestedEnd;
        }
        for (int i = off; i < end; i++) {
            int code = bytes[i];
            if (code < 0) {
                code += 256;
            }
            if (code == 168) {
                ch = 1025;
            } else if (code == 184) {
                ch = 1105;
            } else if (192 > code || code > 255) {
                ch = (char) bytes[i];
            } else {
                ch = charTable.charAt(code - 192);
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    public static byte[] encodeText(String s) {
        byte[] result = new byte[s.length()];
        int length = s.length();
        for (int i = 0; i < length; i++) {
            // Characters not found in the table keep the low 8 bits of their char code.
            byte code = (byte) s.charAt(i);
            if (s.charAt(i) == 1025) {
                code = -88;
            } else if (s.charAt(i) == 1105) {
                code = -72;
            } else {
                int k = charTable.length() - 1;
                while (true) {
                    if (k < 0) {
                        break;
                    } else if (s.charAt(i) == charTable.charAt(k)) {
                        // Stores the unsigned value k + 192 as a signed byte, so А at index 0
                        // becomes -64.
                        code = (byte) ((k + 192) - 256);
                        break;
                    } else {
                        k--;
                    }
                }
            }
            result[i] = code;
        }
        return result;
    }

    public static byte[] encodeUtf8(String s) {
        int next;
        // Every char takes at most two bytes, so twice the length is enough; the result is trimmed
        // to length.
        byte[] buffer = new byte[(s.length() + s.length())];
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (s.charAt(i) == 1025) {
                buffer[length] = -48;
                buffer[length + 1] = -127;
                next = length + 1 + 1;
            } else if (s.charAt(i) == 1105) {
                buffer[length] = -47;
                buffer[length + 1] = -111;
                next = length + 1 + 1;
            } else if (1040 <= c && c <= 1087) {
                buffer[length] = -48;
                buffer[length + 1] = (byte) (c - 1024 - 128);
                next = length + 1 + 1;
            } else if (1088 > c || c > 1103) {
                buffer[length] = (byte) c;
                next = length + 1;
            } else {
                // From 1088 (р) to 1103 (я), the lead is 0xD1 and the second byte is c - 1216, so
                // 1088 gives -128 (0x80).
                buffer[length] = -47;
                buffer[length + 1] = (byte) (c - 1024 - 192);
                next = length + 1 + 1;
            }
            length = next;
        }
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = buffer[i];
        }
        // Asks for garbage collection before returning, since the double-sized buffer is no longer
        // needed.
        System.gc();
        return result;
    }

    public static String decodeUtf8(byte[] bytes, int off, int len) {
        int end;
        char ch;
        StringBuffer sb = new StringBuffer();
        int requestedEnd = off + len;
        if (requestedEnd > bytes.length) {
            end = bytes.length;
        } else {
            end = requestedEnd;
        }
        int i = off;
        while (i < end) {
            if (bytes[i] == -48 && i + 1 < bytes.length) {
                // A lead byte that ends the array has no second byte; the last branch keeps it.
                int second = bytes[i + 1] + 128;
                if (second == 1) {
                    ch = 1025;
                } else if (second >= 16 && second <= 79) {
                    // After 0xD0, second bytes 0x90–0xBF give 16–63, the first 48 table letters.
                    ch = charTable.charAt(second - 16);
                } else {
                    ch = '?';
                }
                i++;
            } else if (bytes[i] == -47 && i + 1 < bytes.length) {
                // After 0xD1, adding 192 puts 0x80 to 0x8F at 64 to 79, table indexes 48 to 63 (р
                // to я), and 0x91 at 81, which gives ё.
                int second = bytes[i + 1] + 192;
                if (second == 81) {
                    ch = 1105;
                } else if (second >= 16 && second <= 79) {
                    ch = charTable.charAt(second - 16);
                } else {
                    ch = '?';
                }
                i++;
            } else {
                ch = (char) bytes[i];
            }
            sb.append(ch);
            i++;
        }
        return sb.toString();
    }

    /**
     * Escapes '&', '+' and '%', so that a form value or query value reads back unchanged; all other
     * characters are left unchanged.
     */
    public static String escapeForm(String s) {
        // For example "a&b+c" becomes "a%26b%2Bc".
        StringBuffer stringBuffer = new StringBuffer(s.length());
        int length = s.length();
        for (int i = 0; i < length; i++) {
            switch (s.charAt(i)) {
                case '&':
                    stringBuffer.append("%26");
                    break;
                case '+':
                    stringBuffer.append("%2B");
                    break;
                case '%':
                    stringBuffer.append("%25");
                    break;
                default:
                    stringBuffer.append(s.charAt(i));
                    break;
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Creates the store if it is missing, so later calls see an empty store rather than an error.
     */
    public static void openStoreEnum(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
            enumerator = store.enumerateRecords(null, null, true);
            enumerator.reset();
        } catch (RecordStoreException ignored) {
        }
    }

    /**
     * Adds to the store opened by openStoreEnum; with no store ever opened, store is null and the
     * NullPointerException is not caught.
     */
    public static void appendRecord(byte[] data) {
        try {
            store.addRecord(data, 0, data.length);
        } catch (RecordStoreException ignored) {
        }
    }

    public static void closeStore() {
        try {
            enumerator.destroy();
            store.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
    }

    /**
     * Advances the shared enumerator, which throws NullPointerException if openStoreEnum never
     * created one.
     */
    public static byte[] nextRecord() {
        try {
            // Set before the read, so it holds the id even when getRecord then fails and null is
            // returned.
            lastRecordId = enumerator.nextRecordId();
            return store.getRecord(lastRecordId);
        } catch (RecordStoreException ignored) {
            return null;
        }
    }

    public static boolean hasNextRecord() {
        return enumerator.hasNextElement();
    }

    public static void deleteRecord(String name, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            rs.deleteRecord(id);
            rs.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
    }

    public static int lastRecordId = 0;

    /**
     * Both size getters return -1 when the shared store is not open.
     */
    public static int getStoreSize() {
        try {
            return store.getSize();
        } catch (RecordStoreNotOpenException e) {
            return -1;
        }
    }

    public static int getAvailableSize() {
        try {
            return store.getSizeAvailable();
        } catch (RecordStoreNotOpenException e) {
            return -1;
        }
    }

    /**
     * Each slot stays 0 when its store is missing, so a failure in one store does not hide the
     * others.
     */
    public static int[] getMailCounts() {
        int[] counts = {0, 0, 0};
        try {
            RecordStore rs = RecordStore.openRecordStore("wmail_mails1", false);
            counts[0] = rs.getNumRecords();
            rs.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("wmail_4mails1", false);
            counts[1] = rs.getNumRecords();
            rs.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("wmail_out1", false);
            counts[2] = rs.getNumRecords();
            rs.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
        return counts;
    }

    public static int[] loadNewIds() {
        byte[] data = null;
        try {
            // Creates the store if absent; with no records, data stays null and the method returns
            // null after closing.
            openStoreEnum("wmail_new1");
            while (true) {
                if (!hasNextRecord()) {
                    break;
                }
                // Skips records that read as null and stops at the first record with data, which
                // is decoded with the platform default charset.
                data = nextRecord();
                if (data != null) {
                    break;
                }
            }
            if (data != null) {
                closeStore();
                return parseIntList(new String(data));
            }
        } catch (Exception ignored) {
        }
        closeStore();
        return null;
    }

    /**
     * Each number must be followed by a space, as in "3 14 15 ". The last number without one, an
     * empty string or more than 700 numbers makes a call throw, and the method then returns null.
     */
    public static int[] parseIntList(String s) {
        try {
            int[] numbers = new int[700];
            int last = -1;
            int space = 0;
            while (space > -1) {
                int index = last + 1;
                int nextSpace = s.indexOf(32);
                numbers[index] = Integer.parseInt(s.substring(0, nextSpace));
                last = index;
                space = nextSpace;
                // Stops once nothing follows the last space, so "3 14 " yields {3, 14}.
                if (s.length() <= space + 1) {
                    break;
                }
                s = s.substring(space + 1);
            }
            int count = last + 1;
            int[] result = new int[count];
            // Copies only the filled slots, so the result has exactly count entries.
            System.arraycopy(numbers, 0, result, 0, count);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false on any failure to open, build or send, and still closes a connection that was
     * opened.
     */
    public static boolean sendSms(String to, String msg) {
        MessageConnection conn = null;
        boolean sent = true;
        try {
            conn = (MessageConnection) Connector.open("sms://" + to);
            TextMessage txtMessage = (TextMessage) conn.newMessage("text");
            txtMessage.setPayloadText(msg);
            conn.send(txtMessage);
        } catch (Exception e) {
            sent = false;
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (IOException ignored) {
        }
        return sent;
    }

    /**
     * Returns a fixed multi-line recommendation text in Russian, framed by dashed lines.
     */
    public static String getPromoText() {
        return "-----------------\n" +
				"Добрый день!\n" +
				"Рекомендую интересную и полезную услугу - мобильную электронную почту MobiMail. " +
				"Она работает на любом мобильном телефоне." +
				"Благодаря ей мы и все наши знакомые сможем переписываться друг с другом " +
				"абсолютно бесплатно, и не придётся больше тратить деньги на SMS.\n" +
				"Сайт с подробным описанием услуги: www.mobimail.example\n" +
				"-----------------";
    }
}

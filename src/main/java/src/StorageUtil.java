package src;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Record store helpers and text conversion between single-byte Cyrillic, UTF-8 and Java strings.
 * The enumerator methods share static state and assume one open store at a time.
 */
public final class StorageUtil {
    private static RecordEnumeration enumerator = null;
    private static RecordStore store;
    private static String charTable = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдежзийклмнопрстуфхцчшщъыьэюя";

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
        return Integer.valueOf(s).intValue();
    }

    public static String formatNumber(int value) {
        return String.valueOf(value);
    }

    public static void deleteStore(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            // Records are removed one by one before the store is deleted.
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
        // Replaces the whole store so it holds just this one record.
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
            // Only the first record is read; a missing or empty store gives null.
            if (rs == null) {
                return null;
            }
            re = rs.enumerateRecords(null, null, true);
            data = re.nextRecord();
        } catch (RecordStoreException e) {
            data = null;
        } catch (Exception e2) {
            data = null;
        }
        // Closing runs whether or not the read succeeded.
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
            if (re != null) {
                re.destroy();
            }
        } catch (Exception e5) {
        }
        return data;
    }

    /**
     * Maps single-byte Cyrillic codes to Unicode, also the same codes sign-extended into 0xFF..
     * chars; other chars pass through.
     */
    public static String normalizeCyrillic(String s) {
        char c;
        StringBuffer sb = new StringBuffer();
        int l = s.length();
        for (int i = 0; i < l; i++) {
            char c2 = s.charAt(i);
            char c3 = c2;
            char c4 = c2;
            // 168 and 184 are the two letters outside the 192–255 block; they map to 1025 and
            // 1105.
            if (c2 == 168) {
                c = 1025;
            } else {
                if (c4 == 184) {
                    c = 1105;
                } else {
                    if (192 > c2 || c2 > 255) {
                        c = c3;
                        if (c4 == 65448) {
                            c = 1025;
                        } else if (c4 == 65464) {
                            c = 1105;
                        } else if (c4 >= 65472 && c4 <= 65535) {
                            // 65472 - 64432 = 1040, so a sign-extended 0xFFC0 becomes the first
                            // letter of the 1040 block.
                            c = (char) (c4 - 64432);
                        }
                    } else {
                        c = charTable.charAt(c2 - 192);
                    }
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String decodeBytes(byte[] bb) {
        char b;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bb.length; i++) {
            int c = bb[i];
            // Java bytes are signed; adding 256 gives the code 0–255.
            if (c < 0) {
                c += 256;
            }
            if (c == 168) {
                b = 1025;
            } else if (c == 184) {
                b = 1105;
            } else if (192 > c || c > 255) {
                // Outside the table the signed byte is cast directly, so bytes 128–191 other than
                // 168 and 184 become chars 0xFF80 and up.
                b = (char) bb[i];
            } else {
                b = charTable.charAt(c - 192);
            }
            sb.append(b);
        }
        return sb.toString();
    }

    public static String decodeBytesRange(byte[] bb, int off, int len) {
        int end;
        char b;
        StringBuffer sb = new StringBuffer();
        // The end is capped at the array length, so an overlong len reads only to the end.
        int end2 = off + len;
        if (end2 > bb.length) {
            end = bb.length;
        } else {
            end = end2;
        }
        for (int i = off; i < end; i++) {
            int c = bb[i];
            if (c < 0) {
                c += 256;
            }
            if (c == 168) {
                b = 1025;
            } else if (c == 184) {
                b = 1105;
            } else if (192 > c || c > 255) {
                b = (char) bb[i];
            } else {
                b = charTable.charAt(c - 192);
            }
            sb.append(b);
        }
        return sb.toString();
    }

    public static byte[] encodeText(String s) {
        byte[] b = new byte[s.length()];
        int l = s.length();
        for (int i = 0; i < l; i++) {
            // The low byte of the char is the default; only characters found in the table are
            // remapped.
            byte b2 = (byte) s.charAt(i);
            if (s.charAt(i) == 1025) {
                b2 = -88;
            } else if (s.charAt(i) == 1105) {
                b2 = -72;
            } else {
                int k = charTable.length() - 1;
                while (true) {
                    if (k < 0) {
                        break;
                    } else if (s.charAt(i) == charTable.charAt(k)) {
                        // Index k is written as byte k + 192; k = 0 gives 192, stored as -64.
                        b2 = (byte) ((k + 192) - 256);
                        break;
                    } else {
                        k--;
                    }
                }
            }
            b[i] = b2;
        }
        return b;
    }

    public static byte[] encodeUtf8(String s) {
        int k2;
        // Every char takes at most two bytes, so twice the length is enough; the result is trimmed
        // to k.
        byte[] r = new byte[(s.length() + s.length())];
        int k = 0;
        for (int j = 0; j < s.length(); j++) {
            char c = s.charAt(j);
            if (s.charAt(j) == 1025) {
                r[k] = -48;
                r[k + 1] = -127;
                k2 = k + 1 + 1;
            } else if (s.charAt(j) == 1105) {
                r[k] = -47;
                r[k + 1] = -111;
                k2 = k + 1 + 1;
            } else if (1040 <= c && c <= 1087) {
                r[k] = -48;
                // 1040 - 1024 - 128 = -112, the second byte 0x90 of the two-byte form.
                r[k + 1] = (byte) (c - 1024 - 128);
                k2 = k + 1 + 1;
            } else if (1088 > c || c > 1103) {
                // Any other char keeps only its low byte, which is correct just for ASCII.
                r[k] = (byte) c;
                k2 = k + 1;
            } else {
                r[k] = -47;
                // 1088 - 1024 - 192 = -128, the second byte 0x80 after the 0xD1 lead byte.
                r[k + 1] = (byte) (c - 1024 - 192);
                k2 = k + 1 + 1;
            }
            k = k2;
        }
        byte[] r2 = new byte[k];
        for (int j2 = 0; j2 < k; j2++) {
            r2[j2] = r[j2];
        }
        System.gc();
        return r2;
    }

    public static String decodeUtf8(byte[] bb, int off, int len) {
        int end;
        char b;
        StringBuffer sb = new StringBuffer();
        int end2 = off + len;
        if (end2 > bb.length) {
            end = bb.length;
        } else {
            end = end2;
        }
        int i = off;
        while (i < end) {
            if (bb[i] == -48 && i + 1 < bb.length) {
                // A lead byte that ends the array has no second byte; the last branch keeps it.
                int j = bb[i + 1] + 128;
                if (j == 1) {
                    b = 1025;
                } else if (j >= 16 && j <= 79) {
                    // After 0xD0, j 16–79 is 0x90–0xBF, the first 48 table letters.
                    b = charTable.charAt(j - 16);
                } else {
                    b = '?';
                }
                i++;
            } else if (bb[i] == -47 && i + 1 < bb.length) {
                // After 0xD1, 0x80 gives 64 and 0x8F gives 79, mapping to the last 16 letters;
                // 0x91 gives 81.
                int j2 = bb[i + 1] + 192;
                if (j2 == 81) {
                    b = 1105;
                } else if (j2 >= 16 && j2 <= 79) {
                    b = charTable.charAt(j2 - 16);
                } else {
                    b = '?';
                }
                i++;
            } else {
                b = (char) bb[i];
            }
            sb.append(b);
            i++;
        }
        return sb.toString();
    }

    /**
     * Escapes '&', '+' and '%', so that a form value or query value reads back unchanged; all other
     * characters are left unchanged.
     */
    public static String escapeForm(String s) {
        StringBuffer stringBuffer = new StringBuffer(s.length());
        int l = s.length();
        for (int i = 0; i < l; i++) {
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

    public static void openStoreEnum(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
            enumerator = store.enumerateRecords(null, null, true);
            enumerator.reset();
        } catch (RecordStoreException ignored) {
        }
    }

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

    public static byte[] nextRecord2() {
        try {
            // Stores the record id for a later delete; enumeration errors return null.
            lastRecordId = enumerator.nextRecordId();
            return store.getRecord(lastRecordId);
        } catch (RecordStoreException ignored) {
            return null;
        }
    }

    public static boolean hasNextRecord() {
        return enumerator.hasNextElement();
    }

    public static void deleteRecord2(String name, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            rs.deleteRecord(id);
            rs.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
    }

    public static int lastRecordId = 0;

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

    public static int[] getMailCounts() {
        int[] counts = {0, 0, 0};
        try {
            RecordStore rs = RecordStore.openRecordStore("wmail_mails1", false);
            counts[0] = rs.getNumRecords();
            rs.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
        try {
            RecordStore rs2 = RecordStore.openRecordStore("wmail_4mails1", false);
            counts[1] = rs2.getNumRecords();
            rs2.closeRecordStore();
        } catch (RecordStoreException ignored2) {
        }
        try {
            RecordStore rs3 = RecordStore.openRecordStore("wmail_out1", false);
            counts[2] = rs3.getNumRecords();
            rs3.closeRecordStore();
        } catch (RecordStoreException ignored3) {
        }
        return counts;
    }

    /**
     * Reads the first non-null record of the store as a space-separated list of ids, or returns
     * null.
     */
    public static int[] loadNewIds() {
        byte[] data = null;
        try {
            openStoreEnum("wmail_new1");
            while (true) {
                if (!hasNextRecord()) {
                    break;
                }
                data = nextRecord2();
                if (data != null) {
                    break;
                }
            }
            if (data != null) {
                // Closes only on success here; the final close covers the other paths.
                closeStore();
                int[] tmp = parseIntList(new String(data));
                return tmp;
            }
        } catch (Exception e) {
        }
        closeStore();
        return null;
    }

    public static int[] parseIntList(String s) {
        try {
            // At most 700 numbers; more throws, which gives null.
            int[] mArr = new int[700];
            int j = -1;
            int k = 0;
            while (k > -1) {
                int j2 = j + 1;
                // Each number must be followed by a space; when none is left, substring(0, -1)
                // throws and null is returned.
                int k2 = s.indexOf(32);
                mArr[j2] = Integer.parseInt(s.substring(0, k2));
                j = j2;
                k = k2;
                // A trailing space ends the loop normally.
                if (s.length() <= k + 1) {
                    break;
                }
                s = s.substring(k + 1);
            }
            int j3 = j + 1;
            int[] r = new int[j3];
            System.arraycopy(mArr, 0, r, 0, j3);
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean sendSms(String to, String msg) {
        MessageConnection conn = null;
        boolean stat = true;
        // Any failure from open to send returns false; the connection is closed either way.
        try {
            conn = (MessageConnection) Connector.open("sms://" + to);
            TextMessage txtMessage = (TextMessage) conn.newMessage("text");
            txtMessage.setPayloadText(msg);
            conn.send(txtMessage);
        } catch (Exception e) {
            stat = false;
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (IOException e2) {
        }
        return stat;
    }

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

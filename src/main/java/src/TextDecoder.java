package src;

final class TextDecoder {
    byte[] data;
    private final MailRenderer owner;

    private TextDecoder(MailRenderer mailRenderer) {
        this.owner = mailRenderer;
    }

    /**
     * end is exclusive. utf8 picks UTF-8 over plain byte decoding, and any decoding failure
     * yields "?".
     */
    public final String decode(int start, int end) {
        String result;
        try {
            if (this.owner.utf8) {
                result = StorageUtil.decodeUtf8(this.data, start, end - start);
            } else {
                result = StorageUtil.decodeBytesRange(this.data, start, end - start);
            }
        } catch (Exception e) {
            result = "?";
        }
        return result;
    }

    /**
     * The second argument is not used.
     */
    TextDecoder(MailRenderer mailRenderer, Placeholder unused) {
        this(mailRenderer);
    }
}

package src;

class InputField extends TextBase {

    private int innerHeight;

    public void onKey(int keyCode) {


        this.parent.onKey(keyCode);



    }

    InputField(final AppCanvas canvas, final int x, final int y, final int width, final int height, final FontStyle style) {

        super(canvas, x, y, width, height, 4000, style);
        style.charWidth(' ');
        this.innerHeight = height - 8;
        this.chars[0] = '\u0000';
        this.length = 1;
        canvas.slotWidth[3] = lineHeight - 2;

    }

    final void clear() {

        this.resetBuffer();

    }

    final void reset() {

        this.chars[0] = '\u0000';
        this.length = 1;
        this.resetBuffer();

    }

    void resetBuffer() {

    }

    final void setText(final String text) {

        final int length = text.length();
        for (int i = 0; i < length; ++i) {
            this.chars[i] = text.charAt(i);
        }
        this.length = length;

    }

    final String getEncodedText() {

        final StringBuffer s = new StringBuffer();
        for (int i = 0; i < this.length; ++i) {

            if (this.chars[i] != '\u0000') {

                switch (this.chars[i]) {
                    case '+': {
                        s.append("%2B");
                        break;
                    }
                    case '&': {
                        s.append("%26");
                        break;
                    }
                    default: {
                        s.append(this.chars[i]);
                        break;
                    }
                }

            }
        }
        return s.toString();

    }

    final String getText() {

        final StringBuffer s = new StringBuffer();
        for (int i = 0; i < this.length; ++i) {

            if (this.chars[i] != '\u0000') {
                s.append(this.chars[i]);
            }
        }
        return s.toString();

    }
}

/*
 * Adapts a label/value pair to a Record row: the label is the title and the value is the subtitle,
 * with icon 2 for an empty value and icon 1 otherwise, including null.
 */
package src;

final class TextItem extends Record {

    final String getTitle() {
        return this.label;
    }

    final String getSubtitle() {
        return this.value;
    }

    final Command2 getIcon() {
        if ("".equals(this.value)) {
            return MailScreen.getStatusIcon2();
        }
        return MailScreen.getStatusIcon1();
    }

    String label;
    String value;

    private TextItem(MailScreen screen) {
        super(screen, null);
    }

    TextItem(MailScreen screen, ParentRef ref) {
        this(screen);
    }

}

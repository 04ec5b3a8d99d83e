/*
 * Base record whose title, subtitle, icon, address, date and body are all null; the package
 * constructor ignores both arguments.
 */
package src;

class Record {
    private Record(MailScreen screen) {
    }

    String getTitle() {
        return null;
    }

    String getSubtitle() {
        return null;
    }

    Command2 getIcon() {
        return null;
    }

    String getAddress() {
        return null;
    }

    String getDate() {
        return null;
    }

    String getBody() {
        return null;
    }

    Record(MailScreen screen, ParentRef ref) {
        this(screen);
    }
}

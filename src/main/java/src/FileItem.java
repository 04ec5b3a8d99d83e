package src;

final class FileItem extends Record
{
    String path;
    String title;
    int kind;

    final String getTitle()
    {
        return path;
    }

    final String getSubtitle()
    {
        return title;
    }

    /**
     * The extension is matched anywhere in the path, not only at its end. The first match in this
     * order wins, and no match falls back to the empty icon.
     */
    final Command2 getIcon()
    {
        if(path.indexOf(".jpg") != -1)
            return MailScreen.getAttIcon1();
        if(path.indexOf(".png") != -1)
            return MailScreen.getAttIcon2();
        if(path.indexOf(".doc") != -1)
            return MailScreen.getAttIcon3();
        if(path.indexOf(".txt") != -1)
            return MailScreen.getAttIcon4();
        if(path.indexOf(".java") != -1)
            return MailScreen.getAttIcon5();
        else
            return MailScreen.getEmptyIcon();
    }

    private FileItem(MailScreen controller)
    {
        super(controller, null);
    }

    FileItem(MailScreen controller, ParentRef ref)
    {
        this(controller);
    }
}

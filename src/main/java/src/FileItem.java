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
            return MailScreen.getJpgIcon();
        if(path.indexOf(".png") != -1)
            return MailScreen.getPngIcon();
        if(path.indexOf(".doc") != -1)
            return MailScreen.getDocIcon();
        if(path.indexOf(".txt") != -1)
            return MailScreen.getTxtIcon();
        if(path.indexOf(".java") != -1)
            return MailScreen.getJavaIcon();
        else
            return MailScreen.getEmptyIcon();
    }

    private FileItem(MailScreen screen)
    {
        super(screen, null);
    }

    FileItem(MailScreen screen, ParentRef ref)
    {
        this(screen);
    }
}

package src;

final class FileItem extends Record
{
    String path;
    String title;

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
     * order wins, and no match falls back to the default command icon.
     */
    final Command2 getIcon()
    {
        if(path.indexOf(".jpg") != -1)
            return MailScreen.iconJpg();
        if(path.indexOf(".png") != -1)
            return MailScreen.iconPng();
        if(path.indexOf(".doc") != -1)
            return MailScreen.iconDoc();
        if(path.indexOf(".txt") != -1)
            return MailScreen.iconTxt();
        if(path.indexOf(".java") != -1)
            return MailScreen.iconJava();
        else
            return MailScreen.cmdDefault();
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

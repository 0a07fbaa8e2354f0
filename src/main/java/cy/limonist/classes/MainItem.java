package cy.limonist.classes;

import java.io.Serializable;

/**
 * One tile of the main screen, as init_src.php sends it.
 * Serializable like its twin MainItemTwo; fixed after construction.
 */
public class MainItem implements Serializable
{
    /**
     * All seven fields are set once in the constructor and only read afterwards; there are no
     * setters.
     */
    private String id;
    private String title;
    private String image;
    private String prep;
    private String badge;
    private String accountable;
    private String message;

    /**
     * Seven strings in the server's field order; prep is the tile's screen code and accountable "3"
     * means the tile only shows its message.
     */
    public MainItem(String _id, String _title, String _image, String _prep, String _badge, String _accountable, String _message)
    {
        this.id = _id;
        this.title = _title;
        this.image = _image;
        this.prep = _prep;
        this.badge = _badge;
        this.accountable = _accountable;
        this.message = _message;
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getImage()
    {
        return image;
    }

    /**
     * Returned exactly as the server sent it; nothing here checks it against known screen codes.
     */
    public String getPrep()
    {
        return prep;
    }

    public String getBadge()
    {
        return badge;
    }

    /**
     * Kept as text, so callers must compare it with the string "3", not a number.
     */
    public String getAccountable()
    {
        return accountable;
    }

    public String getMessage()
    {
        return message;
    }
}

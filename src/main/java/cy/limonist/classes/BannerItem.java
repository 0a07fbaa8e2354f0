/*
 * Holds one banner page's title, description and image string, each set once by the constructor
 * and afterwards only read back through the getters.
 */
package cy.limonist.classes;

/**
 * One page of Main's banner pager.
 */
public class BannerItem
{
    private String title;
    private String desc;
    private String image;

    public BannerItem(String _title, String _desc, String _image)
    {
        this.title = _title;
        this.desc = _desc;
        this.image = _image;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getImage()
    {
        return image;
    }
}

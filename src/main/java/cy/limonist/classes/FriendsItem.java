/*
 * Serializable, read-only record of fourteen strings covering id, name, detail, image, badge,
 * block_me, blocked, profil, chat, gender, city, follow, check and request. Each value is fixed by
 * the constructor and read back unchanged.
 */
package cy.limonist.classes;

import java.io.Serializable;

public class FriendsItem implements Serializable
{
    private String check;
    private String request;
    private String id;
    private String name;
    private String detail;
    private String image;
    private String badge;
    /**
     * block_me and blocked are separate strings. Nothing here keeps them consistent or turns them
     * into booleans.
     */
    private String block_me;
    private String blocked;
    private String profil;
    private String chat;
    private String gender;
    private String city;
    private String follow;

    /**
     * Argument order differs from assignment order: _check and _request come last but are assigned
     * first. city is the only parameter without an underscore, and because it shadows the field,
     * its assignment needs this.city.
     */
    public FriendsItem(String _id, String _name, String _detail,String _image, String _badge, String _block_me, String _blocked, String _profil, String _chat, String _gender, String city, String _follow,String _check,String _request)
    {
        this.check=_check;
        this.request=_request;
        this.id = _id;
        this.name = _name;
        this.detail = _detail;
        this.image = _image;
        this.badge = _badge;
        this.block_me = _block_me;
        this.blocked = _blocked;
        this.profil = _profil;
        this.chat = _chat;
        this.gender=_gender;
        this.city=city;
        this.follow=_follow;
    }

    public String getCheck()
    {
        return check;
    }

    public String getRequest()
    {
        return request;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDetail()
    {
        return detail;
    }

    public String getImage()
    {
        return image;
    }

    public String getBadge()
    {
        return badge;
    }

    public String getBlock_me()
    {
        return block_me;
    }

    public String getBlocked()
    {
        return blocked;
    }

    public String getProfil()
    {
        return profil;
    }

    public String getChat()
    {
        return chat;
    }

    public String getGender()
    {
        return gender;
    }

    public String getCity()
    {
        return city;
    }

    public String getFollow()
    {
        return follow;
    }
}

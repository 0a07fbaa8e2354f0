/*
 * Pairs a request type's id with its title; both are fixed by the constructor and only read
 * through the getters.
 */
package cy.limonist.classes;

/**
 * One request type of a support service.
 */
public class OnlineList
{
    private String id;
    private String title;

    public OnlineList(String _id, String _title)
    {
        this.id = _id;
        this.title = _title;
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }
}

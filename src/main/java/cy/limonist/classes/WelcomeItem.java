package cy.limonist.classes;

/**
 * LoginOptions only keeps an empty list of them and
 * reads nothing from one, so it has no members.
 */
public class WelcomeItem
{
}

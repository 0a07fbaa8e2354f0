package cy.limonist.highhills.app.lifeservices;

import cy.limonist.highhills.app.projects.Projects;

/**
 * Main's life services tile ("title"). Nothing in the app says what it lists: the title bar only,
 * as Projects shows it.
 */
public class LifeSupportServices extends Projects {
}

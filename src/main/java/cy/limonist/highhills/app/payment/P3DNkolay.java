package cy.limonist.highhills.app.payment;

/**
 * The installment payment's 3-D Secure page: the same page and answer as P3D_Garanti ("params").
 */
public class P3DNkolay extends P3D_Garanti {
}

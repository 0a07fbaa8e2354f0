// Stand-in for CreditCardEntry's CardValidCallback (library not served).
package com.devmarvel.creditcardentry.library;

public interface CardValidCallback {

    void cardValid(CreditCard card);
}

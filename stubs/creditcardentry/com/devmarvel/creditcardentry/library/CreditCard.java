// Stand-in for CreditCardEntry's CreditCard (library not served): the card that CreditCardForm holds.
package com.devmarvel.creditcardentry.library;

public class CreditCard {

    public enum CardType { VISA, MASTERCARD, AMEX, INVALID }

    private final String cardNumber, expDate, securityCode;
    private final Integer expMonth, expYear;
    private final CardType cardType;

    CreditCard(String cardNumber, String expDate, Integer expMonth, Integer expYear, String securityCode, CardType cardType) {
        this.cardNumber = cardNumber;
        this.expDate = expDate;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.securityCode = securityCode;
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /** "MM/YY" as typed. */
    public String getExpDate() {
        return expDate;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    /** The year's last two digits. */
    public Integer getExpYear() {
        return expYear;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public CardType getCardType() {
        return cardType;
    }
}

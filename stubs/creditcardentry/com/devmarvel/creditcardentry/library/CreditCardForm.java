// Stand-in for CreditCardEntry's CreditCardForm (library not served): fields for the card number,
// the expiry (MM/YY) and the security code. The card is valid when its type is known from the
// number, the number's Luhn sum holds, the expiry is not past and the code has the type's length;
// each edit that leaves it valid calls the CardValidCallback.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

public class CreditCardForm extends LinearLayout {

    private final EditText number, expiry, code;
    private CardValidCallback callback;

    public CreditCardForm(Context context) {
        this(context, null);
    }

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        number = field("Card number", 19, 2);
        expiry = field("MM/YY", 5, 1);
        expiry.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        code = field("CVV", 4, 1);
    }

    private EditText field(String hint, int maxLength, float weight) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                CreditCard card = card();
                if (card != null && callback != null)
                    callback.cardValid(card);
            }
        });
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public void setOnCardValidCallback(CardValidCallback callback) {
        this.callback = callback;
    }

    public boolean isCreditCardValid() {
        return card() != null;
    }

    private static CreditCard.CardType type(String digits) {
        int two = digits.length() >= 2 ? Integer.parseInt(digits.substring(0, 2)) : -1;
        int four = digits.length() >= 4 ? Integer.parseInt(digits.substring(0, 4)) : -1;
        if (digits.startsWith("4"))
            return CreditCard.CardType.VISA;
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720))
            return CreditCard.CardType.MASTERCARD;
        if (two == 34 || two == 37)
            return CreditCard.CardType.AMEX;
        return CreditCard.CardType.INVALID;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9)
                d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The card in the fields, or null while it is not valid. */
    private CreditCard card() {
        String digits = number.getText().toString().replaceAll("[^0-9]", "");
        String exp = expiry.getText().toString().trim();
        String cvv = code.getText().toString().trim();
        CreditCard.CardType type = type(digits);
        if (type == CreditCard.CardType.INVALID || digits.length() < 13 || !luhn(digits)
                || !cvv.matches(type == CreditCard.CardType.AMEX ? "\\d{4}" : "\\d{3}") || !exp.matches("\\d\\d/?\\d\\d"))
            return null;
        int month = Integer.parseInt(exp.substring(0, 2));
        int year = Integer.parseInt(exp.substring(exp.length() - 2));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR) % 100;
        if (month < 1 || month > 12 || year < thisYear || (year == thisYear && month < now.get(Calendar.MONTH) + 1))
            return null;
        return new CreditCard(digits, exp, month, year, cvv, type);
    }
}

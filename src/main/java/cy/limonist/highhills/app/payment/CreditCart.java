package cy.limonist.highhills.app.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.devmarvel.creditcardentry.library.CardValidCallback;
import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.google.gson.Gson;

import cy.limonist.classes.CardItem;
import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * New card: once the card form holds a valid card, it is added to APP.CARD, saved as JSON under
 * "CARD" and the screen closes (the card dialogs reload APP.CARD on return).
 */
public class CreditCart extends AppCompatActivity {
    LinearLayout top_left;
    MyTextView top_baslik;
    CreditCardForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_credit_cart);
        top_left = findViewById(R.id.top_left);
        top_baslik = findViewById(R.id.top_baslik);
        top_baslik.setText(getString(R.string.scr_new_card));
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        form = findViewById(R.id.credit_card_form);
        form.setOnCardValidCallback(new CardValidCallback() {
            @Override
            public void cardValid(CreditCard card) {
                // Once finish() has run, a further valid-card call adds nothing, so one visit
                // stores one card.
                if (isFinishing())
                    return;
                String number = card.getCardNumber();
                // The payment screens read the date as "MM/YY" and split it on "/".
                String date = String.format(Locale.US, "%02d/%02d", card.getExpMonth(), card.getExpYear());
                ArrayList<CardItem> cards = APP.CARD.getCards();
                // The date is built above, e.g. month 3 and year 27 give "03/27"; the last field
                // is the number's last four digits.
                cards.add(new CardItem(number, date, card.getSecurityCode(), card.getCardType().toString(), number.substring(number.length() - 4)));
                APP.CARD.setCards(cards);
                // commit writes synchronously, so the card is on disk before the screen closes and
                // the card dialogs reload APP.CARD.
                APP.e.putString("CARD", new Gson().toJson(APP.CARD));
                APP.e.commit();
                finish();
            }
        });
    }
}

/*
 * Walks the online-payment path under Robolectric: flat101() prepares the server, logs in, opens
 * MainPayment, taps the first flat and returns PaymentSub once both project rows are drawn. Each
 * test then types amounts into those rows or opens a project page, and hands the started intent to
 * a freshly built PaymentCardActivity, whose form pay() fills and submits. Screens are linked only
 * by passing AppRun.next(previous) into the next buildActivity call, so each step runs as its own
 * activity. The tests check the summed total, the server's acceptance and refusal, and what a
 * failed call leaves on screen.
 */
package cy.limonist.highhills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cy.limonist.highhills.app.finance.AccountancyAndFinance;
import cy.limonist.highhills.app.main.Main;
import cy.limonist.highhills.app.payment.MainPayment;
import cy.limonist.highhills.app.payment.PaymenSubSub;
import cy.limonist.highhills.app.payment.PaymentCardActivity;
import cy.limonist.highhills.app.payment.PaymentSub;

/** The user's flats, a flat's debts per project, card payment; the amounts' rules. Flat 101's debts only go down by 1.00 a run. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void payAFlatsDebtByCard() {
        PaymentSub sub = flat101();
        ListView rows = sub.findViewById(R.id.friends);
        // Row 0 pays 1 and row 1 nothing, so the sum handed to the card screen is 1.
        amount(rows, 0, "1");
        amount(rows, 1, ""); // nothing to pay there: counts as 0
        sub.findViewById(R.id.tv_odeme).performClick();
        PaymentCardActivity card = Robolectric.buildActivity(PaymentCardActivity.class, AppRun.next(sub)).setup().get();
        // The card screen shows the sum as 1.0 with the lira sign, a different format from the
        // list's two-decimal TL total.
        assertEquals("1.0₺", ((TextView) card.findViewById(R.id.tv_total)).getText().toString());
        // The reading link loads the sales terms into a WebView dialog, filled with the logged-in
        // user's name as buyer.
        card.findViewById(R.id.tv_read).performClick();
        AppRun.waitFor(() -> AppRun.dialog() != null && AppRun.dialog().findViewById(R.id.webView1) != null);
        assertTrue(shadowOf((WebView) AppRun.dialog().findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("Buyer: Ali Demir"));
        AppRun.dialog().dismiss();
        pay(card);
        // The server's answer arrives in the background; its positive button then goes back to
        // Main.
        AppRun.waitFor(() -> AppRun.screen(card).contains("Your payment of 1.00 TL has been received."));
        AppRun.dialog().findViewById(R.id.positive).performClick();
        assertEquals(Main.class.getName(), AppRun.next(card).getComponent().getClassName());
    }

    @Test
    public void amountsSumIntoTheTotalAndTheServerRefusesMoreThanTheDebt() {
        PaymentSub sub = flat101();
        ListView rows = sub.findViewById(R.id.friends);
        // The total is found through the pay button's parent because the row fields also use the
        // id total.
        TextView total = ((View) sub.findViewById(R.id.tv_odeme).getParent()).findViewById(R.id.total);
        assertTrue(total.getText().toString().endsWith(" TL")); // the debts' total, shown on load
        // Worked sum: 100000 plus "abc" read as 0 gives 100000.00, then 100000 plus 0.5 gives
        // 100000.50, both shown with two decimals and " TL".
        amount(rows, 0, "100000");
        amount(rows, 1, "abc"); // counts as nothing
        assertEquals("100000.00 TL", total.getText().toString());
        amount(rows, 1, "0.5");
        assertEquals("100000.50 TL", total.getText().toString());
        // Lets posted work, such as the list rebinding its rows, run before the listener count is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the rows' rebinding leaves each amount field with its own watcher alone
        assertEquals(1, ((List<?>) AppRun.field(rows.getChildAt(0).findViewById(R.id.total), "mListeners")).size());
        sub.findViewById(R.id.tv_odeme).performClick();
        PaymentCardActivity card = Robolectric.buildActivity(PaymentCardActivity.class, AppRun.next(sub)).setup().get();
        // 100000.50 is above the project's debt, so the server refuses and the progress dialog pd
        // must be closed again.
        pay(card);
        AppRun.waitFor(() -> AppRun.screen(card).contains("The amount is above the project's debt. Maintenance dues:"));
        assertFalse(((Dialog) AppRun.field(card, "pd")).isShowing());
        APP.path = "http://127.0.0.1:1/x";
        // Reuses the same flat's intent with the path pointed at an address nothing answers on, so
        // the rows' load fails and the empty-list message shows with pd closed.
        PaymentSub failed = Robolectric.buildActivity(PaymentSub.class, sub.getIntent()).setup().get();
        AppRun.waitFor(() -> AppRun.screen(failed).contains("No records were found."));
        assertFalse(((Dialog) AppRun.field(failed, "pd")).isShowing());
    }

    @Test
    public void projectPageWarnsOnZeroAndPaysTheTypedAmount() {
        PaymentSub sub = flat101();
        ((ListView) sub.findViewById(R.id.friends)).getChildAt(1).performClick();
        // Tapping row 1 opens that project's own page, whose amount field fills only once its load
        // answers.
        PaymenSubSub project = Robolectric.buildActivity(PaymenSubSub.class, AppRun.next(sub)).setup().get();
        EditText amount = project.findViewById(R.id.total);
        AppRun.waitFor(() -> amount.length() > 0);
        assertEquals("Pool renovation", ((TextView) project.findViewById(R.id.top_baslik)).getText().toString());
        // Zero is refused on the page itself with a warning and no start.
        amount.setText("0");
        project.findViewById(R.id.tv_odeme).performClick();
        assertTrue(AppRun.screen(project).contains("Please enter an amount greater than zero."));
        AppRun.dialog().dismiss();
        // The typed text passes on unchanged: the intent carries the project id in ids and
        // "1234567.89" in amounts, with no rounding or reformatting.
        amount.setText("1234567.89");
        project.findViewById(R.id.tv_odeme).performClick();
        Intent pay = AppRun.next(project);
        assertEquals(PaymentCardActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("P2 1234567.89", pay.getStringExtra("ids") + " " + pay.getStringExtra("amounts"));
        // The finance link on the project page opens AccountancyAndFinance.
        project.findViewById(R.id.tv_finans).performClick();
        assertEquals(AccountancyAndFinance.class.getName(), AppRun.next(project).getComponent().getClassName());
    }

    /** MainPayment of user 1, its first flat (101, two projects) tapped. */
    private static PaymentSub flat101() {
        AppRun.server();
        AppRun.login();
        MainPayment list = Robolectric.buildActivity(MainPayment.class, new Intent().putExtra("title", "Online Payment")).setup().get();
        ListView flats = list.findViewById(R.id.friends);
        // User 1 has two flats; the first row's view is passed so the click reaches a drawn row.
        AppRun.waitFor(() -> flats.getChildCount() == 2);
        flats.performItemClick(flats.getChildAt(0), 0, 0);
        PaymentSub sub = Robolectric.buildActivity(PaymentSub.class, AppRun.next(list)).setup().get();
        assertEquals("Block A1 Flat 5", ((TextView) sub.findViewById(R.id.top_baslik)).getText().toString());
        ListView rows = sub.findViewById(R.id.friends);
        // Two rows, one per project of this flat; callers use getChildAt(1), which is null until
        // the second row is drawn.
        AppRun.waitFor(() -> rows.getChildCount() == 2);
        return sub;
    }

    private static void amount(ListView rows, int row, String value) {
        ((EditText) rows.getChildAt(row).findViewById(R.id.total)).setText(value);
    }

    /** A valid card, the terms ticked (not before: no request), then the send confirmed. */
    private static void pay(PaymentCardActivity card) {
        // The form's first three children are the number, expiry and security-code fields, in that
        // order.
        ViewGroup form = card.findViewById(R.id.credit_card_form);
        ((EditText) form.getChildAt(0)).setText("4111111111111111");
        ((EditText) form.getChildAt(1)).setText("12/99");
        ((EditText) form.getChildAt(2)).setText("123");
        // Pressing send with the terms unticked must open no dialog at all.
        card.findViewById(R.id.tv_go).performClick();
        assertNull(AppRun.dialog());
        card.findViewById(R.id.lay_check).performClick();
        card.findViewById(R.id.tv_go).performClick();
        // The confirmation dialog's positive button sends the request.
        AppRun.dialog().findViewById(R.id.positive).performClick();
    }
}

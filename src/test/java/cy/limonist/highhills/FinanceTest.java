/*
 * Robolectric tests of the finance screens against the stub server: AccountancyAndFinance's grid
 * and bottom buttons, StaffFinance's flat list and its detail, and the error paths with no user or
 * an unreachable server. Each test starts the server itself at the current APP.path. Two tests
 * also log in user 1, whose identity the server uses to find flats and debts. The last test
 * changes the shared static APP.path to a closed port.
 */
package cy.limonist.highhills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cy.limonist.classes.ManagementItem;
import cy.limonist.highhills.app.finance.AccountancyAndFinance;
import cy.limonist.highhills.app.finance.FinanceSub;
import cy.limonist.highhills.app.finance.StaffFinance;
import cy.limonist.highhills.app.finance.StaffFinanceSub;
import cy.limonist.highhills.app.management.ManagementSub;

/** Accountancy and finance with its grid and bottom buttons, StaffFinance's flats. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    @Test
    public void accountancyOpensDetailsFlatsAndDebts() {
        AppRun.server();
        AppRun.login();
        // setup runs the activity through creation to resume, so its server request starts here.
        AccountancyAndFinance fin = Robolectric.buildActivity(AccountancyAndFinance.class).setup().get();
        AdapterView<?> grid = fin.findViewById(R.id.friends_finance);
        AppRun.waitFor(() -> grid.getChildCount() == 2); // the last two records are the bottom buttons
        assertEquals("My debts", ((TextView) fin.findViewById(R.id.bottom_title2)).getText().toString());
        // Grid item 0 opens a ManagementSub page. Item 1 opens StaffFinance, passing the item's
        // title.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(ManagementSub.class.getName(), shadowOf(fin).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent staff = shadowOf(fin).getNextStartedActivity();
        assertEquals(StaffFinance.class.getName(), staff.getComponent().getClassName());
        assertEquals("Flat accounts", staff.getStringExtra("title"));
        // The second bottom button, titled "My debts", opens FinanceSub, which fills its WebView
        // only after the server answers; hence the wait below.
        fin.findViewById(R.id.lay_bottom2).performClick();
        FinanceSub sub = Robolectric.buildActivity(FinanceSub.class, shadowOf(fin).getNextStartedActivity()).setup().get();
        WebView wv = sub.findViewById(R.id.wv);
        AppRun.waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
        // the user's identity and the item's type "1" reach the server: its debts per project
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("Block A1 Flat 5</td><td>Pool renovation"));
        // The page ends with a total line after the per-project rows.
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("Total debt:"));
    }

    @Test
    public void staffFinanceListsTheIdentitysFlats() {
        AppRun.server();
        AppRun.login();
        // StaffFinance takes its title bar text from the "title" extra.
        StaffFinance staff = Robolectric.buildActivity(StaffFinance.class,
                new Intent().putExtra("title", "Flat accounts")).setup().get();
        assertEquals("Flat accounts", ((TextView) staff.findViewById(R.id.top_baslik)).getText().toString());
        AdapterView<?> list = staff.findViewById(R.id.friends);
        // The stub gives user 1 two flats; the list fills asynchronously.
        AppRun.waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        StaffFinanceSub sub = Robolectric.buildActivity(StaffFinanceSub.class, shadowOf(staff).getNextStartedActivity()).setup().get();
        assertEquals("Block A1 Flat 5", ((TextView) sub.findViewById(R.id.top_baslik)).getText().toString());
        // This is asserted right after setup with no wait, so StaffFinanceSub has loaded its HTML
        // by the end of setup.
        assertTrue(shadowOf((WebView) sub.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data.contains("A1-05: debt"));
    }

    @Test
    public void noUserOrNoServerAnswersAndDropsTheSpinner() {
        AppRun.server();
        String error = "An unexpected connection error has occurred.";
        StaffFinance staff = Robolectric.buildActivity(StaffFinance.class, new Intent().putExtra("title", "Flat accounts")).setup().get();
        // The error text appears on the screen, in a dialog or view, once the request has failed.
        AppRun.waitFor(() -> AppRun.screen(staff).contains(error)); // no user: no flats
        // The progress dialog pd is reached by reflection; it must also be dismissed on the error
        // path.
        assertFalse(((Dialog) AppRun.field(staff, "pd")).isShowing());
        // FinanceSub is given a hand-built item of type "1". Without flats for the identity, the
        // server's page reports that none is registered.
        FinanceSub sub = Robolectric.buildActivity(FinanceSub.class, new Intent().putExtra("item",
                new ManagementItem("4", "My debts", "", "", "1", "SEGUEFORFINANSDETAILSWITHSELECTIONRESULTVIEW"))).setup().get();
        WebView wv = sub.findViewById(R.id.wv);
        AppRun.waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("No flat is registered"));
        // Port 1 on localhost is expected to refuse connections, so the request fails quickly and
        // takes the app's connection-error path.
        APP.path = "http://127.0.0.1:1/x";
        AccountancyAndFinance fin = Robolectric.buildActivity(AccountancyAndFinance.class).setup().get();
        AppRun.waitFor(() -> AppRun.screen(fin).contains(error));
        // As with StaffFinance, the spinner must be closed once the failure has been reported.
        assertFalse(((Dialog) AppRun.field(fin, "pd")).isShowing());
    }
}

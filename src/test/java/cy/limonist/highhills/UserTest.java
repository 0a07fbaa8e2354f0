/*
 * Exercises the sign-in screens under Robolectric against server state prepared before each test.
 * Screens are chained by hand: a click starts the next activity, and AppRun.next() hands that
 * intent to the next buildActivity call. Results are checked in two places, the static
 * APP.main_user and the "USER" JSON kept in APP.myPrefs, read back with Gson. submit() fills
 * LoginMain's two fields and presses login whether or not they are valid.
 */
package cy.limonist.highhills;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cy.limonist.classes.USER;
import cy.limonist.highhills.app.main.Main;
import cy.limonist.highhills.app.user.*;

/** The login options, the login and the new account; then their warnings and refusals. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Before
    public void server() {
        AppRun.server();
    }

    @Test
    public void loginOptionsShowAgreementAndOpenBothWays() {
        LoginOptions options = Robolectric.buildActivity(LoginOptions.class).setup().get();
        WebView page = options.findViewById(R.id.contract);
        // The agreement page loads from the server path into the WebView.
        assertEquals(APP.path + "/privacy_policies/user_agreements.html", shadowOf(page).getLastLoadedUrl());
        options.findViewById(R.id.lay_user).performClick();
        assertEquals(LoginMain.class.getName(), AppRun.next(options).getComponent().getClassName());
        options.findViewById(R.id.lay_new_user).performClick();
        assertEquals(LoginNew.class.getName(), AppRun.next(options).getComponent().getClassName());
    }

    @Test
    public void loginStoresTheUserAndOpensMain() {
        LoginMain login = submit("ali@example.com", "1234");
        // LoginMain finishes itself once the server accepts, starting Main.
        AppRun.waitFor(login::isFinishing);
        assertEquals(Main.class.getName(), AppRun.next(login).getComponent().getClassName());
        String json = APP.myPrefs.getString("USER", null);
        USER u = new Gson().fromJson(json, USER.class);
        // Every stored field must come from the server's record for user 1; identitiy is spelled
        // as the USER field is.
        assertEquals("1|Ali|Demir|ali@example.com|+905331110001|" + APP.path + "/img/user1.png|M|12345678901",
                String.join("|", u.id, u.name, u.surname, u.email, u.phone, u.image, u.gender, u.identitiy));
        assertFalse(json.contains("\"pass\"")); // the password stays in memory only
        // The stored user and the one in memory must agree.
        assertEquals(u.identitiy, APP.main_user.identitiy);
    }

    @Test
    public void newAccountInThreeStepsThenMain() {
        // "9" followed by nanoTime mod 10^10, so each run gets a new number: 123456789012345 gives
        // "96789012345"; a remainder with leading zeros gives a shorter number, as there is no
        // padding.
        String identity = "9" + System.nanoTime() % 10000000000L;
        Activity first = Robolectric.buildActivity(LoginNew.class).setup().get();
        ((EditText) first.findViewById(R.id.et_code_new)).setText(identity);
        first.findViewById(R.id.lay_skip).performClick();
        // The second step is built from the first step's intent, which carries the identity.
        Activity second = Robolectric.buildActivity(LoginNewSecond.class, AppRun.next(first)).setup().get();
        ((EditText) second.findViewById(R.id.et_pass_new)).setText("secret");
        ((EditText) second.findViewById(R.id.et_pass_new_again)).setText("secret");
        second.findViewById(R.id.tv_skip).performClick();
        Activity third = Robolectric.buildActivity(LoginNewThird.class, AppRun.next(second)).setup().get();
        third.findViewById(R.id.tv_donee).performClick();
        AppRun.waitFor(() -> AppRun.screen(third).contains("Your account has been created."));
        AppRun.dialog().findViewById(R.id.positive).performClick();
        // Main starts only after the dialog is closed, so the test waits for it.
        AppRun.waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
        assertEquals(Main.class.getName(), AppRun.next(third).getComponent().getClassName());
        String json = APP.myPrefs.getString("USER", null);
        USER u = new Gson().fromJson(json, USER.class);
        assertEquals(identity, u.identitiy);
        assertFalse(u.id.isEmpty());
        // Neither the password nor any copy of it reaches the stored JSON.
        assertFalse(json.contains("secret"));
    }

    @Test
    public void emptyFieldsWarnAndGoNowhere() {
        String warning = "Please fill in all fields.";
        LoginMain login = submit("ali@example.com", "");
        assertTrue(AppRun.screen(login).contains(warning));
        Activity first = Robolectric.buildActivity(LoginNew.class).setup().get();
        // Empty identity field: a warning and no start.
        first.findViewById(R.id.lay_skip).performClick();
        assertTrue(AppRun.screen(first).contains(warning));
        // Built without an intent, so only the two password checks are in play.
        Activity second = Robolectric.buildActivity(LoginNewSecond.class).setup().get();
        ((EditText) second.findViewById(R.id.et_pass_new)).setText("secret");
        second.findViewById(R.id.tv_skip).performClick();
        assertTrue(AppRun.screen(second).contains(warning));
        ((EditText) second.findViewById(R.id.et_pass_new_again)).setText("secrex");
        second.findViewById(R.id.tv_skip).performClick();
        assertTrue(AppRun.screen(second).contains("The two passwords do not match."));
        // None of these warnings leads to a start.
        assertNull(AppRun.next(second));
    }

    @Test
    public void loginRefusalShowsServerTextAndLogsOut() {
        AppRun.login();
        // A user is stored first, so the refusal can be seen clearing it.
        APP.e.putString("USER", new Gson().toJson(APP.main_user)).commit();
        LoginMain login = submit("ali@example.com", "wrong");
        AppRun.waitFor(() -> AppRun.screen(login).contains("The password is wrong."));
        assertNull(APP.main_user);
        // The refusal logs out both in memory and in prefs, and starts nothing.
        assertNull(APP.myPrefs.getString("USER", null));
        assertNull(AppRun.next(login));
    }

    private static LoginMain submit(String code, String pass) {
        LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
        ((EditText) login.findViewById(R.id.et_code)).setText(code);
        ((EditText) login.findViewById(R.id.et_pass)).setText(pass);
        login.findViewById(R.id.lay_login).performClick();
        return login;
    }
}

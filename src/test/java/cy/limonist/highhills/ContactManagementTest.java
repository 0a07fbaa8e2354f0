/*
 * Robolectric tests that start the stub server before each test, drive TabContact and the
 * management screens by clicks, and check what each screen loads or starts. Each next screen is
 * built from the Intent the previous one started, taken with AppRun.next. That call removes
 * intents from a queue in start order, so the order of clicks and next calls must match.
 */
package cy.limonist.highhills;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cy.limonist.highhills.app.main.TabContact;
import cy.limonist.highhills.app.main.WebContentUrl;
import cy.limonist.highhills.app.management.*;

/** The site's contact screen, and the management menu with its pages and announcements. */
@RunWith(RobolectricTestRunner.class)
public class ContactManagementTest {

    @Before
    public void server() {
        // Runs before each test, so every screen's server request is answered by the stub at
        // APP.path.
        AppRun.server();
    }

    @Test
    public void contactShowsTheSiteAndOpensItsLinks() {
        TabContact contact = Robolectric.buildActivity(TabContact.class).setup().get();
        TextView tel = contact.findViewById(R.id.tv_tel);
        // The contact fields are filled asynchronously. Waiting on the telephone text makes sure
        // the server's answer has been applied before the address and fax are read.
        AppRun.waitFor(() -> tel.getText().length() > 0);
        assertEquals("12 Hill Street, Kyrenia", ((TextView) contact.findViewById(R.id.tv_adres)).getText().toString());
        assertEquals("+90 392 444 0001", ((TextView) contact.findViewById(R.id.tv_fax)).getText().toString());
        // The phone tap opens a call dialog, not an Intent, so the check reads the dialog's text
        // from the screen. The number there carries no spaces, unlike the shown one.
        tel.performClick();
        assertTrue(AppRun.screen(contact).contains("+903924440000"));
        contact.findViewById(R.id.tv_mail).performClick();
        // The mail tap starts an Intent whose data holds the address as its scheme-specific part.
        assertEquals("info@highhills.example.com", AppRun.next(contact).getData().getSchemeSpecificPart());
        contact.findViewById(R.id.ll_yol_tarifi).performClick();
        // The directions link carries the site's coordinates as the daddr parameter.
        assertTrue(AppRun.next(contact).getDataString().contains("daddr=35.3364,33.3199"));
        contact.findViewById(R.id.lay_inst).performClick();
        Intent social = AppRun.next(contact);
        // Social links open inside the app's WebContentUrl, with the address under "detail".
        assertEquals(WebContentUrl.class.getName(), social.getComponent().getClassName());
        assertEquals("https://www.instagram.com/highhills", social.getStringExtra("detail"));
        shadowOf(contact.getApplication()).checkActivities(true); // no mail app: the tap does nothing
        contact.findViewById(R.id.tv_mail).performClick();
        // Nothing is queued. The test passes only if the tap's handler absorbs the failed start
        // instead of crashing.
        assertNull(AppRun.next(contact));
    }

    @Test
    public void managementPagesLinksContactAndAnnouncements() {
        // The menu is built with the title and main_id extras.
        Activity menu = Robolectric.buildActivity(Management.class,
                new Intent().putExtra("title", "Management").putExtra("main_id", "1")).setup().get();
        GridView items = menu.findViewById(R.id.friends);
        // The adapter is set only once the server's items have arrived.
        AppRun.waitFor(() -> items.getAdapter() != null);
        // Item 0 is a page whose HTML ManagementSub loads into its WebView wvV. Item 1 is a link:
        // ManagementSub starts an outside view of it and finishes itself, as the next two checks
        // show.
        items.performItemClick(null, 0, 0);
        Activity page = Robolectric.buildActivity(ManagementSub.class, AppRun.next(menu)).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wvV)).getLastLoadDataWithBaseURL().data.contains("Quiet hours"));
        items.performItemClick(null, 1, 1);
        Activity link = Robolectric.buildActivity(ManagementSub.class, AppRun.next(menu)).setup().get();
        assertEquals("https://www.example.com/highhills/management", AppRun.next(link).getDataString());
        assertTrue(link.isFinishing());
        // The top-right button opens the contact screen.
        menu.findViewById(R.id.top_right).performClick();
        assertEquals(TabContact.class.getName(), AppRun.next(menu).getComponent().getClassName());

        menu.findViewById(R.id.lay_duyuru).performClick();
        Activity news = Robolectric.buildActivity(ManagementSolves.class, AppRun.next(menu)).setup().get();
        GridView list = news.findViewById(R.id.friendss);
        AppRun.waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        // Announcement 0 shows its text in a dialog's WebView. AppRun.dialog returns only a
        // showing dialog, so if none opened this line fails.
        WebView text = AppRun.dialog().findViewById(R.id.wv);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("The pool opens on June 1st."));
        list.performItemClick(null, 1, 1);
        // Announcement 1 carries a document link, started as an Intent from the list screen itself
        // rather than in a dialog.
        assertEquals("https://www.example.com/highhills/general_assembly.pdf", AppRun.next(news).getDataString());
    }
}

/*
 * Covers four parts: the push service turning a data message into a notification, the
 * notifications list, logout from the profile opened by Main, and the friend settings dialog. The
 * push test calls onMessageReceived directly on a service built by Robolectric and reads back what
 * NotificationManager recorded. The profile test passes Main's started-for-result intent into a
 * built Home and feeds Home's result code back into Main. The friend tests share friend(), which
 * opens the dialog on a plain host activity and read the switch's private on field after each
 * server answer.
 */
package cy.limonist.highhills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cy.limonist.classes.FriendsItem;
import cy.limonist.highhills.app.main.Main;
import cy.limonist.highhills.app.main.Notifications;
import cy.limonist.highhills.app.profile.Home;
import cy.limonist.views.MyFriendSettingDialog;
import cy.limonist.views.MySecondAlerDialog;
import cy.limonist.views.MyZoomImageDialog;

/** The push, the notifications screen, the profile from Main, the friend settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushProfileFriendTest {

    @Test
    public void doorBellPushOpensNotifications() {
        AppRun.server();
        Bundle data = new Bundle();
        data.putString("title", "Console"); // no "message": no notification, and the service goes on
        // A fresh service per message; this first one must post nothing and must not throw.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The message value is a JSON string whose body becomes the notification text and whose
        // sound picks a raw resource.
        data.putString("message", "{\"title\":\"Door\",\"body\":\"Someone rings.\",\"sound\":\"door_bell\",\"click_action\":\"N\"}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Someone rings.", shadowOf(n).getContentText().toString());
        // The channel's sound URI path is "/" plus the raw resource id of door_bell.
        assertEquals("/" + R.raw.door_bell, nm.getNotificationChannel(n.getChannelId()).getSound().getPath());
        // Tapping the notification must open Notifications.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Notifications.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void notificationsFromAPushListTheUsersAndGoBackToMain() {
        AppRun.server();
        AppRun.login();
        // call_type "1" is the push entry; the list fills from the server with two rows.
        Notifications screen = Robolectric.buildActivity(Notifications.class, new Intent().putExtra("call_type", "1")).setup().get();
        ListView list = screen.findViewById(R.id.list);
        AppRun.waitFor(() -> list.getChildCount() == 2);
        assertTrue(AppRun.screen(screen).contains("A plumber will come on Monday at 10:00."));
        // The back button must start Main.
        screen.findViewById(R.id.top_left).performClick();
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileFromMainLogsOutAndMainFinishes() {
        AppRun.server();
        AppRun.login();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Waits for Main's address load to fill addressPart1, so Home receives the email extra.
        AppRun.waitFor(() -> AppRun.field(main, "addressPart1") != null);
        main.findViewById(R.id.top_leftt).performClick();
        ShadowActivity.IntentForResult profile = shadowOf(main).getNextStartedActivityForResult();
        Home home = Robolectric.buildActivity(Home.class, profile.intent).setup().get();
        assertEquals("info@highhills.example.com", ((TextView) home.findViewById(R.id.tv_email)).getText().toString());
        home.findViewById(R.id.tv_logout).performClick();
        assertNull(APP.main_user);
        // Home's result code after logout, fed back to Main, must make it finish.
        shadowOf(main).receiveResult(profile.intent, shadowOf(home).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void friendSettingsZoomBlockAndRemove() {
        MyFriendSettingDialog dialog = friend("2", "9002");
        // The photo opens a zoom dialog, dismissed before the switch is tried.
        dialog.findViewById(R.id.img).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyZoomImageDialog);
        ShadowDialog.getLatestDialog().dismiss();
        dialog.findViewById(R.id.toggle).performClick();
        AppRun.waitFor(() -> AppRun.dialog() == null); // the request's progress gone, no message
        // With the server accepting, the switch stays on.
        assertEquals(true, AppRun.field(dialog.findViewById(R.id.toggle), "on"));
        // Removing asks for confirmation first; after the server answers, the settings dialog
        // closes itself.
        dialog.findViewById(R.id.lay_remove).performClick();
        AppRun.dialog().findViewById(R.id.positive).performClick(); // confirm
        AppRun.waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void blockRefusedByTheServerRevertsTheSwitch() {
        MyFriendSettingDialog dialog = friend("99", "9099"); // no such friendship
        dialog.findViewById(R.id.toggle).performClick();
        // The refusal comes as a MySecondAlerDialog carrying the server's text.
        AppRun.waitFor(() -> AppRun.dialog() instanceof MySecondAlerDialog);
        assertEquals("There is no such friendship.", ((TextView) AppRun.dialog().findViewById(R.id.content)).getText().toString());
        // After the refusal the switch is back to off.
        assertEquals(false, AppRun.field(dialog.findViewById(R.id.toggle), "on"));
    }

    /** The dialog as its caller would open it for one of user 1's friends. */
    private static MyFriendSettingDialog friend(String id, String request) {
        AppRun.server();
        AppRun.login();
        // A bare Activity is enough to host the dialog.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the id and the last field differ between the two callers; the other twelve strings
        // are the same for both.
        MyFriendSettingDialog dialog = new MyFriendSettingDialog(host, new FriendsItem(id, "Ayse Kaya", "Block C3",
                APP.path + "/img/user2.png", "0", "0", "0", "", "", "F", "", "", "1", request));
        dialog.show();
        return dialog;
    }
}

/*
 * Builds a support request end to end under Robolectric: open() loads ManagementSupportServices
 * for main id "2", taps its first service and waits until MSSSub holds its two request types in
 * results. pickType() then chooses a type from the popup, the time picker and the photo picker
 * fill the rest, and the send is checked against what StubServer stored. The photo path chains
 * three activities by hand: MSSSub starts EZPhotoPickActivity for a result, the picker starts its
 * own gallery pick, and each result is fed back one step. A second test covers the local warnings
 * and a failed call.
 */
package cy.limonist.highhills;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cy.limonist.highhills.app.managementservices.MSSSub;
import cy.limonist.highhills.app.managementservices.ManagementSupportServices;
import siclo.com.ezphotopicker.api.EZPhotoPickActivity;
import stubserver.StubServer;

/** A support request from ManagementSupportServices' MSSSub, and its warnings. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void requestWithTypeTimeAndPhoto() throws Exception {
        MSSSub sub = open();
        // Position 1 of the popup is Electricity.
        pickType(sub, 1);
        assertEquals("Electricity", text(sub, R.id.tv_type));
        sub.findViewById(R.id.tv_start).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 10 hours and 5 minutes; the field pads the minutes to two digits, giving "10:05".
        time.updateTime(10, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("10:05", text(sub, R.id.tv_start));

        sub.findViewById(R.id.ll_camera).performClick();
        // Item 1 of the source dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // gallery
        ShadowActivity.IntentForResult pick = shadowOf(sub).getNextStartedActivityForResult();
        EZPhotoPickActivity picker = Robolectric.buildActivity(EZPhotoPickActivity.class, pick.intent).setup().get();
        // A 40 by 30 black PNG written to a temp file gives the picker a real image to decode;
        // deleteOnExit removes it when the JVM exits.
        File png = File.createTempFile("photo", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The picker's own gallery start gets RESULT_OK with that file's URI, then the picker's
        // result is passed back to MSSSub.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(sub).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRun.dialog().findViewById(R.id.positive).performClick(); // MyCropImageDialog: crop
        // The image is set asynchronously; a controller on the view shows it was loaded.
        AppRun.waitFor(() -> ((SimpleDraweeView) sub.findViewById(R.id.img)).getController() != null);

        ((EditText) sub.findViewById(R.id.et_message)).setText("The hall light is broken.");
        sub.findViewById(R.id.tv_send).performClick();
        AppRun.waitFor(() -> AppRun.screen(sub).contains("Receipt number:"));
        // StubServer's db is a private static JSON object; reading it shows what the request
        // actually sent.
        Field db = StubServer.class.getDeclaredField("db");
        db.setAccessible(true);
        JsonArray requests = ((JsonObject) db.get(null)).getAsJsonArray("requests");
        // The last stored request is this one; its image field is Base64 text.
        String image = requests.get(requests.size() - 1).getAsJsonObject().get("image").getAsString();
        // The bytes sent must equal the file at new_image_path byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get((String) AppRun.field(sub, "new_image_path"))), Base64.getDecoder().decode(image));
    }

    @Test
    public void missingTypeOrMessageWarnsAndAFailedCallTells() {
        MSSSub sub = open();
        // Sending with no type chosen warns before any call is made.
        sub.findViewById(R.id.tv_send).performClick();
        assertTrue(AppRun.screen(sub).contains("Please choose a request type."));
        AppRun.dialog().dismiss();
        pickType(sub, 0);
        ((EditText) sub.findViewById(R.id.et_message)).setText("  ");
        // A message of only spaces counts as no message.
        sub.findViewById(R.id.tv_send).performClick();
        assertTrue(AppRun.screen(sub).contains("Please write your message."));
        AppRun.dialog().dismiss();
        ((EditText) sub.findViewById(R.id.et_message)).setText("Water leak");
        // With type and message valid, an address nothing answers on makes the call itself fail.
        APP.path = "http://127.0.0.1:1/x";
        sub.findViewById(R.id.tv_send).performClick();
        AppRun.waitFor(() -> AppRun.screen(sub).contains("An unexpected connection error has occurred."));
    }

    /** Support services of main id "2", first service (Technical service) tapped. */
    private static MSSSub open() {
        AppRun.server();
        AppRun.login();
        ManagementSupportServices mss = Robolectric.buildActivity(ManagementSupportServices.class,
                new Intent().putExtra("title", "Requests").putExtra("main_id", "2")).setup().get();
        ViewGroup grid = mss.findViewById(R.id.friends);
        // Two services load; the first is tapped.
        AppRun.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        MSSSub sub = Robolectric.buildActivity(MSSSub.class, shadowOf(mss).getNextStartedActivity()).setup().get();
        assertEquals("Technical service", text(sub, R.id.top_baslik));
        // results must hold both types before pickType runs, since the popup lists them.
        AppRun.waitFor(() -> AppRun.field(sub, "results") != null && ((List<?>) AppRun.field(sub, "results")).size() == 2);
        return sub;
    }

    private static void pickType(MSSSub sub, int position) {
        sub.findViewById(R.id.tv_type).performClick();
        // MSSSub's private popup field, read after the tap that shows it.
        ListPopupWindow popup = (ListPopupWindow) AppRun.field(sub, "popup");
        // Waits until both rows are drawn, so performItemClick has a row to hit.
        AppRun.waitFor(() -> popup.getListView().getChildCount() == 2);
        popup.performItemClick(position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

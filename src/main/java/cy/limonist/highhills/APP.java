package cy.limonist.highhills;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import androidx.core.util.Pair;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import cy.limonist.classes.CardItem;
import cy.limonist.classes.CreateUserParams;
import cy.limonist.classes.USER;
import cy.limonist.views.MySecondAlerDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The Application: sets up the shared state that every screen
 * reads (preferences, the stored user and cards, device facts, the server address) and the
 * helpers for the server protocol and the status dialogs.
 */
public class APP extends Application {

    public static SharedPreferences myPrefs;
    /**
     * All screens share this one editor: they put values through it and then commit.
     */
    public static SharedPreferences.Editor e;
    /**
     * null until someone logs in, because Gson returns null for a missing "USER" preference.
     */
    public static USER main_user;
    /**
     * Never null after onCreate: with no "CARD" preference it starts as an empty list.
     */
    public static cy.limonist.classes.CARD CARD;
    public static CreateUserParams create_user_params;
    /**
     * version stays null if the package lookup fails; device_id is "" until a "regId" value has
     * been stored.
     */
    public static String path, language_id, version, device_id, android_id;
    /** The folder name the photo picker stores its photos under. */
    public static String file_prefix = "highhills";
    public static LocationManager mLocationManager;
    /**
     * These stay 0 when no fix was found; onCreate reads them once and never updates them.
     */
    public static double lat, lon;
    public static String[] part_cities;

    @Override
    public void onCreate() {
        super.onCreate();
        // Images go through Fresco's Java pipeline only; its native libraries are not shipped.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
        // Picasso.get() then works without its content provider. The singleton outlives a
        // re-created Application (a new test run), so the one already set is kept.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException ignored) {
        }

        // This must run before anything uses myPrefs or e, since every screen reads these statics.
        myPrefs = getSharedPreferences("highhills", MODE_PRIVATE);
        e = myPrefs.edit();
        Gson gson = new Gson();
        main_user = gson.fromJson(myPrefs.getString("USER", null), USER.class);
        String cards = myPrefs.getString("CARD", null);
        CARD = cards != null ? gson.fromJson(cards, cy.limonist.classes.CARD.class)
                : new cy.limonist.classes.CARD(new ArrayList<CardItem>());

        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // A host without a device id (an emulated run) gives null; the requests send it as text.
        if (android_id == null)
            android_id = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        language_id = Locale.getDefault().getLanguage();
        device_id = myPrefs.getString("regId", "");
        // Each request URL is path plus a script name, e.g. path + "/get_notification_list.php".
        path = getString(R.string.server_path);

        // The location is only known with the permission and a last fix; otherwise the manager
        // stays null and lat/lon 0.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Only enabled providers are tried, and the first with a last known fix wins.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    mLocationManager = lm;
                    lat = l.getLatitude();
                    lon = l.getLongitude();
                    break;
                }
            }
        }
    }

    /**
     * POSTs the pairs (androidx Pair of name and value) form-encoded to url. Returns the answer's
     * body, or "fail" when the call fails or the answer is not 200.
     */
    public static String post1(List pairs, String url) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Object o : pairs) {
                // Each element must be a Pair; any other element throws here, and the call returns
                // "fail".
                Pair pair = (Pair) o;
                if (body.length() > 0)
                    body.append('&');
                // String.valueOf turns a null value into the text "null" instead of failing.
                body.append(URLEncoder.encode(String.valueOf(pair.first), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(pair.second), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A stalled server gives "fail" after at most 15 s to connect or 30 s on a single
            // read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // The body of a non-200 answer is never read, so callers only ever see "fail".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "fail";
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1)
                buf.write(chunk, 0, n);
            in.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "fail";
        } finally {
            // This runs on every path, including the early "fail" return.
            if (conn != null)
                conn.disconnect();
        }
    }

    public static String base64Encode(String text) {
        // NO_WRAP keeps the output on one line so it fits a form value, e.g. "A" gives "QQ==".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String base64Decode(String text) {
        // Text that is not Base64 throws IllegalArgumentException; the list screens' catch turns
        // that into a failed load.
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * The text of the first element with that tag, or "" when the document has none.
     */
    public static String getElement(Document doc, String tag) {
        NodeList list = doc.getElementsByTagName(tag);
        // getTextContent joins all the text under the element, including text in nested tags.
        return list.getLength() > 0 ? list.item(0).getTextContent() : "";
    }

    /**
     * Shows text in a dialog with an OK that closes it. kind: 0 done, 1 connection error,
     * 2 warning, 3 information; each has its own icon and title.
     */
    public static void show_status(Activity activity, int kind, String text) {
        statusDialog(activity, kind, text).show();
    }

    /**
     * As show_status; the listener runs when the dialog closes.
     */
    public static void show_status_with_dismiss(Activity activity, int kind, String text,
                                                DialogInterface.OnDismissListener listener) {
        MySecondAlerDialog dia = statusDialog(activity, kind, text);
        dia.setOnDismissListener(listener);
        dia.show();
    }

    private static MySecondAlerDialog statusDialog(Activity activity, int kind, String text) {
        // kind indexes both arrays, so it must be 0 to 3; any other value throws
        // ArrayIndexOutOfBoundsException.
        int[] icons = {android.R.drawable.checkbox_on_background, android.R.drawable.stat_notify_error,
                android.R.drawable.ic_dialog_alert, android.R.drawable.ic_dialog_info};
        int[] titles = {R.string.v_status_done, R.string.v_status_error, R.string.v_status_warning,
                R.string.v_status_info};
        final MySecondAlerDialog dia = new MySecondAlerDialog(activity, icons[kind], activity.getString(titles[kind]),
                text, activity.getString(R.string.s12), true);
        // OK only dismisses the dialog, so a listener set by show_status_with_dismiss runs from
        // that dismiss.
        dia.setPositiveClicl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });
        return dia;
    }

    /**
     * fullScreen true hides the status bar over the activity, false shows it.
     */
    public static void setWindowsProperties(Activity activity, boolean fullScreen) {
        if (fullScreen)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Two decimals with a dot and no leading zero: 0 gives ".00", which PaymenSubSub reads as
     * nothing to pay.
     */
    public static String formatFigureTwoPlaces(double value) {
        // Locale.US keeps the dot whatever the device language; e.g. 1234.5 gives "1234.50" and
        // 0.5 gives ".50".
        return new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}

/*
 * Signs a user in: the sign-in tap checks that both fields are non-empty, copies them into fields
 * and starts a background task. That task gathers device and location details, posts them with the
 * credentials and parses the XML reply. On an OK reply it builds a user from the reply's second
 * part, keeps it in shared app state and saves it as JSON in preferences; on any other parsed
 * reply it clears that saved user. The string the background step returns picks, on the main
 * thread, either the main screen or a message. The header links to new-user registration and back
 * to the login options screen.
 */
package cy.limonist.highhills.app.user;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.gson.Gson;

import cy.limonist.classes.USER;
import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;
import cy.limonist.highhills.app.main.Main;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class LoginMain extends AppCompatActivity {
    Activity m_activity;
    private TransparentProgressDialog pd;
    /**
     * logEmail and LogPass are set by the sign-in tap before the task starts and read by it in the
     * background; LogPass is also handed to the stored user as its last constructor argument.
     */
    String logEmail, LogPass, type;
    EditText et_code, et_pass;
    LinearLayout lay_login;
    /**
     * Written by the background parse and read later by onPostExecute, which shows respPart2 as
     * the message when the result is "error".
     */
    private String respPart1, respPart2, respPart3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        type = getIntent().getStringExtra("type");
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_login_main);
        et_code = findViewById(R.id.et_code);
        et_pass = findViewById(R.id.et_pass);
        lay_login = findViewById(R.id.lay_login);
        // The shared header layout must be inflated into the stub first, or the header views
        // looked up below by id would not exist yet.
        ViewStub viewStub = findViewById(R.id.lay_stub);
        viewStub.setLayoutResource(R.layout.b_top_img_txt_txt);
        viewStub.inflate();

        MyTextView tv_baslik = findViewById(R.id.tv_baslik);
        tv_baslik.setTextColor(getResources().getColor(R.color.a_white11));
        tv_baslik.setText(getResources().getString(R.string.s_welcome));
        tv_baslik.setAllCaps(true);

        MyTextView tv_right = findViewById(R.id.tv_right);
        tv_right.setTextColor(getResources().getColor(R.color.a_white11));
        tv_right.setText(getResources().getString(R.string.s_new_userr));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is opened without finishing this screen, so pressing back there
                // returns here.
                startActivity(new Intent(m_activity, LoginNew.class));
            }
        });

        ImageView img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_close_white);
        LinearLayout top_left = findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the jump keeps this screen off the back stack, so back from the
                // options screen does not reopen it.
                startActivity(new Intent(m_activity, LoginOptions.class));
                finish();
            }
        });

        lay_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the text is not trimmed, so a field holding just
                // spaces passes.
                if (et_code.getText().toString().length() > 0 && et_pass.getText().toString().length() > 0) {
                    logEmail = et_code.getText().toString();
                    LogPass = et_pass.getText().toString();
                    // The progress dialog stays up until onPostExecute dismisses it, whichever
                    // result comes back.
                    pd.show();
                    new Connection().execute();
                } else
                    APP.show_status(m_activity, 2, getResources().getString(R.string.s_log_in_expp));

            }
        });
    }

    private class Connection extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            // The device id is re-read from preferences on every attempt and falls back to an
            // empty string if it was never stored.
            APP.device_id = APP.myPrefs.getString("regId", "");

            List<Pair> values = new ArrayList<>();
            // Each detail starts as an empty string, so a failed lookup still sends an encoded
            // empty value instead of a null.
            String device = "";
            String system = "";
            String country = "";
            String state = "";
            String city = "";
            try {
                device = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
                system = android.os.Build.VERSION.RELEASE;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Without a location manager the coordinates stay 0 and the geocoder is skipped, so
            // state and city are sent empty.
            double lat = 0, lng = 0;
            if (APP.mLocationManager != null) {
                lat = APP.lat;
                lng = APP.lon;
                Geocoder geocoder = new Geocoder(m_activity, Locale.getDefault());
                List<Address> addresses = null;
                try {
                    // The geocoder lookup is a blocking call, which is why it runs here off the
                    // main thread; only the first match is asked for, and an IOException leaves
                    // the place fields empty.
                    addresses = geocoder.getFromLocation(lat, lng, 1);
                    if (addresses != null && addresses.size() > 0) {
                        country = addresses.get(0).getCountryName();
                        state = addresses.get(0).getAdminArea();
                        city = addresses.get(0).getSubAdminArea();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Every value is base64 encoded before posting. Numbers are first turned into text, so
            // a latitude of 35.1 is sent as the encoding of "35.1" and a missing location as that
            // of "0.0".
            values.add(new Pair("param1", APP.base64Encode(logEmail)));
            values.add(new Pair("param2", APP.base64Encode(LogPass)));
            values.add(new Pair("param3", APP.base64Encode(lat + "")));
            values.add(new Pair("param4", APP.base64Encode(lng + "")));
            values.add(new Pair("param5", APP.base64Encode(state)));
            values.add(new Pair("param6", APP.base64Encode(city)));
            values.add(new Pair("param7", APP.base64Encode(APP.device_id)));
            values.add(new Pair("param8", APP.base64Encode("A")));
            values.add(new Pair("param9", APP.base64Encode(APP.android_id)));
            values.add(new Pair("param10", APP.base64Encode(device)));
            values.add(new Pair("param12", APP.base64Encode(system)));
            values.add(new Pair("param13", APP.base64Encode(APP.android_id)));
            values.add(new Pair("param14", APP.base64Encode(APP.version != null ? APP.version : "")));
            values.add(new Pair("param15", APP.base64Encode(APP.language_id)));

            // A null reply or the literal text "fail" skips parsing and yields "false".
            String response = APP.post1(values, "" + APP.path + "/account_panel/login_in.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // Refuse DOCTYPE declarations where the parser supports it
                    try {
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (Exception ignored) {
                    }
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        respPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                        respPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                        respPart3 = APP.base64Decode(APP.getElement(doc, "part3"));
                    }

                    // Only a first part equal to "OK" counts as a successful login; any other
                    // value is treated as a rejection whose text is in the second part.
                    if (respPart1.contentEquals("OK")) {
                        // User fields are separated by "[#]"
                        String[] user = respPart2.split("\\[#\\]");
                        USER u = new USER(user.length > 0 ? user[0] : "", user.length > 1 ? user[1] : "", user.length > 2 ? user[2] : "", user.length > 3 ? user[3] : "", user.length > 4 ? user[4] : "", user.length > 5 ? user[5] : "", user.length > 6 ? user[6] : "", user.length > 7 ? user[7] : "", LogPass);
                        APP.main_user = u;
                        Gson gson = new Gson();
                        String str_user = gson.toJson(u);
                        // commit writes synchronously, so the saved user is in preferences before
                        // the task reports success.
                        APP.e.putString("USER", str_user);
                        APP.e.commit();
                        return "true";
                    } else {
                        // A rejected login clears both the in-memory user and the stored one, so
                        // no earlier session survives it.
                        APP.main_user = null;
                        APP.e.putString("USER", null);
                        APP.e.commit();
                        return "error";
                    }

                } catch (Exception ex) {
                    // A parse or other failure falls through to the final "false", which shows the
                    // generic connection error.
                    ex.printStackTrace();
                }
            } else
                return "false";
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first so it never stays over the next screen or message.
            if (pd != null)
                pd.dismiss();
            // "true" opens the main screen and closes this one; "error" shows the server's text
            // with status 2; anything else shows the generic connection error with status 1.
            if (result.contentEquals("true")) {
                startActivity(new Intent(m_activity, Main.class));
                finish();
            } else {
                if (result.contentEquals("error"))
                    APP.show_status(m_activity, 2, respPart2);
                else
                    APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}

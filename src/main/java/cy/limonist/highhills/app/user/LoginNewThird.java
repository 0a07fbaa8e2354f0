/*
 * Completes account creation. Tapping the done view starts a background task that reads the stored
 * latitude and longitude and looks up a region and sub-region for them. The task base64-encodes
 * these, the identity and password from APP.create_user_params and the device values into fifteen
 * form fields, and posts them to the new_account endpoint. The XML reply's part1 decides the
 * outcome. "OK" builds a USER from part3 and the credentials, stores it as JSON under "USER" and
 * opens Main once the part2 message is dismissed; any other value clears the stored user and shows
 * part2 as an error.
 */
package cy.limonist.highhills.app.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;

import com.google.gson.Gson;

import cy.limonist.classes.USER;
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

public class LoginNewThird extends AppCompatActivity {

    private TransparentProgressDialog pd;
    private Activity m_activity;
    LinearLayout tv_done;
    private AppCompatTextView tv_prew,tv_again;

    /**
     * These hold the decoded part1, part2 and part3 of the reply. The background thread writes
     * them and onPostExecute reads them on the UI thread, where part2 supplies the dialog text in
     * both the success and the error case.
     */
    String respPart1,respPart2,respPart3;

    protected void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity=this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView( R.layout.z_login_new_third );

        tv_done=findViewById(R.id.tv_donee);
        tv_prew=findViewById(R.id.tv_prew);
        tv_again=findViewById(R.id.tv_again);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh task is created on each tap, because an AsyncTask instance can be
                // executed only once.
                new Connection2().execute();

            }
        });

    }

    class Connection2 extends AsyncTask<String, Void, String> {

        protected String doInBackground(final String... params) {
            // The result stays "false" when the network call fails or parsing throws. It becomes
            // "error" when part1 is not OK and "true" on success, and onPostExecute picks a dialog
            // for each of the three.
            String result = "false";
            String deviceName="";
            String osVersion="";
            try	{
                deviceName = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
                osVersion = android.os.Build.VERSION.RELEASE;
            } catch (final Exception e) {
                e.printStackTrace();}


            // If APP.mLocationManager is null, or geocoding finds nothing, zero coordinates and
            // empty region strings are sent.
            double lat=0,lon=0;
            String sCountry="",sCity="";
            if(APP.mLocationManager != null){
                lat = APP.lat;
                lon = APP.lon;
                Geocoder geocoder = new Geocoder(m_activity, Locale.getDefault());

                List<Address> addresses ;

                try {

                    // Geocoder lookup is blocking I/O, which is why it runs in doInBackground. At
                    // most one address is requested, and an IOException leaves the region strings
                    // empty.
                    addresses = geocoder.getFromLocation(lat,lon, 1);
                    if(addresses != null && addresses.size() > 0) {
                        sCountry = addresses.get(0).getCountryName();
                        sCountry = addresses.get(0).getAdminArea();
                        sCity = addresses.get(0).getSubAdminArea();
                    }
                }  catch (IOException e) {
                    e.printStackTrace();
                }
            }

            List<Pair<String, String>> data = new ArrayList<Pair<String, String>>();

            // Every value goes through APP.base64Encode before posting. Param4 is always the fixed
            // string "A".
            data.add(new Pair<String, String>("param1", APP.base64Encode(APP.create_user_params.getIdentitiy())));
            data.add(new Pair<String, String>("param2", APP.base64Encode(APP.create_user_params.getPass())));
            data.add(new Pair<String, String>("param3", APP.base64Encode(APP.device_id)));
            data.add(new Pair<String, String>("param4", APP.base64Encode("A")));
            // lat+"" uses the double's string form, so 35.1 is sent as "35.1" and the default 0 as
            // "0.0".
            data.add(new Pair<String, String>("param5", APP.base64Encode(lat+"")));
            data.add(new Pair<String, String>("param6", APP.base64Encode(lon+"")));
            data.add(new Pair<String, String>("param7", APP.base64Encode(sCountry)));
            data.add(new Pair<String, String>("param8", APP.base64Encode(sCity)));
            data.add(new Pair<String, String>("param9", APP.base64Encode(APP.android_id)));
            data.add(new Pair<String, String>("param10", APP.base64Encode(APP.android_id)));
            data.add(new Pair<String, String>("param11", APP.base64Encode(APP.android_id)));
            data.add(new Pair<String, String>("param12", APP.base64Encode(APP.android_id)));
            data.add(new Pair<String, String>("param13", APP.base64Encode(APP.android_id)));
            data.add(new Pair<String, String>("param14", APP.base64Encode(APP.version!=null? APP.version :"")));
            data.add(new Pair<String, String>("param15", APP.base64Encode(APP.language_id)));

            String response = APP.post1(data, APP.path+"/account_panel/new_account.php");
            // A null reply or the literal "fail" ends the task with "false" before any XML
            // parsing.
            if (response == null || response.contentEquals("fail"))
                return "false";
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();

                // getBytes() encodes the reply in the platform default charset before the DOM
                // parser reads it.
                Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                USER user=null;

                // Each pass makes the same three APP.getElement calls, so the fields are set
                // whenever the reply has at least one row element.
                for (int i=0; i < doc.getElementsByTagName("row").getLength(); i++) {
                    respPart1=APP.base64Decode(APP.getElement(doc, "part1"));
                    respPart2=APP.base64Decode(APP.getElement(doc, "part2"));
                    respPart3=APP.base64Decode(APP.getElement(doc, "part3"));

                }

                if(respPart1.contentEquals("OK")){
                    // The USER is built from part3, six empty strings, and then the identity and
                    // password. The same object is assigned both to APP.main_user and to the local
                    // variable.
                    user=APP.main_user=new USER(respPart3,"","","","","","",APP.create_user_params.getIdentitiy(),APP.create_user_params.getPass());
                    Gson gson = new Gson();
                    String json = gson.toJson(user);
                    // The user is stored as Gson JSON under the key "USER". Calling commit writes
                    // the change synchronously before the task returns.
                    APP.e.putString("USER", json);
                    APP.e.commit(); // commit changes
                    result = "true";
                }
                else{
                    APP.main_user=null;
                    // Writing null under "USER" on failure keeps no earlier account stored
                    // alongside a null APP.main_user.
                    APP.e.putString("USER", null);
                    APP.e.commit(); // commit changes
                    result = "error";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }



        protected void onPostExecute(final String result) {

            if (pd != null)
                pd.dismiss();
            if (result.contentEquals("true")) {
                // On success, Main starts only after the user dismisses the part2 message. Calling
                // finish() then removes this screen so back does not return to it.
                APP.show_status_with_dismiss(m_activity,0,
                        respPart2, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        startActivity(new Intent(m_activity, Main.class));
                        finish();
                    }
                });

            }
            else if( result.contentEquals("error"))
                APP.show_status(m_activity,2,respPart2);
            else
                APP.show_status(m_activity,1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }

    }}

/*
 * Shows a contact screen. On creation it fetches address details from the server in a background
 * task and splits them into fields. It then fills the text views, puts a marker on a map, and sets
 * click actions for directions, phone, mail and three social links. Connection4 does the request
 * and the parsing off the main thread and stores the results in the shared addressPart1 and
 * addressPart2 arrays. Its onPostExecute calls fillComponents, which parses the coordinates before
 * requesting the map, so onMapReady always sees parsed lat and lon. No click listener, the close
 * button included, is set until that fetch succeeds.
 */
package cy.limonist.highhills.app.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;
import cy.limonist.views.MyCallDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TabContact extends FragmentActivity implements OnMapReadyCallback {

    //Map islemleri
    private GoogleMap mMap;
    MyTextView tvAdres, tvTel, tvMail, tvFax;
    Activity m_activity;
    TransparentProgressDialog pd;

    private LinearLayout lay_close;

    /**
     * Site coordinates. They stay 0 until fillComponents parses them from addressPart1[7] and
     * addressPart1[8].
     */
    double lat = 0;
    double lon = 0;

    /**
     * Reply fields split on the literal [#]. In addressPart1, index 0 is the marker title, 1 the
     * snippet, 2 the address text, 3 the phone text, 4 the value given to MyCallDialog, 5 the fax,
     * 6 the mail, and 7 and 8 the coordinates. addressPart2 holds three social URLs.
     */
    String addressPart1[], addressPart2[];

    RelativeLayout yolTarifi;

    Marker marker;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        setContentView(R.layout.z_tab_contact);

        tvAdres = findViewById(R.id.tv_adres);
        tvTel = findViewById(R.id.tv_tel);
        tvMail = findViewById(R.id.tv_mail);
        tvFax = findViewById(R.id.tv_fax);

        // The network request cannot run on the main thread, so it goes through an AsyncTask, and
        // the views are filled only from its onPostExecute.
        Connection4 getData = new Connection4();
        getData.execute();
    }

    /**
     * Runs only after the getMapAsync call in fillComponents, so lat, lon and addressPart1 are
     * already set. showInfoWindow opens the title and snippet bubble without a tap, and the camera
     * animates to the site at zoom 10.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        LatLng siteLocation = new LatLng(lat, lon);

        Marker siteMarker = mMap.addMarker(new MarkerOptions()
                .position(siteLocation).title(addressPart1[0]).snippet(addressPart1[1]));
        siteMarker.showInfoWindow();
        mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(siteLocation, 10.0f));
    }

    /**
     * Runs on the main thread after a successful fetch. It needs at least nine fields in
     * addressPart1, with fields 7 and 8 numeric, or Double.valueOf throws NumberFormatException;
     * for example, "35.17" becomes 35.17.
     */
    public void fillComponents() {

        lat = Double.valueOf(addressPart1[7]);
        lon = Double.valueOf(addressPart1[8]);

        // The map is requested only after lat and lon are parsed, so the marker in onMapReady gets
        // the real position.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.haritafragment1);
        mapFragment.getMapAsync(this);

        yolTarifi = findViewById(R.id.ll_yol_tarifi);

        // Directions: try the Google Maps app first, then any handler for the URL
        yolTarifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double concatenation uses a locale-independent toString, so lat 35.1 and lon
                // 33.4 give ...daddr=35.1,33.4&saddr=Current+Location.
                String uri = String.format(Locale.ENGLISH, "https://maps.google.com/maps?daddr=" + lat + "," + lon + "&saddr=Current+Location" , getString(R.string.app_name));
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                // Pinning the class makes startActivity throw ActivityNotFoundException when that
                // Maps activity is absent, and that exception drives the fallback.
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        Intent unrestrictedIntent = new Intent(
                                android.content.Intent.ACTION_VIEW, Uri
                                .parse(uri));
                        // If no app handles the URL either, the inner catch swallows the error and
                        // the tap does nothing.
                        startActivity(unrestrictedIntent);
                    } catch (ActivityNotFoundException innerEx) {
                    }
                }
            }
        });

        lay_close = findViewById(R.id.lay_close);

        lay_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MyCallDialog gets field 4, not field 3, which is the phone text shown on screen.
                new MyCallDialog(m_activity, addressPart1[4]);
            }
        });

        tvMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mailto ACTION_SENDTO intent offers only mail handlers. If none is installed,
                // the tap is ignored.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",addressPart1[6], null));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });

        LinearLayout lay_face = findViewById(R.id.lay_face);
        lay_face.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // WebContentUrl loads the detail extra as a URL in its own WebView.
                startActivity(new Intent(TabContact.this, WebContentUrl.class)
                        .putExtra("title", "FACEBOOK")
                        .putExtra("detail", addressPart2[0]));
            }
        });

        LinearLayout lay_twit = findViewById(R.id.lay_twit);
        lay_twit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabContact.this, WebContentUrl.class)
                        .putExtra("title", "TWITTER")
                        .putExtra("detail", addressPart2[1]));
            }
        });

        LinearLayout lay_inst = findViewById(R.id.lay_inst);
        lay_inst.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabContact.this, WebContentUrl.class)
                        .putExtra("title", "INSTAGRAM")
                        .putExtra("detail", addressPart2[2]));
            }
        });

        tvAdres.setText(addressPart1[2]);
        tvTel.setText(addressPart1[3]);
        tvMail.setText(addressPart1[6]);
        tvFax.setText(addressPart1[5]);


    }

    private class Connection4 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... sUrl) {

            String document = null;
            List<Pair<String, String>> param = new ArrayList<>();
            // Sends "0" when no user is logged in, and each value is base64-encoded before
            // posting.
            param.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id:"0"))); //param 1 ==> main_user
            param.add(new Pair<>("param2", APP.base64Encode(APP.version))); //param 2 ==> version
            param.add(new Pair<>("param3", APP.base64Encode("A")));

            document = APP.post1(param, APP.path + "/get_address_details.php");

            // A null reply or the literal reply "fail" is treated as failure and yields "false"
            // without parsing.
            if(document !=null && !document.contentEquals("fail")) {
                try {

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(document.getBytes()));
                    // If the reply has no row element, the loop never runs and the arrays stay
                    // null. The check below then throws, and the catch turns that into "false".
                    int len = doc.getElementsByTagName("row").getLength();
                    for (int j = 0; j < len; j++) {
                        // Every pass reads the same part1 and part2 elements, so more rows do not
                        // change the result. split takes a regex, which is why the brackets are
                        // escaped to match the literal [#].
                        addressPart1 = APP.getElement(doc, "part1").split("\\[#\\]");
                        addressPart2 = APP.getElement(doc, "part2").split("\\[#\\]");
                    }


                    // An empty first field counts as no data, as when part1 is empty and split
                    // returns a single empty string.
                    if (!addressPart1[0].contentEquals("")) {
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) pd.dismiss();

            if (result.contentEquals("true")) {

                fillComponents();

            } else {
                // On failure only a status message appears, and the views and click actions stay
                // unset.
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

}

/*
 * Entry screen that offers signing in or creating an account and shows the user agreement. The
 * lay_user view opens LoginMain, the lay_new_user view opens LoginNew, and the header's left view
 * closes the screen. onCreate inflates a header with an underlined agreement title and loads the
 * agreement page from APP.path into a WebView with JavaScript enabled. A nested task can instead
 * post the current user id, the language and a fixed "A" to get_privacy_policy.php, then render
 * the returned title and HTML. onResume refills the email and password fields from APP.main_user.
 */
package cy.limonist.highhills.app.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.util.Pair;

import cy.limonist.classes.WelcomeItem;
import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class LoginOptions extends Activity {
    private Activity m_activity;
    private TransparentProgressDialog pd;
    LinearLayout lay_new_user,lay_user;
    EditText et_user,et_pass;
    MyTextView tv_done,tv_forget,tv_new;

    ArrayList<WelcomeItem> results_welcome;

    public String[] part1;
    String LogPass,logEmail;
    WebView contract;

    /**
     * This defaults to "0" and is replaced by the "call_type" string extra whenever the starting
     * intent carries one.
     */
    String call_type="0";

    private String respPart1,respPart2,respPart3;

    String part11,part2,part3,part4;
    @Override
    protected void onResume() {
        super.onResume();

        // The fields are filled only when both views exist and a current user is held.
        if( (et_user!=null && (et_pass!=null) ) ){
            if(APP.main_user!=null){
                et_user.setText(APP.main_user.email);
                et_pass.setText(APP.main_user.pass);
            }

        }
    }

    boolean checkMail=false,checkValid=false,checkPass=false;

    @Override
    protected void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity=this;
        APP.setWindowsProperties(m_activity, false);

        pd = new TransparentProgressDialog(m_activity, "", true);

        if (getIntent().hasExtra("call_type")) {
            // Because hasExtra returned true, getExtras() is non-null here. The value may still be
            // null if the extra is not stored as a String.
            call_type=getIntent().getExtras().getString("call_type");
        }


        setContentView( R.layout.z_login_option );

        contract=findViewById(R.id.contract);

        lay_user=findViewById(R.id.lay_user);
        lay_new_user=findViewById(R.id.lay_new_user);


        lay_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(m_activity, LoginMain.class));

            }
        });
        lay_new_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(m_activity, LoginNew.class));

            }
        });
        // The header layout b_top_img_txt_emp is inflated into the stub. tv_baslik, img_left and
        // top_left are looked up only after inflate(), since they belong to that layout.
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();
        tv_baslik = findViewById(R.id.tv_baslik);
        tv_baslik.setTextColor(getResources().getColor(R.color.a_white11));
        // OR-ing in UNDERLINE_TEXT_FLAG adds the underline while keeping whatever paint flags the
        // view already had.
        tv_baslik.setPaintFlags(tv_baslik.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_baslik.setText(getString(R.string.s_user_contract));

        img_left = findViewById(R.id.img_left);
        img_left.setBackground(getResources().getDrawable(R.drawable.b_ic_prew_double_white));

        top_left= findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // JavaScript is enabled before loadUrl so that scripts in the agreement page run on its
        // first load.
        contract.getSettings().setJavaScriptEnabled(true);

        contract.loadUrl(APP.path + "/privacy_policies/user_agreements.html");

    }
    private ImageView img_left;
    MyTextView tv_baslik;
    LinearLayout top_left;

    class Connection extends AsyncTask<String, Void, String> {
        protected String doInBackground(final String... params) {
            // The result stays "false" if XML parsing throws, and a null or "fail" reply returns
            // "false" early. It becomes "true" only after a parse that throws nothing.
            String result = "false";


            List<Pair<String, String>> data = new ArrayList<Pair<String, String>>();

            // When no user is held, "0" is sent as the id. The keys skip param2 and go straight
            // from param1 to param3.
            data.add(new Pair<String, String>("param1", APP.base64Encode((APP.main_user != null ? APP.main_user.id : "0"))));
            data.add(new Pair<String, String>("param3", APP.base64Encode(APP.language_id)));
            data.add(new Pair<String, String>("param4", APP.base64Encode("A")));

            String response = APP.post1(data, APP.path+"/get_privacy_policy.php");
            if (response == null || response.contentEquals("fail"))
                return "false";
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();

                Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));

                // Each pass reads the same part1 and part2 elements, so the title and body are set
                // whenever at least one row exists.
                for (int i=0; i < doc.getElementsByTagName("row").getLength(); i++) {
                    part11=APP.base64Decode(APP.getElement(doc, "part1"));
                    part2=APP.base64Decode(APP.getElement(doc, "part2"));
                }
                result = "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(final String result) {
            if (pd != null)
                pd.dismiss();
            if (result.contentEquals("true")) {

                // The server's decoded part1 replaces the default agreement title in the header.
                tv_baslik.setText(part11);
                contract.getSettings().setJavaScriptEnabled(true);
                contract.setBackgroundColor(Color.TRANSPARENT);
                // The decoded part2 HTML is rendered as UTF-8 with an empty base URL. The
                // transparent background set just before lets the layout behind the WebView show
                // through.
                contract.loadDataWithBaseURL("", part2, "text/html", "UTF-8", "");

            }
            else
                APP.show_status(m_activity,1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

}

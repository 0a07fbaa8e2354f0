/*
 * Lists the solution entries for the sub id passed in the launching intent, fetched from a server
 * script on a background task, and shows each entry's detail on tap. onCreate reads the intent
 * extras, wires the single-column grid and back button, then starts Connection2. Connection2 posts
 * the ids, parses the XML reply into the shared results list and, on the main thread, attaches the
 * lazy adapter or refreshes it. A tap either hands a PDF link to an external viewer or opens
 * callDialog, which renders the entry's pref text as HTML.
 */
package cy.limonist.highhills.app.management;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.squareup.picasso.Picasso;

import cy.limonist.classes.MainItemTwo;
import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ManagementSolves extends AppCompatActivity {
    Activity m_activity;
    GridView grid;
    private TransparentProgressDialog pd;
    private String main_id;
    private String sub_id;
    private int width;
    private int height;
    private lazy adapter;
    public ArrayList<MainItemTwo> results;
    String[] part1;

    public String[] respart1;
    MyTextView top_baslik;
    LinearLayout top_left;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity=this;
        String title = getIntent().getStringExtra("title");
        main_id = getIntent().getStringExtra("main_id");
        sub_id = getIntent().getStringExtra("sub_id");

        setContentView(R.layout.z_management_solves);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        m_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        top_left=findViewById(R.id.top_left);
        top_baslik=findViewById(R.id.top_baslik);
        top_baslik.setText(title);

        grid = findViewById(R.id.friendss);
        // One column makes the grid behave as a vertical list of rows.
        grid.setNumColumns(1);

        View emptyView = findViewById(android.R.id.empty);
        // The empty view stays visible until an adapter with at least one item is attached.
        grid.setEmptyView(emptyView);


        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {


            @Override
            public void onItemClick(AdapterView<?> parent, View v,final int position, long id) {




                // PDF entries open externally, everything else is shown as HTML in a dialog
                if(results.get(position).getPref().contains(".pdf")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(results.get(position).getPref()));
                    startActivity(browserIntent);
                }
                else {
                    callDialog(position);
                }



            }

        });


        top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });








        new Connection2().execute();



    }

    /**
     * Adapter over the activity's results field; it reads the field on every call rather than
     * holding a copy, so notifyDataSetChanged after a reload shows the new list.
     */
    public class lazy extends BaseAdapter {

        private LayoutInflater inflater = null;

        public lazy() {
            inflater = LayoutInflater.from(m_activity);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public MainItemTwo getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            MainItemTwo item = results.get(position);
            final ViewHolder holder;
            // New rows are inflated once and their views cached in a ViewHolder tag, so recycled
            // rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.solutions_row,null);

                holder.title = vi.findViewById(R.id.title);
                holder.img = vi.findViewById(R.id.img);
                vi.setTag(holder);
            } else {

                holder = (ViewHolder) vi.getTag();
            }

            holder.title.setText(item.getTitle());

            // Picasso shows the logo placeholder until the image loads, and retargets the
            // ImageView when the row is recycled for another position.
            Picasso.get()
                    .load(item.getImage())
                    .placeholder(R.drawable.logo1)
                    .into(holder.img);



            vi.setAlpha(1);

            return vi;
        }
        public class ViewHolder {
            MyTextView title;
            ImageView img;
        }
    }
    private class Connection2 extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {


            // A fresh list is built on every run, so reloading never appends duplicates to an
            // earlier result.
            results = new ArrayList<MainItemTwo>();
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();

            nameValuePairs.add(new Pair("param1", APP.base64Encode(sub_id)));
            // When no user is logged in, "0" is sent in place of a user id.
            nameValuePairs.add(new Pair("param2", APP.base64Encode(APP.main_user!=null?APP.main_user.id:"0")));
            nameValuePairs.add(new Pair("param3", APP.base64Encode("A")));
            nameValuePairs.add(new Pair("param4", APP.base64Encode(APP.language_id)));


            // A null reply or the literal body "fail" both count as a connection failure.
            String response = APP.post1(nameValuePairs, APP.path +"/get_our_solution_data_list.php");
            if (response == null || response.contentEquals("fail")) {
                return "false";
            }


            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setExpandEntityReferences(false);
                Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response.getBytes()));

                NodeList nodes = doc.getElementsByTagName("row");

                for (int i = 0; i < nodes.getLength(); i++) {
                    // The decoded part1 element is one string holding all records, split here on
                    // the "[##]" separator.
                    part1 = APP.base64Decode(APP.getElement(doc,"part1")).split("\\[##\\]");

                }




                // An empty first record means the server returned no entries, which is reported
                // like a failure.
                if (part1[0].contentEquals(""))
                    return "false";

                // Records are separated by [##], their fields by [#]
                for (int i = 0; i < part1.length; i++) {


                    String[] part1S = part1[i].split("\\[#\\]");


                    // Fields a record lacks are passed as "", so records with fewer than seven
                    // fields still build an item instead of throwing.
                    MainItemTwo item = new MainItemTwo(part1S.length>0 ? part1S[0] : "",
                            part1S.length>1 ? part1S[1] : "",
                            part1S.length>2 ? part1S[2] : "",
                            part1S.length>3 ? part1S[3] : "",
                            part1S.length>4 ? part1S[4] : "",
                            part1S.length>5 ? part1S[5] : "",
                            part1S.length>6 ? part1S[6] : ""
                    );

                    results.add(item);
                }



                return "true";

            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }

        }



        @Override
        protected void onPostExecute(String result) {


            // Runs on the main thread, so touching the grid and adapter here is allowed.
            if (result.contentEquals("true")) {

                // The adapter is created and attached only once; later runs just notify it of the
                // rebuilt list.
                if (adapter == null) {

                    adapter = new lazy();
                    grid.setAdapter(adapter);
                }

                adapter.notifyDataSetChanged();


            }

            else {
                APP.show_status(m_activity,1, getString(R.string.s_unexpected_connection_error_has_occured));
            }



        }


    }



    /**
     * Shows entry i full-screen in a dialog, with its title, image and HTML detail.
     */
    public void callDialog(int i) {


        final Dialog dialog = new Dialog(m_activity, android.R.style.Theme_Black_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.solution_single);
        dialog.setCancelable(true);
        // Back closes the dialog, but touches outside it do not; the header's back area also
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout drawer = dialog.findViewById(R.id.top_left);
        MyTextView title = dialog.findViewById(R.id.top_baslik);
        drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        title.setText(results.get(i).getTitle());
        ImageView img=dialog.findViewById(R.id.img);
        Picasso.get().load(results.get(i).getImage()).placeholder(R.drawable.logo_grey).error(R.drawable.logo_grey).into(img);






        WebView wvV=dialog.findViewById(R.id.wv);
        wvV.getSettings().setJavaScriptEnabled(true);
        // The pref text is loaded as an inline HTML document with UTF-8 encoding and JavaScript
        // enabled, not fetched as a URL.
        wvV.loadDataWithBaseURL("", results.get(i).getPref(), "text/html", "UTF-8","");


        dialog.show();

    }



}

/*
 * Fetches the logged-in user's flats from the VPOS flat list on a background AsyncTask and lists
 * each one's flat name and site name. onCreate shows the spinner and starts Connection, which
 * fills results. onPostExecute then attaches the lazy adapter or shows a connection error. A
 * tapped row starts PaymentSub with that flat's item under "item". The list, the adapter and the
 * click handler all index the shared results list.
 */
package cy.limonist.highhills.app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import cy.limonist.classes.MainPaymentItem;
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

/**
 * The payment bar's screen: lists the logged-in user's flats; a tap opens PaymentSub for that flat.
 */
public class MainPayment extends AppCompatActivity {
    Activity m_activity;
    private lazy adapter;
    private TransparentProgressDialog pd;
    /**
     * The decoded reply split on "[##]", one string per flat.
     */
    public String[] part1;
    /**
     * Rebuilt on each fetch and read by index from both the adapter and the click listener.
     */
    public ArrayList<MainPaymentItem> results;
    ListView friends;
    LinearLayout top_left;
    MyTextView top_baslik;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // Cancelable, so back can dismiss the spinner although the request keeps running.
        pd = new TransparentProgressDialog(m_activity, "", true);
        // Reuses the staff finance layout, which provides the list with id friends and the empty
        // view.
        setContentView(R.layout.z_staff_finance);
        top_left = findViewById(R.id.top_left);
        top_baslik = findViewById(R.id.top_baslik);
        // The title comes from the starting intent; without that extra the title bar shows no
        // text.
        top_baslik.setText(getIntent().getStringExtra("title"));
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        friends = findViewById(R.id.friends);
        // Before an adapter is set the list counts as empty, so the empty view shows until the
        // task finishes.
        friends.setEmptyView(findViewById(android.R.id.empty));
        friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after the adapter is set, and its count is results.size(), so
                // any tapped position indexes a filled list.
                startActivity(new Intent(m_activity, PaymentSub.class).putExtra("item", results.get(position)));
            }
        });
        pd.show();
        new Connection().execute();
    }

    /**
     * Adapter over results; recycled rows keep their two text views in a ViewHolder tag.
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
        public MainPaymentItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.main_payment_row, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.site = convertView.findViewById(R.id.site);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // Of the item's eight fields, only the flat name and the site name are shown in the
            // row.
            holder.title.setText(results.get(position).getFlat_name());
            holder.site.setText(results.get(position).getSite_name());
            return convertView;
        }

        public class ViewHolder {
            MyTextView title, site;
        }
    }

    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // A fresh list for each run, filled off the main thread before onPostExecute reads it.
            results = new ArrayList<MainPaymentItem>();
            List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
            // The user id, language and the literal "A" are each Base64-encoded; with no logged-in
            // user the id "0" is sent.
            pairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            pairs.add(new Pair<>("param2", APP.base64Encode(APP.language_id)));
            pairs.add(new Pair<>("param3", APP.base64Encode("A")));
            // post1 gives "fail" on a network error or a non-200 answer, which ends in "false".
            String response = APP.post1(pairs, APP.path + "/VPOS/get_flat_list_by_user.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                    // The part1 element holds Base64 text whose records are separated by "[##]"
                    // and whose fields are separated by "[#]"; a missing element yields one empty
                    // record.
                    part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    // An empty first record means the user has no flats, so results stays empty.
                    if (!part1[0].contentEquals("")) {
                        for (int i = 0; i < part1.length; i++) {
                            String[] h = part1[i].split("\\[#\\]");
                            // Trailing empty fields are dropped by split and default to "":
                            // "A[#]B[#][#]" splits to "A", "B", leaving six empty strings.
                            results.add(new MainPaymentItem(h.length > 0 ? h[0] : "", h.length > 1 ? h[1] : "",
                                    h.length > 2 ? h[2] : "", h.length > 3 ? h[3] : "", h.length > 4 ? h[4] : "",
                                    h.length > 5 ? h[5] : "", h.length > 6 ? h[6] : "", h.length > 7 ? h[7] : ""));
                        }
                    }
                    // Reached even with no records; only a parse or decode error skips it.
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first, so the spinner is never left showing.
            pd.dismiss();
            if (result.contentEquals("true")) {
                adapter = new lazy();
                friends.setAdapter(adapter);
            } else
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }
}

/*
 * Shows a grid of management menu entries fetched from the server, plus header buttons that close
 * the screen, open TabContact or open ManagementSolves. onCreate sets up the views and starts
 * Connection2. On a background thread, Connection2 posts the request, base64-decodes part1, splits
 * it into records and fields, and fills the shared results list. Its onPostExecute creates the
 * lazy adapter on the first success and refreshes it. The adapter and the item click listener both
 * index results by position.
 */
package cy.limonist.highhills.app.management;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.squareup.picasso.Picasso;

import cy.limonist.classes.ManagementItem;
import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;
import cy.limonist.highhills.app.main.TabContact;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Management extends AppCompatActivity {

    GridView grid;
    private lazy adapter;
    Activity m_activity;
    private TransparentProgressDialog pd;
    /**
     * Replaced and filled by Connection2 on its background thread, then read on the main thread by
     * the adapter and the item clicks.
     */
    public ArrayList<ManagementItem> results;
    /**
     * The decoded reply split into one string per record on the literal [##]. Each record is split
     * again on [#].
     */
    public String[] part1;

    MyTextView top_baslik;
    LinearLayout top_left;;

    private LinearLayout top_right, lay_duyuru;

    private String main_id;
    private int height, width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        setContentView(R.layout.z_management);

        String title = getIntent().getStringExtra("title");
        main_id = getIntent().getStringExtra("main_id");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        lay_duyuru = findViewById(R.id.lay_duyuru);
        top_right = findViewById(R.id.top_right);
        top_left = findViewById(R.id.top_left);
        top_baslik = findViewById(R.id.top_baslik);

        top_baslik.setText(title);


        grid = findViewById(R.id.friends);
        // While no adapter is set, or the adapter is empty, the grid shows the android.R.id.empty
        // view.
        grid.setEmptyView(findViewById(android.R.id.empty));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Intent intent = new Intent(m_activity, ManagementSub.class);

                // Position indexes results directly, as in the adapter. The whole ManagementItem
                // goes into the "item" extra, so it has to be Serializable or Parcelable for this
                // putExtra overload.
                intent.putExtra("item", results.get(position));
                startActivity(intent);

            }
        });

        top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        top_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_activity, TabContact.class);
                startActivity(intent);
            }
        });

        lay_duyuru.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards the main_id this activity itself received, unchanged.
                Intent intent = new Intent(m_activity, ManagementSolves.class);
                intent.putExtra("title", getString(R.string.s227));
                intent.putExtra("main_id", main_id);
                intent.putExtra("sub_id", "1");
                startActivity(intent);
            }
        });

        Connection2 getData = new Connection2();
        getData.execute();


    }

    /**
     * Its positions map one-to-one onto results indices, and getCount, getItem and getView all
     * read that same list.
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
        public ManagementItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids stay stable only while results keeps its
            // order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            ManagementItem item = results.get(position);

            // Recycled rows carry a ViewHolder in their tag, which avoids two findViewById calls
            // per bind. New rows are inflated and tagged once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.c_item_management, null);
                holder.menu_title = convertView.findViewById(R.id.menu_title);
                holder.menu_logo = convertView.findViewById(R.id.menu_logo);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.menu_title.setText(item.getTitle());

            // Picasso shows logo1 while the image loads. Binding a recycled row's ImageView again
            // replaces the earlier request for that view.
            Picasso.get().load(item.getImage()).placeholder(R.drawable.logo1).into(holder.menu_logo);



            return convertView;
        }

        public class ViewHolder {
            MyTextView menu_title;
            ImageView menu_logo;
        }
    }

    private class Connection2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... sUrl) {

            // Reset before the request, so a failed fetch leaves the list empty instead of holding
            // stale entries.
            results = new ArrayList<ManagementItem>();
            String document;
            List<Pair<String, String>> param = new ArrayList<>();
            param.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id:"0"))); //param 1 ==> main_user
            param.add(new Pair<>("param2", APP.base64Encode("A")));
            param.add(new Pair<>("param3", APP.base64Encode(APP.language_id)));

            document = APP.post1(param, APP.path + "/get_management_menu_data.php");
            if(document !=null && !document.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(document.getBytes()));
                    int len = doc.getElementsByTagName("row").getLength();
                    for (int j = 0; j < len; j++) {
                        // Unlike the contact reply, part1 is base64-decoded before splitting.
                        // Every pass reads the same element. With no row element, part1 stays
                        // null, and the check below throws into the catch, which yields "false".
                        part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    }
                    // An empty decoded reply splits into one empty string, and that counts as no
                    // data.
                    if (!part1[0].contentEquals("")) {
                        for (int i = 0; i < part1.length; i++) {
                            String[] strParts = part1[i].split("\\[#\\]");

                            // Missing fields become empty strings. For example, the record "a[#]b"
                            // gives strParts of length 2, so the last four arguments are "". split
                            // drops trailing empty fields, so "a[#]b[#][#]" gives the same item.
                            ManagementItem item = new ManagementItem(
                                    (strParts.length > 0 && strParts[0] != null) ? strParts[0] : "",
                                    (strParts.length > 1 && strParts[1] != null) ? strParts[1] : "",
                                    (strParts.length > 2 && strParts[2] != null) ? strParts[2] : "",
                                    (strParts.length > 3 && strParts[3] != null) ? strParts[3] : "",
                                    (strParts.length > 4 && strParts[4] != null) ? strParts[4] : "",
                                    (strParts.length > 5 && strParts[5] != null) ? strParts[5] : ""

                            );
                            results.add(item);

                        }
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

            if (result.contentEquals("true")) {
                // The adapter is created once, on the first successful fetch, and later successes
                // only refresh it.
                if(adapter == null) {
                    adapter = new lazy();
                    grid.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            } else {
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}

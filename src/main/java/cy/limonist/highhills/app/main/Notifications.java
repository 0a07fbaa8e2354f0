/*
 * Fetches the user's notifications on a background AsyncTask each time the screen is created and
 * lists them through the lazy adapter. onCreate shows the spinner and starts Connection.
 * doInBackground fills results from the server's XML reply, and onPostExecute dismisses the
 * spinner and then either attaches the adapter or shows a connection error. results is shared by
 * the task and the adapter, which is only built after the task has filled it.
 */
package cy.limonist.highhills.app.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import cy.limonist.classes.NotificationsItem;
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
 * The user's notifications (title, text, date), opened by Main and by a push notification
 * ("call_type"). Opened from a push in a task of its own, back goes on to Main.
 */
public class Notifications extends AppCompatActivity {
    Activity m_activity;
    private lazy adapter;
    private TransparentProgressDialog pd;
    /**
     * The decoded reply split on "[##]", one string per notification.
     */
    public String[] part1;
    /**
     * Replaced by a fresh list at each fetch; the adapter reads it directly, so it must be filled
     * before the adapter is set.
     */
    public ArrayList<NotificationsItem> results;
    ListView list;
    LinearLayout top_left;
    MyTextView top_baslik;
    /**
     * Stays empty unless the starting intent carries call_type; onBackPressed only tests whether
     * it is empty.
     */
    String call_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // Cancelable, so back can dismiss the spinner while the request keeps running.
        pd = new TransparentProgressDialog(m_activity, "", true);
        if (getIntent().hasExtra("call_type"))
            call_type = getIntent().getStringExtra("call_type");
        setContentView(R.layout.z_notifications);
        top_left = findViewById(R.id.top_left);
        top_baslik = findViewById(R.id.top_baslik);
        top_baslik.setText(getString(R.string.scr_notifications));
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        list = findViewById(R.id.list);
        // A ListView with no adapter also counts as empty, so the empty view shows until the task
        // sets the adapter.
        list.setEmptyView(findViewById(android.R.id.empty));
        pd.show();
        new Connection().execute();
    }

    @Override
    public void onBackPressed() {
        // isTaskRoot is true when nothing lies beneath this screen in its task; Main is started
        // first so back lands there instead of leaving the app.
        if (!call_type.contentEquals("") && isTaskRoot())
            startActivity(new Intent(m_activity, Main.class));
        finish();
    }

    /**
     * Adapter over results; recycled rows keep their three text views in a ViewHolder tag, so each
     * is looked up only once.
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
        public NotificationsItem getItem(int position) {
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
                convertView = inflater.inflate(R.layout.notification_row, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.text = convertView.findViewById(R.id.text);
                holder.date = convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            NotificationsItem item = results.get(position);
            holder.title.setText(item.getTitle());
            holder.text.setText(item.getText());
            holder.date.setText(item.getDate());
            return convertView;
        }

        public class ViewHolder {
            MyTextView title, text, date;
        }
    }

    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Built off the main thread; onPostExecute only touches it after this method returns.
            results = new ArrayList<NotificationsItem>();
            List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
            // Each value is Base64-encoded before post1 form-encodes it; with no logged-in user
            // the id "0" is sent.
            pairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            pairs.add(new Pair<>("param2", APP.base64Encode(APP.language_id)));
            pairs.add(new Pair<>("param3", APP.base64Encode("A")));
            // post1 returns "fail" on any network error or non-200 answer, and that case reports
            // "false".
            String response = APP.post1(pairs, APP.path + "/get_notification_list.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                    // A missing part1 element gives "", which decodes and splits into a single
                    // empty record.
                    part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    // An empty first record means no notifications: results stays empty and the
                    // empty view shows.
                    if (!part1[0].contentEquals("")) {
                        for (int i = 0; i < part1.length; i++) {
                            String[] h = part1[i].split("\\[#\\]");
                            // split drops trailing empty fields, so missing ones default to "":
                            // the record "T[#]X" gives "T", "X" and six empty strings.
                            results.add(new NotificationsItem(h.length > 0 ? h[0] : "", h.length > 1 ? h[1] : "",
                                    h.length > 2 ? h[2] : "", h.length > 3 ? h[3] : "", h.length > 4 ? h[4] : "",
                                    h.length > 5 ? h[5] : "", h.length > 6 ? h[6] : "", h.length > 7 ? h[7] : ""));
                        }
                    }
                    // Any parse or decode error skips this return and ends in "false".
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before either branch, so the spinner is never left showing.
            pd.dismiss();
            if (result.contentEquals("true")) {
                adapter = new lazy();
                list.setAdapter(adapter);
            } else
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }
}

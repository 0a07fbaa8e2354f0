/*
 * Lists the flats linked to the current user, showing each one's flat name and contact name, and
 * opens StaffFinanceSub with the entry that was tapped. onCreate takes the header text from the
 * "title" extra, wires the list and the back button, shows the progress dialog and starts
 * Connection2. The background step posts the user id, the user's identity, an empty third
 * parameter, the language id and a constant. It splits the decoded part1 payload into entries that
 * fill results. onPostExecute then attaches or refreshes the adapter, or shows an error status.
 */
package cy.limonist.highhills.app.finance;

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

import cy.limonist.classes.StaffFinanceItem;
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

public class StaffFinance extends AppCompatActivity {
	Activity m_activity;
	private lazy adapter;
	private TransparentProgressDialog pd;
	public String[] part1;
	/**
	 * Rebuilt as a new list on each load; the adapter and the tap handler read it directly by
	 * position.
	 */
	public ArrayList<StaffFinanceItem> results;
	ListView list;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_activity = this;
		pd = new TransparentProgressDialog(m_activity, "", true);
		setContentView(R.layout.z_staff_finance);
		// AccountancyAndFinance sets this from the title of the tapped grid entry.
		title = getIntent().getStringExtra("title");
		top_left = findViewById(R.id.top_left);
		top_baslik = findViewById(R.id.top_baslik);
		top_baslik.setText(title);
		
		list = findViewById(R.id.friends);
		// The list shows this view while it has no adapter or the adapter reports zero items.
		list.setEmptyView(findViewById(android.R.id.empty));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(m_activity, StaffFinanceSub.class);
				// The whole StaffFinanceItem travels as an extra, so the next screen receives a
				// copy of the tapped entry.
				intent.putExtra("item", results.get(position));
				startActivity(intent);
			}
		});
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();		
			}
		});
		pd.show();
		new Connection2().execute();
	}
	LinearLayout top_left;
	MyTextView top_baslik;
	

	/**
	 * Binds each StaffFinanceItem to a main_payment_row view, reusing rows through the ViewHolder
	 * stored in the view tag.
	 */
	public class lazy extends BaseAdapter {
		private LayoutInflater inflater=null;

		public lazy() {
			inflater = LayoutInflater.from(m_activity);
		}

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public StaffFinanceItem getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			final StaffFinanceItem item = results.get(position);
			
			ViewHolder holder;
		    if(convertView==null) {
		        holder = new ViewHolder();
		        vi = inflater.inflate(R.layout.main_payment_row, null);
		        holder.title = vi.findViewById(R.id.title);
		        holder.site = vi.findViewById(R.id.site);
		        vi.setTag(holder);
		    } 
		    else {
		        holder = (ViewHolder)vi.getTag();
		    }
			
			// The row's title view shows the flat name, and its site view shows the contact name.
			holder.title.setText(item.getFlat_name());
			holder.site.setText(item.getContact_name());
			vi.setAlpha(1f);
			return vi;
		}
		
		public class ViewHolder {
			MyTextView title;
			MyTextView site;
		}
	}
	
	
	private class Connection2 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			results = new ArrayList<StaffFinanceItem>();
			List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
			nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user!=null ? APP.main_user.id : "0")));
			nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(APP.main_user!=null ? APP.main_user.identitiy : "")));
			// The third parameter is sent as an encoded empty string.
			nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode("")));
			nameValuePairs.add(new Pair<String, String>("param4", APP.base64Encode(APP.language_id)));
			nameValuePairs.add(new Pair<String, String>("param5", APP.base64Encode("A")));
			// A null response or the literal "fail" below counts as failure.
			String response = APP.post1(nameValuePairs, APP.path+"/VPOS/get_flat_list_by_identitynumber.php");
			if(response!=null && !response.contentEquals("fail")) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

					DocumentBuilder db = dbf.newDocumentBuilder();

					Document doc = db.parse(new ByteArrayInputStream(response.getBytes())); 
					// Each pass calls APP.getElement with the same arguments and splits the
					// decoded text on [##]. With no row elements, a null part1 makes the check
					// below throw, and that ends as false.
					for(int i=0; i<doc.getElementsByTagName("row").getLength(); i++) {
						part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
					}
					// An empty first segment means the user has no flats listed, and the method
					// returns false.
					if(!part1[0].contentEquals("")){
						// Unlike the main finance screen, every segment becomes a list entry; for
						// example, X[##]Y gives two entries.
						for(int i=0; i<part1.length; i++) {
							String[] cells = part1[i].split("\\[#\\]");
							// Each entry takes up to four [#]-separated cells, and any missing or
							// trailing-empty cells become empty strings.
							StaffFinanceItem item = new StaffFinanceItem((cells.length>0 ? cells[0] : ""), (cells.length>1 ? cells[1] : ""), (cells.length>2 ? cells[2] : ""), (cells.length>3 ? cells[3] : ""));
							results.add(item);
						}
						return "true";
					}
					else {
						return "false";
					}
				}
				catch (Exception e) {e.printStackTrace();}
			}
			else {
				return "false";
			}
			// Reached only when parsing or splitting threw inside the try.
			return "false";
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if(result.contentEquals("true")){
				// The adapter is created and attached only once; later successful runs just notify
				// it.
				if(adapter==null) {
					adapter = new lazy();
					list.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
			else {
				APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}		
	}
}

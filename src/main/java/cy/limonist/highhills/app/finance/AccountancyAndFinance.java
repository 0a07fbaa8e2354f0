/*
 * Shows a grid of finance menu entries plus two fixed entries in a bottom bar, all taken from one
 * server list. onCreate wires the views and tap handlers, shows the progress dialog and starts
 * Connection2. Its background step posts the user id, the language id and a constant, then decodes
 * the part1 payload into results, bottom1 and bottom2. onPostExecute dismisses the dialog and then
 * either attaches the grid adapter and calls fillComponents, or shows an error status. Each tap is
 * routed on the entry's pref value: one value opens ManagementSub with the whole item, and the
 * other opens StaffFinance from the grid or FinanceSub from the bottom bar.
 */
package cy.limonist.highhills.app.finance;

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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.squareup.picasso.Picasso;

import cy.limonist.classes.ManagementItem;
import cy.limonist.extras.GridViewWithHeaderAndFooter;
import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;
import cy.limonist.highhills.app.management.ManagementSub;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class AccountancyAndFinance extends AppCompatActivity {
	private ImageView bottom_logo1, bottom_logo2;
	private MyTextView bottom_title1, bottom_title2;
	private LinearLayout lay_bottom1, lay_bottom2;
	/**
	 * Kept so the anonymous listeners, the adapter and the background task can use the activity as
	 * a Context.
	 */
	private Activity m_activity;
	private lazy adapter;
	private TransparentProgressDialog pd;
	public String[] part1;
	/**
	 * Grid entries, replaced by a new list each time Connection2 runs; the adapter and the grid
	 * tap handler read this field directly by position.
	 */
	public ArrayList<ManagementItem> results;
	/**
	 * Built from the last two segments of the server payload; both stay null until a load
	 * succeeds, and fillComponents and the bottom-bar handlers read them.
	 */
	ManagementItem bottom1, bottom2;
	private int height, width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_activity = this;
		pd = new TransparentProgressDialog(m_activity, "", true);
		setContentView(R.layout.z_accountancy_and_finance);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		top_left = findViewById(R.id.top_left);
		top_baslik = findViewById(R.id.top_baslik);
		top_baslik.setText(getString(R.string.s232));
		grid = findViewById(R.id.friends_finance);
		// The grid shows this view while it has no adapter or the adapter reports zero items.
		grid.setEmptyView(findViewById(android.R.id.empty));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Pref is compared against two fixed strings; any other value makes the tap do
				// nothing.
				if(results.get(position).getPref().contentEquals("SEGUEFORFINANSDETAILSVIEW")) {
					Intent intent = new Intent(m_activity, ManagementSub.class);
					intent.putExtra("item", results.get(position));
					startActivity(intent);
				}
				else if(results.get(position).getPref().contentEquals("SEGUEFORFINANSDETAILSWITHSELECTIONRESULTVIEW")) {
					// Grid entries of this kind pass only their title, which StaffFinance uses as
					// its header text, while bottom-bar entries of the same kind open FinanceSub
					// with the whole item.
					Intent intent = new Intent(m_activity, StaffFinance.class);
					intent.putExtra("title", results.get(position).getTitle());
					startActivity(intent);
				}
			}
		});
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();		
			}
		});
		bottom_logo1 = findViewById(R.id.bottom_logo1);
		bottom_logo2 = findViewById(R.id.bottom_logo2);
		bottom_title1 = findViewById(R.id.bottom_title1);
		bottom_title2 = findViewById(R.id.bottom_title2);
		lay_bottom1 = findViewById(R.id.lay_bottom1);
		lay_bottom1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(bottom1.getPref().contentEquals("SEGUEFORFINANSDETAILSVIEW")) {
					Intent intent = new Intent(m_activity, ManagementSub.class);
					intent.putExtra("item", bottom1);
					startActivity(intent);
				}
				else if(bottom1.getPref().contentEquals("SEGUEFORFINANSDETAILSWITHSELECTIONRESULTVIEW")) {
					Intent intent = new Intent(m_activity, FinanceSub.class);
					intent.putExtra("item", bottom1);
					startActivity(intent);
				}	
			}
		});
		lay_bottom2 = findViewById(R.id.lay_bottom2);
		lay_bottom2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(bottom2.getPref().contentEquals("SEGUEFORFINANSDETAILSVIEW")) {
					Intent intent = new Intent(m_activity, ManagementSub.class);
					intent.putExtra("item", bottom2);
					startActivity(intent);
				}
				else if(bottom2.getPref().contentEquals("SEGUEFORFINANSDETAILSWITHSELECTIONRESULTVIEW")) {
					Intent intent = new Intent(m_activity, FinanceSub.class);
					intent.putExtra("item", bottom2);
					startActivity(intent);
				}
			}
		});
		// The dialog is dismissed in onPostExecute on both the success path and the failure path.
		pd.show();
		new Connection2().execute();
	}
	
	/**
	 * Adapter over results for the grid; getCount returns results.size(), and onPostExecute
	 * creates it only after a successful load has filled that list.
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
		public ManagementItem getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			final ManagementItem item = results.get(position);
			
			ViewHolder holder;
		    // Only a freshly inflated row gets a new ViewHolder; recycled rows reuse the holder
		    // stored in their tag, so findViewById runs once per row view.
		    if(convertView==null) {
		        holder = new ViewHolder();
		        vi = inflater.inflate(R.layout.main_row2, null);
		        holder.menu_title = vi.findViewById(R.id.menu_title);
		        holder.menu_logo = vi.findViewById(R.id.menu_logo);

		        vi.setTag(holder);
		    } 
		    else {
		        holder = (ViewHolder)vi.getTag();
		    }
			
			holder.menu_title.setText(item.getTitle());
			// Picasso shows the placeholder until the entry's image has loaded into the reused
			// ImageView.
			Picasso.get().load(item.getImage()).placeholder(R.drawable.logo_white_text).into(holder.menu_logo);
			vi.setAlpha(1f);
			return vi;
		}

		public class ViewHolder {
			MyTextView menu_title;
			ImageView menu_logo;
		}
	}
	
	private class Connection2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// results is replaced by a new empty list on every run, before the request is sent.
			results = new ArrayList<ManagementItem>();
			List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
			// Every parameter goes through APP.base64Encode; when no user is logged in, the id is
			// sent as "0".
			nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user!=null ? APP.main_user.id : "0")));
			nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(APP.language_id)));
			nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode("A")));
			String response = APP.post1(nameValuePairs, APP.path+"/get_apsiyon_data_list.php");
			// A null response or the literal "fail" counts as failure and returns false without
			// parsing.
			if(response!=null && !response.contentEquals("fail")) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

					DocumentBuilder db = dbf.newDocumentBuilder();

					Document doc = db.parse(new ByteArrayInputStream(response.getBytes())); 
					// Each pass calls APP.getElement with the same arguments and splits the
					// decoded text on the literal [##]. With no row elements, part1 keeps its
					// earlier value, and if that is null the part1[0] check throws and the catch
					// leads to false.
					for(int i=0; i<doc.getElementsByTagName("row").getLength(); i++) {
						part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
					}
					// An empty first segment means there is no data, and the method returns false.
					if(!part1[0].contentEquals("")){
						// Every segment except the last two becomes a grid entry. For example,
						// A[##]B[##]C[##]D gives grid entries A and B, bottom1 from C and bottom2
						// from D. With a single segment, part1.length-2 is -1, so the index below
						// throws and the load ends as false.
						for(int i=0; i<part1.length-2; i++) {
							String[] cells = part1[i].split("\\[#\\]");
							// Segments are split on the literal [#]. Any of the six constructor
							// arguments that a short segment lacks, including trailing empty cells
							// that split drops, becomes an empty string.
							ManagementItem item = new ManagementItem((cells.length>0 ? cells[0] : ""), (cells.length>1 ? cells[1] : ""), (cells.length>2 ? cells[2] : ""), (cells.length>3 ? cells[3] : ""), (cells.length>4 ? cells[4] : ""), (cells.length>5 ? cells[5] : ""));
							results.add(item);
						}
						String[] bottom1_cells = part1[part1.length-2].split("\\[#\\]");
						bottom1 = new ManagementItem((bottom1_cells.length>0 ? bottom1_cells[0] : ""), (bottom1_cells.length>1 ? bottom1_cells[1] : ""), (bottom1_cells.length>2 ? bottom1_cells[2] : ""), (bottom1_cells.length>3 ? bottom1_cells[3] : ""), (bottom1_cells.length>4 ? bottom1_cells[4] : ""), (bottom1_cells.length>5 ? bottom1_cells[5] : ""));											
						String[] bottom2_cells = part1[part1.length-1].split("\\[#\\]");
						bottom2 = new ManagementItem((bottom2_cells.length>0 ? bottom2_cells[0] : ""), (bottom2_cells.length>1 ? bottom2_cells[1] : ""), (bottom2_cells.length>2 ? bottom2_cells[2] : ""), (bottom2_cells.length>3 ? bottom2_cells[3] : ""), (bottom2_cells.length>4 ? bottom2_cells[4] : ""), (bottom2_cells.length>5 ? bottom2_cells[5] : ""));											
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
			// Reached only when parsing or indexing threw inside the try.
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
					grid.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				// Called only on success, where bottom1 and bottom2 have just been assigned.
				fillComponents();
			}
			else {
				APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}		
	}
	LinearLayout top_left;
	MyTextView top_baslik;
	GridViewWithHeaderAndFooter grid;

	private void fillComponents() {
		Picasso.get().load(bottom1.getImage()).placeholder(R.drawable.logo_white_text).into(bottom_logo1);
		Picasso.get().load(bottom2.getImage()).placeholder(R.drawable.logo_white_text).into(bottom_logo2);
		bottom_title1.setText(bottom1.getTitle());
		bottom_title2.setText(bottom2.getTitle());
	}
}

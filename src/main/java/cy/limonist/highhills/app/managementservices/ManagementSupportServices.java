/*
 * Shows the services under one main item as a grid of titled images. onCreate reads the title and
 * main_id from the Intent and starts Connection2. That task posts to the server in the background
 * and parses the reply into results. On success, onPostExecute attaches the lazy adapter the first
 * time and refreshes it. Tapping a cell opens MSSSub, passing the cell's title and id along with
 * this screen's title and main_id.
 */
package cy.limonist.highhills.app.managementservices;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.squareup.picasso.Picasso;

import cy.limonist.classes.MainItemTwo;
import cy.limonist.extras.GridViewWithHeaderAndFooter;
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
import org.w3c.dom.NodeList;

public class ManagementSupportServices extends AppCompatActivity {
	Activity m_activity;
	ArrayList<MainItemTwo> results;
	
	LinearLayout top_left;
	private String title;
	MyTextView top_baslik;
	GridViewWithHeaderAndFooter grid;
	private int width,height;
	private String main_id;
	private TransparentProgressDialog pd;
	public String respart1[];
	String[] part1;
	/**
	 * Stays null until the first successful load, so the grid has no adapter before then.
	 */
	lazy adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_activity = this;
		
		setContentView(R.layout.z_management_support_services);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.height = displaymetrics.heightPixels;
        this.width = displaymetrics.widthPixels;
		
		title = getIntent().getStringExtra("title");
		main_id = getIntent().getStringExtra("main_id");
		
		top_left=findViewById(R.id.top_left);
		top_baslik=findViewById(R.id.top_baslik);
		top_baslik.setText(title);
		
		grid = findViewById(R.id.friends);
		// An AdapterView shows its empty view while it has no adapter or the adapter is empty.
		// That view therefore stays visible until a load succeeds with at least one record.
		grid.setEmptyView(findViewById(android.R.id.empty));
		
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		new Connection2().execute();
	}
	
	private class Connection2 extends AsyncTask<String,Void,String> {
	    protected String doInBackground(String... param) {
	    	// A new list is assigned on the background thread at the start of each run. The lazy
	    	// adapter reads this field directly in getCount and getView.
	    	results = new ArrayList<>();
	    	
	    	List<Pair<String, String>> values = new ArrayList<>();
			values.add(new Pair<>("param1", APP.base64Encode(main_id)));
			values.add(new Pair<>("param2", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
			values.add(new Pair<>("param3", APP.base64Encode("A")));
			values.add(new Pair<>("param4", APP.base64Encode(APP.language_id)));
		    
		    String _url = APP.path+"/get_online_services.php";
			String xml = APP.post1(values,_url);
		    if(xml != null && !xml.contentEquals("fail")) {
		        try {
		        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    	DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
					
			           
			    	NodeList nodes = doc.getElementsByTagName("row");
			           for (int i = 0; i < nodes.getLength(); i++) {
			        	   // Uses the same format as the sub-service list: records are separated
			        	   // by "[##]" and fields by "[#]", giving up to seven fields per
			        	   // MainItemTwo. For example, the record "3[#]Title[#]logo.png" fills the
			        	   // first three fields and sets the other four to "".
			        	   part1 = APP.base64Decode(APP.getElement(doc,"part1")).split("\\[##\\]"); 
			           }
			           if(!part1[0].contentEquals("")) {
			        	   for(int i = 0;i < part1.length;i++) {
			        		   String[] innerstr = part1[i].split("\\[#\\]");
			        		   MainItemTwo list = new MainItemTwo(innerstr.length>0?innerstr[0]:"",innerstr.length>1?innerstr[1]:"",innerstr.length>2?innerstr[2]:"",innerstr.length>3?innerstr[3]:"",innerstr.length>4?innerstr[4]:"",innerstr.length>5?innerstr[5]:"",innerstr.length>6?innerstr[6]:"");
			        		   results.add(list);
			        	   }
			        	   return "true";
			           } else {
			        	  return "false";
			           }
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        	return "false";
		        }
		     } else {
		         return "false";
		     }
	    }

	    protected void onPostExecute(String result) {	
	        if(result.contentEquals("true")) {
	        	// The adapter is made once and then only refreshed. A later successful run reuses
	        	// it over the new results.
	        	if(adapter == null) {
					adapter = new lazy();
					grid.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
	        } else {
	        	APP.show_status(m_activity,1,getString(R.string.s_unexpected_connection_error_has_occured));
	        }
	    }
	}
	
	public class lazy extends BaseAdapter
	{
			private LayoutInflater inflater = null;
		 
			public lazy()
			{
				inflater = LayoutInflater.from(m_activity);
			}

			public int getCount()
			{
				return results.size();
			}

			public MainItemTwo getItem(int position)
			{
				return results.get(position);
			}

			public long getItemId(int position)
			{
				return position;
			}
			
		 
			/**
			 * Reuses a recycled cell's ViewHolder when there is one, and inflates a new cell only
			 * otherwise. Picasso shows the logo1 placeholder until the item's image has loaded.
			 */
			public View getView(final int position, View convertView, final ViewGroup parent)
			{
				ViewHolder holder;
				if (convertView == null)
				{
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.c_item_management, null);
					
					holder.menu_title = convertView.findViewById(R.id.menu_title);
					holder.menu_logo = convertView.findViewById(R.id.menu_logo);
					
					convertView.setTag(holder);
				} 
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				
				final MainItemTwo item = results.get(position);

				 holder.menu_title.setText(item.getTitle());
				 
				Picasso.get().load(item.getImage()).placeholder(R.drawable.logo1).into(holder.menu_logo);
				
				// The listener is set again on every bind, so a recycled cell always opens the
				// item now at its position.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// These extra names match the ones MSSSub.onCreate reads. This screen's
						// title travels as main_title, and the cell's own title becomes the next
						// screen's title.
						Intent in = new Intent(m_activity,MSSSub.class);
						in.putExtra("title", item.getTitle());
						in.putExtra("main_title", title);
						in.putExtra("main_id", main_id);
						in.putExtra("sub_id", item.getId());
						startActivity(in);
					}
				});
				return convertView;
			}
			
			public class ViewHolder
			{
				MyTextView menu_title;
			    ImageView menu_logo;
			}
	}
}

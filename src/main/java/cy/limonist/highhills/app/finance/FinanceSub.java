/*
 * Displays an HTML page for one finance entry, which the caller passes as the serialized "item"
 * extra. onCreate takes the header text from the item's title, enables JavaScript on the WebView,
 * shows the progress dialog and starts Connection2. The task posts the user id, the user's
 * identity, the item's type, the language id and a constant, then Base64-decodes the part1 element
 * of the XML reply. On success onPostExecute loads that text into the WebView; otherwise it shows
 * an error status.
 */
package cy.limonist.highhills.app.finance;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import cy.limonist.classes.ManagementItem;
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

public class FinanceSub extends AppCompatActivity {
	private Activity m_activity;
	private ManagementItem item;
	private WebView wv;
	private TransparentProgressDialog pd;
	public String part1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_activity = this;
		pd = new TransparentProgressDialog(m_activity, "", true);
		setContentView(R.layout.z_finance_sub);
		// The caller must put a ManagementItem under "item"; AccountancyAndFinance does this for
		// its bottom-bar entries.
		item = (ManagementItem)getIntent().getExtras().getSerializable("item");
		top_left = findViewById(R.id.top_left);
		top_baslik = findViewById(R.id.top_baslik);
		top_baslik.setText(item.getTitle());
		
		wv = findViewById(R.id.wv);
		// JavaScript is enabled for the server-supplied HTML that is loaded after the request.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setBackgroundColor(Color.DKGRAY);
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

	private class Connection2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
			nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user!=null ? APP.main_user.id : "0")));
			nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(APP.main_user!=null ? APP.main_user.identitiy : "")));
			// The item's type is what selects which content the server returns for this entry.
			nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode(item.getType())));
			nameValuePairs.add(new Pair<String, String>("param4", APP.base64Encode(APP.language_id)));
			nameValuePairs.add(new Pair<String, String>("param5", APP.base64Encode("A")));
			String response = APP.post1(nameValuePairs, APP.path+"/save_excel_content/get_apsiyon_data_list_for_selection.php");
			if(response!=null && !response.contentEquals("fail")) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

					DocumentBuilder db = dbf.newDocumentBuilder();

					Document doc = db.parse(new ByteArrayInputStream(response.getBytes())); 
					// part1 keeps the whole decoded string without splitting, because it is
					// rendered as one HTML document.
					for(int i=0; i<doc.getElementsByTagName("row").getLength(); i++) {
						part1 = APP.base64Decode(APP.getElement(doc, "part1"));
					}
					// Success is reported as soon as the XML parses, however many row elements it
					// contains.
					return "true";
				}
				catch (Exception e) {e.printStackTrace();}
			}
			else {
				return "false";
			}
			// Reached only when parsing threw inside the try.
			return "false";
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if(result.contentEquals("true")){
				// The markup is loaded directly as UTF-8 HTML text with empty base and history
				// URLs, rather than fetched by URL.
				wv.loadDataWithBaseURL("", part1, "text/html", "UTF-8", "");
			}
			else {
				APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}		
	}
}

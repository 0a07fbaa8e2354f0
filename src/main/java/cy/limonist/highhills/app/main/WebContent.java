/*
 * Shows a titled screen whose body is the HTML string from the "detail" extra, rendered in a
 * WebView with JavaScript enabled. The "title" extra fills the header, and its left button closes
 * the activity.
 */
package cy.limonist.highhills.app.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.R;

public class WebContent extends AppCompatActivity {

	MyTextView top_baslik;
	LinearLayout top_left;
	
	private TransparentProgressDialog pd;
	private WebView wv;
	String detail, title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title = getIntent().getStringExtra("title");
		detail = getIntent().getStringExtra("detail");
		
		setContentView(R.layout.z_web_content);
		
		top_left = findViewById(R.id.top_left);
		top_baslik = findViewById(R.id.top_baslik);
		
		top_baslik.setText(title);
		
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		wv = findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// Renders detail as markup rather than fetching it as an address, which is how
		// WebContentUrl differs.
		wv.loadDataWithBaseURL("", detail, "text/html", "UTF-8", "");
	}
	
	
}

/*
 * Opens the URL from the "detail" extra in a WebView with JavaScript enabled, under a header that
 * shows the "title" extra and whose left button closes the activity. TabContact opens it for its
 * social links.
 */
package cy.limonist.highhills.app.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.R;

public class WebContentUrl extends Activity {

	MyTextView top_baslik;
	LinearLayout top_left;
	
	private TransparentProgressDialog pd;
	private WebView wv;
	private String detail, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.z_web_content_url);

		title = getIntent().getStringExtra("title");
		detail = getIntent().getStringExtra("detail");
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
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// A plain WebViewClient keeps link and redirect navigation inside this WebView instead of
		// handing it to an external browser.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(detail);
		
	}
	


}

package cy.limonist.highhills.app.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;

/**
 * The bank's 3-D Secure page ("params": a page address, or the page's HTML) in a WebView. The
 * bank's page ends when it sends the user back to the app's server (APP.path) at a success or an
 * error address: "success" answers RESULT_OK, "error"/"fail" RESULT_CANCELED with the address's
 * "result" parameter under "result" ("" when it has none). Leaving the page answers
 * RESULT_CANCELED with "result" "".
 */
public class P3D_Garanti extends AppCompatActivity {
    MyTextView top_baslik;
    LinearLayout top_left;
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_web_content);
        top_left = findViewById(R.id.top_left);
        top_baslik = findViewById(R.id.top_baslik);
        top_baslik.setText(getString(R.string.scr_3d_secure));
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        wv = findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Every page the WebView finishes passes here, including the bank's own. Only an
                // address under APP.path that names success, error or fail ends the payment, so
                // bank pages using those words don't.
                if (url != null && url.startsWith(APP.path) && (url.contains("success") || url.contains("error") || url.contains("fail")))
                    end(url);
            }
        });
        String params = getIntent().getStringExtra("params");
        // With no "params" an empty page loads instead of failing.
        if (params == null)
            params = "";
        // This also matches "https". Anything else is taken as HTML.
        if (params.startsWith("http"))
            wv.loadUrl(params);
        else
            wv.loadDataWithBaseURL("", params, "text/html", "UTF-8", "");
    }

    private void end(String url) {
        // Success is tested first, so an address holding both "success" and "error" answers
        // RESULT_OK.
        if (url.contains("success"))
            setResult(RESULT_OK);
        else {
            String result = Uri.parse(url).getQueryParameter("result");
            setResult(RESULT_CANCELED, new Intent().putExtra("result", result != null ? result : ""));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving answers the same as an error with no result.
        setResult(RESULT_CANCELED, new Intent().putExtra("result", ""));
        finish();
    }
}

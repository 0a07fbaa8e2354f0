/*
 * Reads the flat the starting screen passes and puts its name in the title bar. It then renders
 * the flat's detail string in a WebView with JavaScript on, and the back area finishes the screen.
 */
package cy.limonist.highhills.app.finance;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cy.limonist.classes.StaffFinanceItem;
import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.R;

/**
 * One flat of StaffFinance ("item"): the flat's name as title and its detail (HTML or text).
 */
public class StaffFinanceSub extends AppCompatActivity {
    MyTextView top_baslik;
    LinearLayout top_left;
    private WebView wv;
    private StaffFinanceItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_web_content);
        // getExtras() is null and this line throws when the screen is started without extras, so
        // callers must always pass "item".
        item = (StaffFinanceItem) getIntent().getExtras().getSerializable("item");
        top_left = findViewById(R.id.top_left);
        top_baslik = findViewById(R.id.top_baslik);
        top_baslik.setText(item.getFlat_name());
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wv = findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);
        // The detail is loaded as UTF-8 HTML with an empty base URL, so relative links or images
        // in it have no host to resolve against.
        wv.loadDataWithBaseURL("", item.getDetail(), "text/html", "UTF-8", "");
    }
}

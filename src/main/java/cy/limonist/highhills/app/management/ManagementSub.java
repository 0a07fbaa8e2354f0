/*
 * Shows one ManagementItem received as the serializable "item" extra, with its title in the
 * header. Its detail is rendered as HTML in a WebView, or, for type "2", opened as a link in an
 * external app.
 */
package cy.limonist.highhills.app.management;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cy.limonist.classes.ManagementItem;
import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.R;

public class ManagementSub extends Activity {

    MyTextView top_baslik;
    LinearLayout top_left;
    private WebView wv;
    private ManagementItem item;
    private TransparentProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_management_sub);


        // The activity needs the "item" extra; without extras this line throws before any view is
        // set up.
        item = (ManagementItem)getIntent().getExtras().getSerializable("item");

        top_left=findViewById(R.id.top_left);
        top_baslik=findViewById(R.id.top_baslik);

        top_baslik.setText(item.getTitle());

        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        wv=findViewById(R.id.wvV);
        wv.getSettings().setJavaScriptEnabled(true);

        // Type "2" items carry a link that is opened externally
        if ( item.getType().contentEquals("2") ) {

            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(item.getDetail())));
            // Finishing right after launching the link keeps the blank WebView screen off the back
            // stack.
            finish();
        }
        else
            wv.loadDataWithBaseURL("", item.getDetail(), "text/html", "UTF-8","");


    }

}

/*
 * Shows the logged-in user's identity and the e-mail the caller passes in, and offers log-out. The
 * back arrow finishes without a result, so the caller gets RESULT_CANCELED. Only the log-out
 * button answers RESULT_OK, after clearing both the shared APP.main_user and the stored "USER"
 * entry.
 */
package cy.limonist.highhills.app.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;

/**
 * Profile: the logged-in user's identity and the e-mail Main hands it ("email"). Log-out clears
 * the user and its stored "USER" and answers RESULT_OK, on which Main finishes.
 */
public class Home extends AppCompatActivity {
    LinearLayout top_left;
    MyTextView top_baslik, tv_identity, tv_email, tv_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_home);
        top_left = findViewById(R.id.top_left);
        top_baslik = findViewById(R.id.top_baslik);
        top_baslik.setText(getString(R.string.s_user_infos));
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_identity = findViewById(R.id.tv_identity);
        tv_email = findViewById(R.id.tv_email);
        // With no logged-in user the identity view keeps its layout text, while the e-mail below
        // is still filled from the Intent.
        if (APP.main_user != null)
            tv_identity.setText(APP.main_user.identitiy);
        tv_email.setText(getIntent().getStringExtra("email"));
        tv_logout = findViewById(R.id.tv_logout);
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APP.main_user = null;
                // The cleared entry is committed before the result is set, so the write has been
                // made by the time the caller reacts to RESULT_OK.
                APP.e.putString("USER", null);
                APP.e.commit();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}

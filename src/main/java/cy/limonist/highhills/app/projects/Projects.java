/*
 * Shows a screen with only a title bar, whose text is the caller's "title" extra, and a back arrow
 * that finishes it.
 */
package cy.limonist.highhills.app.projects;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.R;

/**
 * Main's estate agent tile ("title"). Nothing in the app says what it lists: the title bar only.
 */
public class Projects extends AppCompatActivity {
    LinearLayout top_left;
    MyTextView top_baslik;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_title_only);
        top_left = findViewById(R.id.top_left);
        top_baslik = findViewById(R.id.top_baslik);
        top_baslik.setText(getIntent().getStringExtra("title"));
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so a caller waiting on one gets RESULT_CANCELED.
                finish();
            }
        });
    }
}

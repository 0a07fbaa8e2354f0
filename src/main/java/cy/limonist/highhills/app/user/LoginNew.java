/*
 * First registration step: starts a fresh set of sign-up parameters in shared app state, takes the
 * identity the user types, stores it there and opens the password step. The header's left control
 * returns to the login options screen and closes this one.
 */
package cy.limonist.highhills.app.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cy.limonist.classes.CreateUserParams;
import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;

public class LoginNew extends AppCompatActivity {

    private Activity m_activity;
    LinearLayout lay_skip;
    EditText et_code_new;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        setContentView(R.layout.z_login_new);

        et_code_new = findViewById(R.id.et_code_new);

        // A new parameter object is created each time this screen is created, so any values stored
        // by earlier passes through the later steps are dropped.
        APP.create_user_params = new CreateUserParams();

        ViewStub viewStub = findViewById(R.id.lay_stub);
        viewStub.setLayoutResource(R.layout.b_top_img_txt_txt);
        viewStub.inflate();

        MyTextView tv_baslik = findViewById(R.id.tv_baslik);
        tv_baslik.setTextColor(getResources().getColor(R.color.a_white11));
        tv_baslik.setText(getResources().getString(R.string.s_user_infos));
        tv_baslik.setPaintFlags(tv_baslik.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_baslik.setAllCaps(true);

        ImageView img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_double_white);
        LinearLayout top_left = findViewById(R.id.top_left);
        // Finishing after opening the options screen keeps this step off the back stack.
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_activity, LoginOptions.class));
                finish();
            }
        });

        lay_skip = findViewById(R.id.lay_skip);
        lay_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked and the text is not trimmed; an empty field shows the
                // same prompt as the sign-in screen.
                if (et_code_new.getText().toString().length() > 0) {
                    String identity = et_code_new.getText().toString();
                    APP.create_user_params.setIdentitiy(identity);
                    // This screen is not finished, so back from the password step returns here
                    // with the typed identity still in the field.
                    startActivity(new Intent(m_activity, LoginNewSecond.class));
                } else {
                    APP.show_status(m_activity, 2, getResources().getString(R.string.s_log_in_expp));
                }
            }
        });

    }
}

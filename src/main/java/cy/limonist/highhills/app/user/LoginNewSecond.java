/*
 * Second registration step: reads a password and its repeat, requires both to be non-empty and
 * equal, and stores them in the shared sign-up parameters before opening the next step. It writes
 * into the parameter object already placed in app state by the identity step rather than creating
 * one. The header's left control acts like the system back button.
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
import androidx.appcompat.widget.AppCompatTextView;

import cy.limonist.extras.MyTextView;
import cy.limonist.extras.TransparentProgressDialog;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;

public class LoginNewSecond extends AppCompatActivity {

    private Activity m_activity;
    private AppCompatTextView tv_skip;
    EditText et_pass_new, et_pass_new_again;
    String user_code;
    private TransparentProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_login_new_second);

        et_pass_new = findViewById(R.id.et_pass_new);
        et_pass_new_again = findViewById(R.id.et_pass_new_again);

        ViewStub viewStub = findViewById(R.id.lay_stub);
        viewStub.setLayoutResource(R.layout.b_top_img_txt_txt);
        viewStub.inflate();

        MyTextView tv_baslik = findViewById(R.id.tv_baslik);
        tv_baslik.setTextColor(getResources().getColor(R.color.a_white11));
        tv_baslik.setText(getResources().getString(R.string.s_user_security_infos));
        tv_baslik.setPaintFlags(tv_baslik.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_baslik.setAllCaps(true);

        ImageView img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_double_white);
        LinearLayout top_left = findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back instead of starting a screen returns to whatever launched this one,
                // normally the identity step, which was left on the stack.
                LoginNewSecond.this.onBackPressed();
            }
        });

        tv_skip = findViewById(R.id.tv_skip);
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field in either box shows the generic fill-in prompt. When both are
                // filled but differ, only the mismatch message is shown and nothing is stored.
                if (et_pass_new.getText().toString().length() > 0 && et_pass_new_again.getText().toString().length() > 0) {
                    String pass_new = et_pass_new.getText().toString();
                    String pass_new_again = et_pass_new_again.getText().toString();
                    // contentEquals compares the exact characters, so "abc" and "abc " count as
                    // different and are rejected.
                    if (!pass_new.contentEquals(pass_new_again)) {
                        APP.show_status(m_activity, 2, getResources().getString(R.string.s_passwords_do_not_match));
                        return;
                    }
                    // Both copies are stored, and at this point they are known to be equal; the
                    // next step then starts with this screen still on the back stack.
                    APP.create_user_params.setPass(pass_new);
                    APP.create_user_params.setPass_again(pass_new_again);
                    startActivity(new Intent(m_activity, LoginNewThird.class));
                } else {
                    APP.show_status(m_activity, 2, getResources().getString(R.string.s_log_in_expp));
                }
            }
        });

    }


}

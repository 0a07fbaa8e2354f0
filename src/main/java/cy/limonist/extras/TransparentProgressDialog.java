package cy.limonist.extras;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import cy.limonist.highhills.R;

/**
 * A spinner, with the text under it when
 * there is one, on a see-through dialog shown while a request runs.
 */
public class TransparentProgressDialog extends Dialog {

    public TransparentProgressDialog(Context context, String text, boolean cancelable) {
        // The translucent theme and the transparent window background leave only the spinner and
        // the text visible.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.a_transparent_progress_dialog);
        setCancelable(cancelable);
        // Even a cancelable dialog never closes on an outside tap; only back closes it.
        setCanceledOnTouchOutside(false);

        MyTextView tv_text = findViewById(R.id.text);
        tv_text.setText(text);
        if (text == null || text.length() == 0)
            tv_text.setVisibility(View.GONE);
    }
}

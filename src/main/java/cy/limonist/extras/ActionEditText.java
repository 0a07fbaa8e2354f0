package cy.limonist.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * A multi-line EditText whose keyboard still shows
 * its action key instead of a new-line key.
 */
public class ActionEditText extends EditText {

    public ActionEditText(Context context) {
        super(context);
    }

    /**
     * This two-argument constructor is the one layout inflation calls.
     */
    public ActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The flag is cleared only after the super call, because that call is what fills outAttrs
        // from the view's settings.
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // A multi-line field asks the keyboard for no action key; clearing that flag brings it back.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return conn;
    }
}

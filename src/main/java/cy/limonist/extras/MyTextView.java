package cy.limonist.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView its layouts use, with nothing added.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor; the XML attributes go straight to TextView.
     */
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package cy.limonist.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A plain GridView, since no code adds
 * a header or a footer to it.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    /**
     * Layout inflation needs this constructor; no header or footer state is added.
     */
    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

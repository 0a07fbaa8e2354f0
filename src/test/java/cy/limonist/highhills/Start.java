/*
 * Asserts nothing: it waits until Main's tiles are drawn, then prints the screen text and each
 * tile's title, image and badge.
 */
package cy.limonist.highhills;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cy.limonist.classes.MainItem;
import cy.limonist.highhills.app.main.Main;

/** The README's start: the stub server, then the launcher activity Main; prints Main's screen once its tiles are in. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        AppRun.server();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        GridView tiles = main.findViewById(R.id.list);
        // The adapter is set and rows drawn only after the background load answers, so both are
        // checked.
        AppRun.waitFor(() -> tiles.getAdapter() != null && tiles.getChildCount() > 0);
        System.out.println(AppRun.screen(main));
        System.out.println("tiles (title, image, badge):");
        // Counts from the adapter, not the drawn rows, so tiles out of view are printed too.
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            MainItem tile = (MainItem) tiles.getAdapter().getItem(i);
            System.out.println("  " + tile.getTitle() + ", " + tile.getImage() + ", " + tile.getBadge());
        }
    }
}

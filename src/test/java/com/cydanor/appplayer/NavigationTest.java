/*
 * Tests the app's screen-to-screen navigation through the options menu under Robolectric. Each
 * test builds the home screen with home(), which starts the device helper and saves a config
 * before MainActivity is set up. menu() fills a RoboMenu from the screen, and the test selects
 * items from it by id. Each selection is checked at once through the shadow's next-started intent,
 * before the next item is selected.
 */
package com.cydanor.appplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void searchFromMenuListsResultsAndBackReturnsHome() {
        MainActivity main = home();
        // Item 8 opens the search dialog, whose text field is read as the dialog's custom view.
        main.onOptionsItemSelected(menu(main).findItem(8));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("thunder");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work from the positive button may be posted to the main looper, so the looper is idled
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        // The typed query reaches the results screen unchanged, in the "parametros" extra.
        assertEquals("thunder", next.getStringExtra("parametros"));

        SearchResultActivity search = Device.open(SearchResultActivity.class, next);
        ListView list = search.findViewById(R.id.el);
        // The adapter is set only when the search has finished, so the count is read after it
        // appears.
        Device.waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.tvTituloFilaResultado);
        // The row shows the title as the result gives it ("Thunder"), not the query as it was
        // typed.
        assertEquals("Thunder", title.getText().toString());

        // Back does more than finish: it starts MainActivity and then finishes the results screen.
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());
    }

    @Test
    public void menuReachesEachScreenButItsOwn() {
        MainActivity main = home();
        Menu menu = menu(main);
        // Home has no item 1, which Settings uses to go home. Items 3, 6 and 9 lead, in that
        // order, to the three screens listed.
        assertNull(menu.findItem(1));
        Class<?>[] screens = {FileExplorerActivity.class, PlaylistsActivity.class, SettingsActivity.class};
        int[] items = {3, 6, 9};
        for (int i = 0; i < items.length; i++) {
            main.onOptionsItemSelected(menu.findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        menu = menu(settings);
        // Settings leaves out its own item 9 and keeps item 1, which leads back to MainActivity.
        assertNull(menu.findItem(9));
        settings.onOptionsItemSelected(menu.findItem(1));
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static Menu menu(Activity screen) {
        Menu menu = new RoboMenu(screen);
        // onCreateOptionsMenu fills the RoboMenu, so items can be found by id without an action
        // bar.
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    private static MainActivity home() {
        Device.start(null);
        // the config as the splash saves it: only the client id that answered
        Device.saveConfig(Device.config("\"stubrefusedclientid\", ", ""));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}

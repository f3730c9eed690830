/*
 * Both tests work from the main screen and fire menu items by id through pick, without opening any
 * drawer. ITEMS, SCREENS and DRAWERS are read in step by one index, so an entry can only be added
 * or moved in all three at once. The drawer test reaches each drawer screen by picking its item in
 * the main drawer and then builds that screen from the intent main started. The menu test fires
 * the toolbar's items directly.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The drawer of each of the six screens and the host list's options menu open every other screen;
 * each drawer marks its own screen, and Exit closes the task or the list.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** The drawer's items in order, the screen each opens, and that screen's own drawer (0: none). */
    private static final int[] ITEMS = {R.id.nav_home, R.id.menu_settings, R.id.menu_iofile, R.id.menu_print,
            R.id.menu_listwidget, R.id.menu_tutorial, R.id.menu_help, R.id.menu_about, R.id.menu_exit};
    /**
     * SCREENS[i] is the activity whose class name the intent from ITEMS[i] must carry.
     */
    private static final Class<?>[] SCREENS = {MainActivity.class, SettingsActivity.class, IOActivity.class,
            PrintCustomContent.class, ListWidgetActivity.class, TutorialActivity.class, HelpActivity.class,
            AboutActivity.class, ExitActivity.class};
    /**
     * A 0 entry makes the first test skip that screen, here indexes 3, 5 and 8.
     */
    private static final int[] DRAWERS = {R.id.nav_view_main, R.id.nav_view_settings, R.id.nav_view_io, 0,
            R.id.nav_view_listwidget, 0, R.id.nav_view_help, R.id.nav_view_about, 0};

    @Test
    @SuppressWarnings("unchecked")
    public void everyDrawerOpensEveryOtherScreenAndMarksItsOwn() {
        // One main instance serves every pass of the loop, since each screen is started from its
        // drawer.
        MainActivity main = TestData.launchMainAfterTutorial();
        for (int s = 0; s < ITEMS.length; s++) {
            if (DRAWERS[s] == 0) continue;
            int own = ITEMS[s];
            Activity activity = main;
            // Main is entry 0 and is checked as launched; every other screen is built from the
            // intent main started for it. That is why the cast is unchecked.
            if (own != R.id.nav_home) {
                pick(main, R.id.nav_view_main, own);
                activity = Robolectric.buildActivity((Class<? extends Activity>) SCREENS[s], shadowOf(main).getNextStartedActivity()).setup().get();
            }
            Menu drawer = ((NavigationView) activity.findViewById(DRAWERS[s])).getMenu();
            for (int i = 0; i < drawer.size(); i++) {
                // Every item is checked only when its id is the screen's own, so a second checked
                // item fails too.
                assertEquals(activity + " marks " + drawer.getItem(i), drawer.getItem(i).getItemId() == own, drawer.getItem(i).isChecked());
            }
            // The inner loop walks ITEMS, not the menu, so this size check makes sure the drawer
            // has no extra entries.
            assertEquals(ITEMS.length, drawer.size());
            for (int i = 0; i < ITEMS.length; i++) {
                int item = ITEMS[i];
                pick(activity, DRAWERS[s], item);
                // getNextStartedActivity removes the intent it returns, so each pick is read alone
                // and nothing carries over to the next item.
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (item == own) {
                    // Picking the screen's own item must start nothing at all.
                    assertNull(activity + " reopens itself", started);
                } else {
                    assertEquals(SCREENS[i].getName(), started.getComponent().getClassName());
                }
                // Exit is never a screen's own item here, because its DRAWERS entry is 0, so
                // started is not null at this point.
                if (item == R.id.menu_exit) {
                    int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
                    // Masking with both flags checks that NEW_TASK and CLEAR_TASK are both set,
                    // whatever other flags the intent carries.
                    assertEquals(flags, started.getFlags() & flags);
                    assertTrue(Robolectric.buildActivity(ExitActivity.class, started).setup().get().isFinishing());
                }
            }
        }
    }

    @Test
    public void mainMenuOpensEachScreenAndExitFinishesTheList() {
        MainActivity main = TestData.launchMainAfterTutorial();
        // Posted main-looper work runs before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar_config)).getMenu();
        // Items 1-4 and 6-7 of the drawer's list are in the menu too; Tutorial is not.
        for (int i : new int[]{1, 2, 3, 4, 6, 7}) {
            menu.performIdentifierAction(ITEMS[i], 0);
            assertEquals(SCREENS[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(main.isFinishing());
        // Exit reports the item as handled but starts no screen. It finishes the main list
        // instead.
        assertTrue(menu.performIdentifierAction(R.id.menu_exit, 0));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    /**
     * The result of performIdentifierAction is ignored here. The callers check what the pick
     * started.
     */
    private static void pick(Activity activity, int drawer, int item) {
        ((NavigationView) activity.findViewById(drawer)).getMenu().performIdentifierAction(item, 0);
    }

}

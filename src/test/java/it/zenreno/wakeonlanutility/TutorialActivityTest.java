/*
 * Robolectric test of the first start: the fresh host list queues the tutorial, whose four pages
 * are stepped through with next and previous. assertPage checks that the page index, the "n / 4"
 * label, the filled dot, the background colour and the text colour all agree. Finish stores the
 * seen flag, and the drawer's tutorial item still opens the tutorial afterwards.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first start opens the tutorial; its four pages are stepped through with next and previous,
 * Finish stores that it was seen, and the drawer opens it again.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    /**
     * The expected background colour of each page, by page index.
     */
    private static final int[] PAGE_COLOURS = {R.color.blue_700, R.color.white, R.color.orange_400, R.color.lime_600};

    @Test
    public void firstStartShowsFourPagesAndFinishIsRemembered() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = TestData.launcherIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The first start queues the tutorial because the seen flag is not set in a fresh app.
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), first.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, first).setup().get();
        assertPage(tutorial, 0);
        // Previous is disabled on the first page, and Next is disabled on the last.
        assertFalse(tutorial.mPrevBtn.isEnabled());
        for (int page = 1; page < 4; page++) {
            tutorial.mNextBtn.performClick();
            assertPage(tutorial, page);
        }
        assertFalse(tutorial.mNextBtn.isEnabled());
        tutorial.mPrevBtn.performClick();
        assertPage(tutorial, 2);
        assertTrue(tutorial.mNextBtn.isEnabled());

        tutorial.mFinishBtn.performClick();
        assertTrue(tutorial.isFinishing());
        // Finish stores the seen flag as true.
        assertTrue(Utils.getPreferenceExecuteIntroPage(app));
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertNull(shadowOf(main).getNextStartedActivity());

        ((NavigationView) main.findViewById(R.id.nav_view_main)).getMenu().performIdentifierAction(R.id.menu_tutorial, 0);
        // The drawer opens the tutorial even after it has been seen.
        assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertPage(TutorialActivity tutorial, int page) {
        // Idling runs the page-change callbacks before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, tutorial.mViewPager.getCurrentItem());
        // The label counts from 1, so page index 2 shows "3 / 4".
        assertEquals((page + 1) + " / 4", ((TextView) tutorial.findViewById(R.id.section_label_bottomline)).getText().toString());
        for (int i = 0; i < 4; i++) {
            ImageView dot = tutorial.indicators.get(i);
            // Only the dot at the current index uses the full circle; all others use the empty
            // one.
            assertEquals(i == page ? R.drawable.ic_baseline_circle_full : R.drawable.ic_baseline_circle_empty,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
        assertEquals(ContextCompat.getColor(tutorial, PAGE_COLOURS[page]),
                ((ColorDrawable) tutorial.mViewPager.getBackground()).getColor());
        // Each laid-out page draws its text in a colour other than the page's own.
        for (int i = 0; i < tutorial.mViewPager.getChildCount(); i++) {
            View p = tutorial.mViewPager.getChildAt(i);
            // The page number comes from the label with every non-digit removed, so a label
            // containing "3" gives 3, which picks PAGE_COLOURS[2].
            int n = Integer.parseInt(((TextView) p.findViewById(R.id.section_label)).getText().toString().replaceAll("\\D", ""));
            assertNotEquals(ContextCompat.getColor(tutorial, PAGE_COLOURS[n - 1]),
                    ((TextView) p.findViewById(R.id.section_maintext)).getCurrentTextColor());
        }
    }
}

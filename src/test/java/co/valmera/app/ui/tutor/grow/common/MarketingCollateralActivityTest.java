/*
 * Tests the marketing collateral screen, a tab layout over a ViewPager2 with a posters tab and a
 * videos tab, using the test server's template data. The string position extra picks the tab the
 * screen opens on, and the category extra narrows what that tab shows. The helpers at the end open
 * the screen, find the shown fragment of a given class, fetch its list and lay out a row. The
 * videos tests follow a tapped template into the preview intent it starts and check the extras it
 * carries, including which category is passed on.
 */
package co.valmera.app.ui.tutor.grow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.grow.videos.VideoTemplate;
import co.valmera.app.ui.tutor.grow.videos.GrowVideoPlayActivity;
import co.valmera.vs.R;
import core.shared.app.ui.tutor.grow.common.posters.PostersFragment;
import core.shared.app.ui.tutor.grow.common.videos.GrowVideosFragment;

/** The marketing collateral screen, its posters and videos tabs. */
public class MarketingCollateralActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        login("9000000001");
    }

    @Test
    public void videosTabOpensOnTheCategorysTemplatesAndATemplateOpensItsPreview() {
        // Position "1" selects the videos tab, and the category limits the templates to the
        // admissions ones.
        Intent intent = new Intent(app, MarketingCollateralActivity.class)
                .putExtra(MarketingCollateralActivity.SCREEN_POSITION_KEY, "1")
                .putExtra(MarketingCollateralActivity.CATEGORY_INFO, "admissions");
        MarketingCollateralActivity screen = open(intent);

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals("Posters", tabs.getTabAt(0).getText().toString());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());
        // The pager's current item follows the position extra.
        assertEquals(1, ((ViewPager2) screen.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView templates = list(fragment(screen, GrowVideosFragment.class), R.id.rv_templates);
        // The test server holds two templates in this category.
        assertEquals(2, templates.getAdapter().getItemCount());
        View first = row(templates, 0);
        // The row view is itself the TextView, so the whole row is what gets clicked below.
        assertEquals("Course promotion", ((TextView) first).getText().toString());

        first.performClick();

        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(GrowVideoPlayActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is told it was opened from the template list, and it receives the category
        // passed to this screen.
        assertEquals("SOURCE_SCREEN_TEMPLATE", preview.getStringExtra("PARAM_SOURCE_SCREEN"));
        assertEquals("admissions", preview.getStringExtra("PARAM_CATEGORY_TYPE"));
        VideoTemplate template = preview.getParcelableExtra("PARAM_VIDEO_TEMPLATE_DATA");
        assertEquals("course-promo", template.getTemplateId());
        assertEquals("courseScreen", template.getTemplateFormScreen());
    }

    /** From the drawer there is no category: a template hands on its own. */
    @Test
    public void fromTheDrawerATemplateOpensItsPreviewWithItsOwnCategory() {
        // Only a position is given here, so the screen has no category extra.
        MarketingCollateralActivity screen = open(new Intent(app, MarketingCollateralActivity.class)
                .putExtra(MarketingCollateralActivity.SCREEN_POSITION_KEY, "1"));
        row(list(fragment(screen, GrowVideosFragment.class), R.id.rv_templates), 0).performClick();

        Intent preview = shadowOf(screen).getNextStartedActivity();
        VideoTemplate template = preview.getParcelableExtra("PARAM_VIDEO_TEMPLATE_DATA");
        // With no category extra, the template's own category must exist and be passed on in its
        // place.
        assertNotNull(template.getCategoryType());
        assertEquals(template.getCategoryType(), preview.getStringExtra("PARAM_CATEGORY_TYPE"));
    }

    @Test
    public void withoutAPositionThePostersTabShowsEveryPoster() {
        // Only a category is given; without a position, the pager stays on tab 0.
        MarketingCollateralActivity screen = open(new Intent(app, MarketingCollateralActivity.class)
                .putExtra(MarketingCollateralActivity.CATEGORY_INFO, "branding"));

        assertEquals(0, ((ViewPager2) screen.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView posters = list(fragment(screen, PostersFragment.class), R.id.rv_posters);
        // The category is read only together with a position.
        assertEquals(3, posters.getAdapter().getItemCount());
        // Poster rows hold their title in a child view, unlike the video rows, which are the
        // TextView itself.
        assertEquals("Admissions open", ((TextView) row(posters, 0).findViewById(R.id.tv_poster_title)).getText().toString());
    }

    private MarketingCollateralActivity open(Intent intent) {
        // idleFor advances the main looper's clock by one second, so tasks posted with delays of
        // up to one second also run, not just those due now.
        MarketingCollateralActivity screen = Robolectric.buildActivity(MarketingCollateralActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    /**
     * Searches the activity's fragment manager for the first fragment of the class; if none
     * matches, the test fails naming the class.
     */
    private static <T extends Fragment> T fragment(MarketingCollateralActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    private static RecyclerView list(Fragment fragment, int id) {
        // requireView throws if the fragment has no view yet.
        RecyclerView list = fragment.requireView().findViewById(id);
        assertNotNull(list);
        return list;
    }

    /** The list's row at position, laid out in full. */
    private static View row(RecyclerView list, int position) {
        // The width is exact and the height unspecified, so the list measures tall enough for all
        // its rows, and the layout binds a holder at every position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

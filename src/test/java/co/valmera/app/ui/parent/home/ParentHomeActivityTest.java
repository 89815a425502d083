/*
 * Checks the parent home. The bottom menu and the pager must show the five tabs the server sends.
 * The profile page must have one tab per child, and selecting a tab changes the child that the
 * data manager and the view model treat as selected. The children list comes from the login
 * response in the setup method, so tests compare with the order the server returned.
 */
package co.valmera.app.ui.parent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/** The parent home's tabs, and its profile tab with a tab per child that picks the child viewed. */
public class ParentHomeActivityTest extends AppTestBase {

    private List<StudentBaseModel> children;

    @Before
    public void logInMeena() {
        // The login result is cast to the parent details type to read the children in the server's
        // order.
        children = ((ParentLoginDetails) login("9000000003")).getChildren();
    }

    private ParentHomeActivity open() {
        // Idling after setup lets the home's server answers reach the menu and the pager.
        ParentHomeActivity home = Robolectric.buildActivity(ParentHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void showsTheTabsTheServerSends() {
        ParentHomeActivity home = open();

        Menu menu = home.getHomeBinding().bottomView.getMenu();
        StringBuilder titles = new StringBuilder();
        // Joins the menu titles with commas, with none before the first.
        for (int i = 0; i < menu.size(); i++) titles.append(i == 0 ? "" : ",").append(menu.getItem(i).getTitle());
        assertEquals("Home,Batches,Timetable,Chats,Profile", titles.toString());
        // The pager must have exactly one page per menu item.
        assertEquals(5, home.getPagerAdapter().getCount());
    }

    @Test
    public void profileHasATabPerChildThatSwitchesTheSelectedChild() {
        // Before the home opens, the first child is already the selected student in the data
        // manager.
        assertEquals("Ravi Kumar", children.get(0).getName());
        assertEquals(children.get(0).getStudentId(), dataManager.getSelectedStudentId());
        ParentHomeActivity home = open();

        // Selecting the profile menu item moves the pager, and idling lets the profile page build
        // its child tabs.
        home.getHomeBinding().bottomView.setSelectedItemId(AppConstants.SCREEN_ENUMS.PROFILE.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        // The profile is the fifth page, index 4, and requireView fails if its view was not
        // created.
        View profile = home.getPagerAdapter().getItem(4).requireView();
        TabLayout childTabs = profile.findViewById(R.id.tl_home_list);
        TextView title = profile.findViewById(R.id.tv_home_list_title);

        assertEquals(View.VISIBLE, childTabs.getVisibility());
        // Two children give two tabs in login order, with the first one selected and its name as
        // the title.
        assertEquals(2, childTabs.getTabCount());
        assertEquals("Ravi Kumar", childTabs.getTabAt(0).getText().toString());
        assertEquals("Priya Kumar", childTabs.getTabAt(1).getText().toString());
        assertEquals(0, childTabs.getSelectedTabPosition());
        assertEquals("Ravi Kumar", title.getText().toString());

        // Selecting the second tab and idling must update the stored selected student id, the
        // title text and the view model's selected organization.
        childTabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(children.get(1).getStudentId(), dataManager.getSelectedStudentId());
        assertEquals("Priya Kumar", title.getText().toString());
        assertTrue(home.getViewModel().getSelectedOrg().getName().startsWith("Priya"));
    }
}

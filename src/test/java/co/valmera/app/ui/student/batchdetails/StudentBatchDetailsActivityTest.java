/*
 * Opens the student batch details screen for the batch coded PHY10A and reads what it shows:
 * header texts, tab titles and the rows in each tab's list. tabs() reads titles from the tab
 * layout. select() moves the view pager to a title's position, idles, and returns that page's
 * view. rows() lays out a page's list so its children exist, and renders each row as title and
 * subtitle joined by a bar. Some data is created while logged in as one user, and the screen is
 * then opened as another user, who sees what the first one entered.
 */
package co.valmera.app.ui.student.batchdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity;
import co.valmera.vs.R;

/** A member's view of their batch: its header and tabs with the batch's data. */
public class StudentBatchDetailsActivityTest extends AppTestBase {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StudentBatchDetailsActivity open() {
        // The batch is chosen only by its code extra.
        Intent intent = new Intent(app, StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "PHY10A");
        StudentBatchDetailsActivity screen = Robolectric.buildActivity(StudentBatchDetailsActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** The rows (title, then subtitle) of the list in a page, as laid out. */
    private static List<String> rows(View page, int listId) {
        RecyclerView list = page.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<>();
        // Each row becomes title, space, bar, space, subtitle; tests split on the escaped bar to
        // keep only the title.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_row_title)).getText() + " | "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_row_subtitle)).getText());
        }
        return rows;
    }

    private static List<String> tabs(StudentBatchDetailsActivity screen) {
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < screen.binding.tabLayout.getTabCount(); i++) tabs.add(screen.binding.tabLayout.getTabAt(i).getText().toString());
        return tabs;
    }

    private static View select(StudentBatchDetailsActivity screen, String tab) {
        // The title must be among the tabs, since its position drives both the pager and the
        // adapter lookup.
        int position = tabs(screen).indexOf(tab);
        screen.binding.viewPager.setCurrentItem(position);
        idle();
        return screen.pagerAdapter.getItem(position).getView();
    }

    @Test
    public void memberSeesTheBatchTabsWithItsData() {
        login("9000000002");
        // As the home screen does after login: the org's details (its features) are kept.
        OrgDetailsResponse org = dataManager.requestOrganizationDetails(dataManager.getAuthorization()).blockingGet();
        // The presenter is built only to call its save of the organization details; its scheduler
        // and disposable take no other part here.
        new BasePresenter<>(dataManager, new SchedulerProvider(), new CompositeDisposable())
                .saveOrganizationDetails(org.getOrgDetailsData().getOrganizationDetails());
        StudentBatchDetailsActivity screen = open();

        assertEquals("Physics Class 10", screen.binding.titleView.getText().toString());
        assertEquals("Class 10", screen.binding.courseView.getText().toString());
        // Tab titles are upper case and must appear in exactly this order.
        assertEquals(List.of("OVERVIEW", "ANNOUNCEMENTS", "TESTS", "RESOURCES", "STUDY MATERIAL", "ATTENDANCE", "HOMEWORK", "LIVE"), tabs(screen));

        View overview = screen.pagerAdapter.getItem(0).getView();
        assertEquals("Physics Class 10", ((TextView) overview.findViewById(R.id.tv_overview_name)).getText().toString());
        // The overview has one schedule row: the day as title, and the time range with the subject
        // as subtitle.
        assertEquals(List.of("Monday | 10:00 AM - 11:00 AM, Physics"), rows(overview, R.id.rv_overview_days));

        View tests = select(screen, "TESTS");
        // The first test row's title alone, split off from its subtitle.
        assertEquals("Motion unit test", rows(tests, R.id.rv_tab_items).get(0).split(" \\| ")[0]);

        View announcements = select(screen, "ANNOUNCEMENTS");
        RecyclerView list = announcements.findViewById(R.id.rv_tab_items);
        assertEquals("Bring your lab notebooks on Monday.", rows(announcements, R.id.rv_tab_items).get(0).split(" \\| ")[0]);
        // Clicking the first announcement row must start the preview with the batch code and the
        // notice item with id 1.
        list.getChildAt(0).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(AnnouncementPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("PHY10A", preview.getStringExtra("PARAM_BATCH_CODE"));
        assertEquals(1, ((NoticeHistoryItem) preview.getParcelableExtra("param_notice_item")).getId());
    }

    @Test
    public void aTappedTestOpensTheStudentsTestScreen() {
        login("9000000002");
        StudentBatchDetailsActivity screen = open();
        View tests = select(screen, "TESTS");
        // rows() is called only to lay the list out, so getChildAt(0) below returns a row.
        rows(tests, R.id.rv_tab_items);
        ((RecyclerView) tests.findViewById(R.id.rv_tab_items)).getChildAt(0).performClick();

        // The intent started by the tapped row builds the test screen itself, carrying the test
        // and its batch model.
        StudentTestPerformanceActivity test = Robolectric.buildActivity(StudentTestPerformanceActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Motion unit test", test.tv_test_name.getText().toString());
        assertEquals("PHY10A", test.batchModel.getBatchCode());
        // The done-test section is visible for this test.
        assertEquals(View.VISIBLE, test.ll_done_test.getVisibility());
    }

    @Test
    public void attendanceHomeworkAndLiveTabsShowTheStudentsOwnRecords() {
        login("9000000001");
        // Each string completes the JSON the loop opens. It closes the date value and adds an
        // attendance list for student 201, present on the first day and absent on the second.
        for (String day : new String[]{"2024-04-01\",\"attendance\":[{\"studentId\":201,\"isPresent\":1}]}",
                "2024-04-08\",\"attendance\":[{\"studentId\":201,\"isPresent\":0}]}"}) {
            dataManager.markAttendance(1, JsonParser.parseString("{\"classId\":-1,\"date\":\"" + day).getAsJsonObject()).blockingGet();
        }
        // Tomorrow at 10:30:15 local time plus 250 ms, in epoch millis. The live row must still
        // read 10:30 AM, so seconds and milliseconds are not shown.
        long tomorrow = LocalDate.now().plusDays(1).atTime(10, 30, 15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + 250;
        // Saved as a scheduled live session while the first user is logged in.
        dataManager.saveLiveSession(-1, JsonParser.parseString("{\"type\":1,\"entityId\":1,\"title\":\"Optics doubts\",\"isSchedule\":1,"
                + "\"expectedDuration\":3600,\"scheduleTime\":" + tomorrow + "}").getAsJsonObject()).blockingGet();
        // Logging in again as the second user makes the screen show that user's own records of
        // what was entered above.
        login("9000000002");
        StudentBatchDetailsActivity screen = open();

        // Two marked days, one present and one absent, give the summary 1 of 2 with an empty
        // subtitle, followed by the days with the later one first.
        assertEquals(List.of("Attended 1 of 2 classes | ", "Mon, 08 Apr 2024 | Absent", "Mon, 01 Apr 2024 | Present"),
                rows(select(screen, "ATTENDANCE"), R.id.rv_tab_items));
        // the review's record: Ravi handed it in
        assertEquals(List.of("Numericals on speed | Due 2024-03-08 · Submitted"), rows(select(screen, "HOMEWORK"), R.id.rv_tab_items));
        // The expected date is formatted from the same local tomorrow as the schedule time, with
        // English month names, so it matches on whatever day the test runs.
        assertEquals(List.of("Optics doubts | " + DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH).format(LocalDate.now().plusDays(1))
                + " 10:30 AM, scheduled"), rows(select(screen, "LIVE"), R.id.rv_tab_items));
    }

    @Test
    public void someoneOutsideTheBatchGetsTheErrorAndNoTabs() {
        // A user outside the batch gets a snackbar naming the batch, no tabs, and the loading view
        // left visible.
        login("9000000007");
        StudentBatchDetailsActivity screen = open();

        assertNotNull(screen.snackbar);
        assertEquals("You are not in Physics Class 10", ((TextView) screen.snackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(0, screen.binding.tabLayout.getTabCount());
        assertEquals(View.VISIBLE, screen.binding.loadingView.getVisibility());
    }
}

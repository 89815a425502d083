/*
 * Lets a tutor add students to a batch, or add a parent to a student, with the mode taken from the
 * "param_add_type" extra. onCreate checks the batch id, batch code and mode extras, binds the
 * views, injects and attaches the presenter, then sets up the toolbar and list. In student mode it
 * pages the batch's current students from the presenter, which answers through onStudentsLoaded,
 * and loads further pages as the scroll view reaches the bottom. Contacts, manual entry and
 * sign-ups screens are started for a result, and their results either reload the list or close
 * this screen. finishWithResult posts refresh events on the application's primary store and
 * returns any added students to the caller.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentsAdapter;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually.AddContactManuallyActivity;
import co.valmera.app.ui.tutor.signups.SignUpsActivity;
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.analytics.events.EventTracker;
import co.valmera.app.ui.base.ActivityComponent;
import shared.app.main.ui.tutor.batch.students.MvpPresenter;
import shared.app.main.ui.tutor.batch.students.StudentsView;
import co.valmera.app.utils.CrashLogger;
import core.app.shared.utils.bus.BatchRefreshEvent;
import core.app.main.utils.events.StudentsRefreshEvent;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

public class AddStudentsActivity extends BaseActivity implements StudentsView {


    /**
     * Request code shared by the contacts and manual-entry screens, which onActivityResult handles
     * alike.
     */
    private static final int INTENT_CALL_FOR_RESULT = 101;
    /**
     * Request code for the sign-ups screen, whose success only reloads the list.
     */
    private static final int INTENT_CALL_FOR_RESULT1 = 102;
    /**
     * Mode for adding students; most branches test for this value and treat any other value as the
     * parent mode below.
     */
    private static final int RECIPIENT_SEARCH_TYPE = 4;
    private static final int RECIPIENT_SEARCH_TYPE_ADD_PARENT = 5;

    @Inject
    public MvpPresenter<StudentsView> presenter;

    @BindView(R.id.tv_students_count)
    public TextView tv_students_count;
    @BindView(R.id.tvMaxStudentsAlertMsg)
    public TextView tvMaxStudentsAlertMsg;
    @BindView(R.id.rv_students)
    public RecyclerView rv_students;
    @BindView(R.id.tv_share_batch_url)
    public TextView tv_share_batch_url;
    @BindView(R.id.tv_tap_copy_batch_url)
    public TextView tv_tap_copy_batch_url;
    @BindView(R.id.layout_add_from_contacts)
    public LinearLayout layout_add_from_contacts;
    @BindView(R.id.layout_add_manually)
    public LinearLayout layout_add_manually;
    @BindView(R.id.nested_scroll_view)
    public NestedScrollView nestedScrollView;
    @BindView(R.id.layout_add_from_signups)
    public View layout_add_from_signups;

    public BatchStudentsAdapter adapter;
    public String batchCode;
    public int batchId;
    public int addType;
    /**
     * Students returned by the contacts or manual screen in student mode. It stays null until such
     * a result arrives, and finishWithResult passes it back as it is.
     */
    public ArrayList<StudentBaseModel> addedStudents;

    @Override
    public void onLoadingChanged(boolean isLoadingMore, boolean forceReload) {}

    @Override
    public void onDataRefreshed() {}

    @Override
    public void onStudentsLoaded(StudentListModel.StudentList studentList) {
        // Forwards the page's students, the batch-wide count and the optional max-students message
        // to showStudents.
        showStudents(studentList.getStudents(), studentList.getStudentsCount(), studentList.getMaxStudentAlertMsg());
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public Integer isActive() {
        return null;
    }

    // Loads the next page once the list is scrolled to its bottom
    private void checkLoadMore() {
        // The list sits inside the NestedScrollView, so the bottom is reached when the list's
        // bottom edge equals the visible height plus the scroll offset. For example, bottom 2400,
        // height 1600 and scrollY 800 give 0. Only an exact match counts, and the presenter's
        // loading and next-page flags prevent duplicate or past-the-end requests.
        boolean isClientViewBottom = (nestedScrollView.findViewById(R.id.rv_students).getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY())) == 0;
        if (isClientViewBottom && !presenter.isLoading() && presenter.hasNextPage()) {
            loadStudents(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In student mode a successful contacts or manual result keeps this screen open: it stores
        // the returned students, reloads from the first page and posts the same three refresh
        // events as finishWithResult. In parent mode the result closes this screen at once.
        if (requestCode == INTENT_CALL_FOR_RESULT) {
            if (resultCode == RESULT_OK) {
                if (addType == RECIPIENT_SEARCH_TYPE) {
                    addedStudents = data.getParcelableArrayListExtra("param_added_students");
                    loadStudents(true);
                    ((ValmeraApplication) getApplicationContext()).getPrimaryStore().post(new BatchRefreshEvent(true));
                    ((ValmeraApplication) getApplicationContext()).getPrimaryStore().post(new BatchRefreshEvent(false));
                    ((ValmeraApplication) getApplicationContext()).getPrimaryStore().post(new StudentsRefreshEvent());
                } else {
                    finishWithResult();
                }
            }
        } else if (requestCode == INTENT_CALL_FOR_RESULT1) {
            if (resultCode == RESULT_OK) {
                // Students added through the sign-ups screen appear only after a fresh reload.
                loadStudents(true);
            }
        }
    }

    /**
     * With isLoadFresh set, the adapter is emptied and pagination reset before the fetch, so the
     * fetch starts at the first page; otherwise the presenter fetches its next page. Results
     * arrive through onStudentsLoaded.
     */
    public final void loadStudents(boolean isLoadFresh) {
        if (isLoadFresh) {
            this.adapter.clear();
            presenter.resetPagination();
            presenter.setRefreshing(true);
        }
        presenter.fetchStudents(batchCode, AppConstants.BATCH_STUDENT_TYPE.CURRENT.getValue());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_students);
        // Binding and presenter attachment happen before the extras are checked, so they are
        // already in place when the activity finishes just below.
        bindAndInject();

        // All three extras are required. A batch id of -1 counts as missing because -1 is the
        // default returned when that extra is absent.
        if (getIntent() == null
                || (getIntent().getIntExtra("PARAM_BATCH_ID", -1) == -1)
                || (getIntent().getStringExtra("PARAM_BATCH_CODE") == null)
                || !(getIntent().hasExtra("param_add_type"))) {
            finish();
            return;
        }
        batchId = getIntent().getIntExtra("PARAM_BATCH_ID", -1);
        batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
        // The default here is never used, because the extra's presence was checked above.
        addType = getIntent().getIntExtra("param_add_type", RECIPIENT_SEARCH_TYPE);
        if (addType == RECIPIENT_SEARCH_TYPE && presenter.isTutor()) {
            // Tracking errors are logged and swallowed so an analytics failure does not stop the
            // screen's setup.
            try {
                HashMap<String, Object> map = new HashMap<>();
                AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
                map.put("ACTION", "Add students click");
                map.put("batchId", batchId);
                map.put("batchCode", batchCode);
                tracker.track(map, AddStudentsActivity.this);
            } catch (Exception e) {
                CrashLogger.logException(e);
            }
        }
        setupToolbarAndViews();
    }

    /**
     * Common analytics payload; tutorId is added only when the presenter reports a tutor user.
     */
    public final HashMap<String, Object> getAnalyticsParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("batchId", batchId);
        map.put("batchCode", batchCode);
        if (presenter.isTutor())
            map.put("tutorId", presenter.getUser().getId());
        return map;
    }

    /**
     * The count label shows the batch-wide studentCount, not the adapter's size, and is hidden
     * when the adapter is empty; with 20 of 57 loaded it formats x_students with 57. The alert
     * message is shown when non-empty and is not hidden again here.
     */
    public final void showStudents(ArrayList<StudentBaseModel> students, int studentCount, String maxStudentsAlertMsg) {
        this.adapter.setStudents(students);
        if (this.adapter.getItemCount() > 0) {
            tv_students_count.setVisibility(View.VISIBLE);
            tv_students_count.setText(getString(R.string.x_students, studentCount));
        } else tv_students_count.setVisibility(View.GONE);
        if (maxStudentsAlertMsg != null && !TextUtils.isEmpty(maxStudentsAlertMsg)) {
            tvMaxStudentsAlertMsg.setText(maxStudentsAlertMsg);
            tvMaxStudentsAlertMsg.setVisibility(View.VISIBLE);
        }
    }

    public final void setupAdapter() {
        // Created with an empty list, and it must exist before loadStudents, which clears it.
        this.adapter = new BatchStudentsAdapter(this, new ArrayList<>(), 98);
        rv_students.setAdapter(this.adapter);
    }

    public final void bindAndInject() {
        // Hands the unbinder to the base class. Injection must come before attachView because
        // presenter stays null until it is injected.
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.attachView(this);
    }

    public final void setupToolbarAndViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        if (addType == RECIPIENT_SEARCH_TYPE_ADD_PARENT){
            getSupportActionBar().setTitle(R.string.add_parent);
        }else{
            getSupportActionBar().setTitle(R.string.add_student);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.tv_share_batch_url.setText("batchshare.example/" + batchCode);
        this.rv_students.setHasFixedSize(true);
        // Nested scrolling is off so the list scrolls with the NestedScrollView, which is why
        // load-more watches the scroll view rather than the RecyclerView.
        ViewCompat.setNestedScrollingEnabled(this.rv_students, false);
        this.rv_students.setLayoutManager(new LinearLayoutManager(this));
        // Fires on every scroll change in the view tree, and checkLoadMore filters these down to
        // the bottom position.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> checkLoadMore());
        setupAdapter();

        // Parent mode hides the student list, count and sign-ups option and loads nothing; student
        // mode shows them and loads the first page.
        if ((addType == RECIPIENT_SEARCH_TYPE_ADD_PARENT)) {
            tv_students_count.setVisibility(View.GONE);
            rv_students.setVisibility(View.GONE);
            layout_add_from_signups.setVisibility(View.GONE);
        } else {
            tv_students_count.setVisibility(View.VISIBLE);
            rv_students.setVisibility(View.VISIBLE);
            layout_add_from_signups.setVisibility(View.VISIBLE);

            loadStudents(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation always goes through finishWithResult, in either mode, unlike the
                // back key.
                finishWithResult();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back in student mode reports RESULT_OK through finishWithResult; in parent mode it uses
        // the default back behaviour and sets no result here.
        if (addType == RECIPIENT_SEARCH_TYPE) {
            finishWithResult();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Posts batch refresh events with true and with false, plus a students refresh, on the primary
     * store. It then returns addedStudents, which may be null, under "param_added_students" with
     * RESULT_OK.
     */
    public final void finishWithResult() {
        ((ValmeraApplication) getApplicationContext()).getPrimaryStore().post(new BatchRefreshEvent(true));
        ((ValmeraApplication) getApplicationContext()).getPrimaryStore().post(new BatchRefreshEvent(false));
        ((ValmeraApplication) getApplicationContext()).getPrimaryStore().post(new StudentsRefreshEvent());
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("param_added_students", addedStudents);
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.tv_tap_copy_batch_url)
    public void onTapBatchCodeClicked() {
        // Copies the link text as displayed rather than rebuilding it from batchCode.
        CrashLogger.copyToClipboard(this, String.valueOf(tv_share_batch_url.getText()));
    }

    @OnClick(R.id.layout_add_from_contacts)
    public void onAddFromContactsClicked() {
        // The student contacts picker opens only for a tutor in student mode. Every other case, a
        // non-tutor in student mode included, opens the parent contacts picker with
        // "param_student_id", which defaults to 0. Both pickers use INTENT_CALL_FOR_RESULT, so
        // onActivityResult handles their results alike.
        if (addType == RECIPIENT_SEARCH_TYPE && presenter.isTutor()) {
            try {
                HashMap<String, Object> map = new HashMap<>();
                AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
                map.put("ACTION", "Add students contact done");
                map.put("batchId", batchId);
                map.put("batchCode", batchCode);
                tracker.track(map, AddStudentsActivity.this);
                EventTracker.trackEvent("AddStudents_Add students contact done", getAnalyticsParams(), this);
            } catch (Exception e) {
                CrashLogger.logException(e);
            }

            AppConstants.logEvent(this, "Add student from contacts click");
            Intent intent = new Intent(this, AddStudentFromContactsActivity.class);
            intent.putExtra("PARAM_BATCH_CODE", batchCode);
            startActivityForResult(intent, INTENT_CALL_FOR_RESULT);
        } else {
            Intent intent = AddParentFromContactsActivity.Companion.createIntent(this, batchCode, getIntent().getIntExtra("param_student_id", 0));
            startActivityForResult(intent, INTENT_CALL_FOR_RESULT);
        }
    }

    @OnClick(R.id.layout_add_manually)
    public void onAddContactManuallyClicked() {
        Intent intent = new Intent(this, AddContactManuallyActivity.class);
        intent.putExtra("PARAM_BATCH_CODE", batchCode);
        if (addType == RECIPIENT_SEARCH_TYPE) {
            AppConstants.logEvent(this, "Add student manually click");
            intent.putExtra("param_add_type", RECIPIENT_SEARCH_TYPE);
            // Here the tutor check compares the user type with ROLE_TYPE.TUTOR instead of calling
            // presenter.isTutor.
            if (presenter.getUserDetails().getType() == AppConstants.ROLE_TYPE.TUTOR.getValue()) {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
                    map.put("ACTION", "Add students manually done");
                    map.put("batchId", batchId);
                    map.put("batchCode", batchCode);
                    tracker.track(map, AddStudentsActivity.this);
                    EventTracker.trackEvent("AddStudents_Add students manually done", getAnalyticsParams(), this);
                } catch (Exception e) {
                    CrashLogger.logException(e);
                }
            }
        } else {
            // The student id is forwarded only when it is present and non-zero, since 0 is the
            // default for an absent extra.
            if (getIntent().getIntExtra("param_student_id", 0) != 0){
                intent.putExtra("param_student_id", getIntent().getIntExtra("param_student_id", 0));
            }
            intent.putExtra("param_add_type", RECIPIENT_SEARCH_TYPE_ADD_PARENT);
        }
        startActivityForResult(intent, INTENT_CALL_FOR_RESULT);
    }

    @OnClick(R.id.layout_add_from_signups)
    public void onAddFromSignUpsClicked() {
        // Tracked without the tutor check used by the other add options; the result comes back
        // under INTENT_CALL_FOR_RESULT1 and triggers a reload.
        EventTracker.trackEvent("AddStudents_Add students app downloads done", getAnalyticsParams(), this);
        Intent intent = new Intent(this, SignUpsActivity.class);
        intent.putExtra("PARAM_BATCH_ID", batchId);
        startActivityForResult(intent, INTENT_CALL_FOR_RESULT1);
    }

}

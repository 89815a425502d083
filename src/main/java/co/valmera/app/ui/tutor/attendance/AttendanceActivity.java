/*
 * Shows and records one batch's attendance for a single date, either for a scheduled class or as a
 * no-class entry. onCreate checks the launching intent's extras. injectDependencies then binds
 * views and attaches the presenter, and setupViews builds the header and search, hosts
 * AttendanceFragment and asks the presenter for data. The presenter answers through
 * showAttendanceOverview, which chooses mark mode (90) or update mode (93) and stores it in
 * markMode. The action button tallies the fragment's items into a bottom sheet whose save button
 * calls saveAttendance, and that sends marked or updated rows to the presenter. Shared state lives
 * in batch, timing, date, topic, markMode and noEventAttendance, and -1 replaces every class or
 * event id whenever noEventAttendance is true.
 */
package co.valmera.app.ui.tutor.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.attendance.AttendanceItem;
import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import core.app.main.data.analytics.EventProperties;
import co.valmera.app.analytics.events.EventTracker;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog;
import co.valmera.app.ui.common.utils.listeners.InputDialogListener;
import core.app.main.ui.attendance.mvp.MvpPresenter;
import core.app.main.ui.attendance.mvp.AttendanceMvpView;
import core.app.main.util.DateUtil;
import co.valmera.app.utils.DeeplinkNavigator;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.CrashLogger;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Acts as the presenter's view and as the callback target of the hosted attendance fragment, so
 * methods here are called both by UI events and by those two collaborators.
 */
public class AttendanceActivity extends BaseActivity implements AttendanceMvpView, AttendanceFragment.Callback {

    @BindView(R.id.iv_down_icon)
    public ImageView iv_down_icon;
    /**
     * Created in setupFragment; button, search and presenter callbacks all dereference it, so they
     * depend on setupViews having run.
     */
    public AttendanceFragment attendanceFragment;

    @BindView(R.id.button_attendance)
    public Button button_attendance;

    @BindView(R.id.frame_layout)
    public FrameLayout frameLayout;

    @BindView(R.id.iv_rating)
    public ImageView iv_rating;

    @BindView(R.id.layout_search)
    public LinearLayout layout_search;

    @BindView(R.id.ll_data)
    public LinearLayout ll_data;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    @BindView(R.id.tv_search)
    public TextView tv_search;

    @BindView(R.id.tv_add_topic)
    public TextView tv_add_topic;

    @BindView(R.id.ll_topic)
    public LinearLayout ll_topic;

    @BindView(R.id.tv_topic)
    public TextView tv_topic;

    @BindView(R.id.tv_batch_name)
    public TextView tv_batch_name;

    @BindView(R.id.search_view)
    public SearchView search_view;

    @BindView(R.id.tv_rating)
    public TextView tv_rating;

    @BindView(R.id.tv_students_total)
    public TextView tv_students_total;

    @BindView(R.id.tv_students)
    public TextView tv_students;

    @BindView(R.id.tv_topic_label)
    public TextView tv_topic_label;

    /**
     * Injected in injectDependencies, attached to this activity there and detached in onDestroy.
     */
    @Inject
    public MvpPresenter<AttendanceMvpView> presenter;

    /**
     * topic is null when no topic exists, which makes showTopic offer the add-topic prompt; date
     * is the PARAM_DATE string in the date_format resource pattern, passed to the presenter
     * unchanged.
     */
    public String topic, date;
    /**
     * Set by loadHelpVideo to the first help video whose type matches the mark-attendance type;
     * stays null when none matches.
     */
    public HelpVideoData helpVideo = null;
    // 90 while marking new attendance, 93 while updating existing attendance
    public int markMode;
    public BatchBaseModel batch;
    /**
     * Read only while noEventAttendance is false; it can still hold an event whose class id is 0,
     * in which case onCreate switches to no-event mode and its ids are replaced by -1.
     */
    public Timing timing;
    /**
     * Toggled by switchHeaderVisibilty to track whether the extra header details are expanded.
     */
    public Boolean headerExpanded = false;
    public Boolean noEventAttendance = false;
    /**
     * One of three grants checked by canEditAttendance, taken from an intent extra that defaults
     * to false.
     */
    public Boolean canTakeAttendance = false;
    public BatchCoownerSettings coownerSettings;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Batch details and co-owner settings are required; without either a message is shown and
        // the activity finishes, returning before injection so presenter and views are never
        // touched.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        if (getIntent() == null || getIntent().getParcelableExtra("param_batch_details") == null || getIntent().getParcelableExtra("param_coowner_settings") == null) {
            showMessageRes(R.string.error_in_displaying_attendance);
            finish();
            return;
        }
        noEventAttendance = getIntent().getBooleanExtra("PARAM_NO_EVENT_ATTENDANCE", false);
        coownerSettings = getIntent().getParcelableExtra("param_coowner_settings");
        batch = getIntent().getParcelableExtra("param_batch_details");
        date = getIntent().getStringExtra("PARAM_DATE");
        canTakeAttendance = getIntent().getBooleanExtra("PARAM_CAN_TAKE_ATTENDANCE", false);
        // The event extra is required only when the caller did not ask for a no-event attendance.
        if (!noEventAttendance) {
            if (getIntent().getParcelableExtra("PARAM_EVENT") == null) {
                showMessage(getString(R.string.error_in_displaying_attendance));
                finish();
                return;
            }
            timing = getIntent().getParcelableExtra("PARAM_EVENT");
            if (timing.getClassId() == 0) {
                //There is not class scheduled on this day, do a no class attendance
                noEventAttendance = true;
            }
        }
        DateUtil.parse(DateUtil.convertFromGmt(batch.getCreatedDate(), getString(R.string.date_format_Z_gmt), getString(R.string.valmera_date_format)), getString(R.string.valmera_date_format));
        // Injection must precede setupViews, which needs the bound views and the attached
        // presenter.
        injectDependencies();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public void onDestroy() {
        // Guarded because onCreate can finish before injectDependencies runs, leaving the
        // presenter null.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears and collapses the search box so a stale filter is not left applied when the
        // screen returns.
        resetSearch();
    }

    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        // Only expands a collapsed search view; the placeholder label is hidden first so it does
        // not overlap the open field.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    private void onHelpVideoClicked(View view) {
        DeeplinkNavigator.DeepLinkRouter.openHelpVideo(this, helpVideo);
    }

    @OnClick(R.id.button_attendance)
    public void onMarkUpdateClicked() {
        // Permission is checked before anything else, so users without edit rights never reach the
        // summary sheet.
        if (!canEditAttendance()) {
            showSnackbarRes(R.string.faculty_access_error);
            return;
        }
        // Until the fragment reports its data loaded, the tally below would be built from an
        // incomplete list, so the user is asked to refresh instead.
        if (attendanceFragment.isDataLoaded()) {
            AppConstants.logClickEvent(this, "Mark attendance click");
            // Every item whose present flag is not YES counts as absent, so present plus absent
            // always equals the item count; with 30 items of which 25 are YES, the sheet shows 25
            // and 5.
            int presentCount = 0;
            int absentCount = 0;
            for (AttendanceItem item : attendanceFragment.getAllItems()) {
                if (item.getIsPresent() == AppConstants.STATUS.YES.getValue()) {
                    presentCount++;
                } else {
                    absentCount++;
                }
            }
            // Rewrites the stored date into a long weekday, day, month name and year form for
            // display in the sheet only.
            String currentDate = DateUtil.convertFormat(date, getString(R.string.date_format), "EEEE, dd MMMM yyyy");
            // Nothing is saved here; saving happens only when the sheet's save button is pressed.
            showOverviewBottomSheet(currentDate, presentCount, absentCount, topic);


            // The analytics event is chosen by markMode; any other value, such as 0 before data
            // has loaded, sends none. Each try block logs analytics failures to the crash logger
            // instead of letting them abort the click.
            if (markMode == 90 && presenter.isAnalyticsEnabled()) {
                try {
                    HashMap<String, Object> analyticsMap = new HashMap<>();
                    analyticsMap.put("ACTION", "Batch Class mark attendance click");
                    analyticsMap.put("batchId", batch.getBatchId());
                    analyticsMap.put("batchCode", batch.getBatchCode());
                    analyticsMap.put("batchName", batch.getName());
                    analyticsMap.put("batchCategory", batch.getCategoryName());
                    analyticsMap.put("batchSubject", batch.getSubjects().toString());//Multiple
                    analyticsMap.put("batchCourse", batch.getCourseName());
                    EventProperties.Companion.addDefaultProperties(analyticsMap, this);

                    analyticsMap.put("tutorId", presenter.getDataManager().getUserId());
                    EventTracker.track("Attendance_Mark Attendance click", analyticsMap, this);
                } catch (Exception e) {
                    CrashLogger.logException(e);
                }
            } else if (markMode == 93 && presenter.isAnalyticsEnabled()) {
                try {
                    HashMap<String, Object> analyticsMap = new HashMap<>();
                    analyticsMap.put("ACTION", "Batch update attendance click");
                    analyticsMap.put("batchId", batch.getBatchId());
                    analyticsMap.put("batchCode", batch.getBatchCode());
                    analyticsMap.put("batchName", batch.getName());
                    analyticsMap.put("batchCategory", batch.getCategoryName());
                    analyticsMap.put("batchSubject", batch.getSubjects().toString());//Multiple
                    analyticsMap.put("batchCourse", batch.getCourseName());
                    EventProperties.Companion.addDefaultProperties(analyticsMap, this);

                    analyticsMap.put("tutorId", presenter.getDataManager().getUserId());
                    EventTracker.track("Attendance_ update attendance click", analyticsMap, this);
                } catch (Exception e) {
                    CrashLogger.logException(e);
                }
            }

        } else {
            showSnackbar(getString(R.string.refresh_attendance_first));
        }
    }

    @OnClick({R.id.tv_add_topic, R.id.ll_topic})
    public void onAddTopicClicked() {
        AppConstants.logClickEvent(this, "Add topic click");
        onAddTopic();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow ends the screen the same way as back, returning RESULT_OK.
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Without this override the default back press would first pop the fragment transaction
        // that setupFragment adds to the back stack, leaving an empty frame; finishing directly
        // avoids that.
        finishWithResult();
    }

    public final void setupSearchView() {
        // Recolours the SearchView's internal query plate, found by its id, to a white background.
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        search_view.setOnSearchClickListener(view -> onSearchOpened(view));
        search_view.setOnCloseListener(() -> onSearchClosed());
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change is passed straight to the fragment adapter's filter, and
                // returning true marks the change as handled.
                if (TextUtils.isEmpty(newText))
                    attendanceFragment.getAdapter().getFilter().filter("");
                else
                    attendanceFragment.getAdapter().getFilter().filter(newText);
                return true;
            }
        });

    }

    private void onSearchOpened(View v) {
        tv_search.setVisibility(View.GONE);
    }

    /**
     * Restores the placeholder label; returning false lets SearchView run its default close
     * behaviour.
     */
    private boolean onSearchClosed() {
        tv_search.setVisibility(View.VISIBLE);
        return false;
    }

    public final void setupFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment receives the edit permission, the batch id and the event's getId value (-1
        // without an event), while presenter calls elsewhere use timing.getClassId instead.
        attendanceFragment = AttendanceFragment.newInstance(canEditAttendance(), batch.getBatchId(), noEventAttendance ? -1 : timing.getId());
        // Replaces any fragment in the frame and records the transaction on the back stack under
        // the fragment's tag.
        transaction.replace(R.id.frame_layout, attendanceFragment, AttendanceFragment.TAG).addToBackStack(AttendanceFragment.TAG);
        transaction.commit();
    }

    /**
     * True if any one grant holds: the launching extra, ownership of the batch per the presenter,
     * or a co-owner attendance permission equal to YES. Evaluation stops at the first true grant.
     */
    public final boolean canEditAttendance() {
        if (canTakeAttendance || presenter.isOwner(batch.getOwnerId()) ||
                coownerSettings.getAttendancePermission() == AppConstants.STATUS.YES.getValue()
        ) {
            return true;
        }
        return false;
    }

    public final void resetSearch() {
        // Clears the query without submitting it, then drops focus and collapses the view; called
        // on pause and after every data load.
        search_view.setQuery("", false);
        search_view.clearFocus();
        search_view.setIconified(true);
    }

    @Override
    public void showAttendanceOverview(AttendanceItemModel attendanceItemModel) {
        tv_batch_name.setText(attendanceItemModel.getBatchName());
        tv_students_total.setText(String.valueOf(attendanceItemModel.getTotalStudents()));
        tv_students.setText(String.valueOf(attendanceItemModel.getPresentCount()));

        topic = attendanceItemModel.getTopicName();
        showTopic(topic);
        // A null average rating shows the not-updated text and hides the star; otherwise the value
        // is printed with one decimal in the English locale so the separator is always a dot, for
        // example 3.46 becomes "3.5".
        if (attendanceItemModel.getAverageRating() == null) {
            tv_rating.setText(R.string.not_updated);
            iv_rating.setVisibility(View.GONE);
        } else {
            tv_rating.setText(String.format(Locale.ENGLISH, "%.1f", attendanceItemModel.getAverageRating()));
            iv_rating.setVisibility(View.VISIBLE);
        }

        if (attendanceItemModel.getAttendanceItems() != null &&
                !attendanceItemModel.getAttendanceItems().isEmpty()) {
            // The mode is decided from the first item alone: if it is already marked YES, the
            // whole list is treated as existing attendance to update, otherwise as new attendance
            // to mark.
            boolean updateMode = attendanceItemModel.getAttendanceItems().get(0).getIsMarked() == AppConstants.STATUS.YES.getValue();
            if (updateMode)
                showUpdateMode(attendanceItemModel.getAttendanceItems());
            else
                showMarkMode(attendanceItemModel.getAttendanceItems());
            button_attendance.setVisibility(View.VISIBLE);
        } else {
            // With a null or empty list the fragment is cleared and the button hidden, so no save
            // can start; markMode keeps whatever value it already had.
            attendanceFragment.setAttendanceItems(new ArrayList<>(), false);
            button_attendance.setVisibility(View.GONE);
        }
        resetSearch();
    }

    @Override
    public void fetchAttendance() {
        // Uses the class id, or -1 for a no-event attendance, matching the ids used when saving.
        presenter.fetchAttendanceData(batch.getBatchId(), date, noEventAttendance ? -1 : timing.getClassId());
    }

    public final void finishWithResult() {
        // Returns RESULT_OK with an empty intent so the caller knows the screen closed normally.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Mark mode sends only the fragment's marked rows plus the current topic; update mode sends
     * only changed rows and no topic. An empty array shows a snackbar and sends nothing, and any
     * markMode other than 90 or 93 does nothing.
     */
    public final void saveAttendance(boolean sendSms) {
        if (markMode == 90) {
            JsonArray markedItems = attendanceFragment.getMarkedItems();
            if (markedItems.size() > 0) {
                presenter.markAttendance(batch.getBatchId(), date, markedItems, sendSms, noEventAttendance ? -1 : timing.getClassId(), topic);
            } else showSnackbar(getString(R.string.error_marking_attendance));
        } else if (markMode == 93) {
            JsonArray updatedItems = attendanceFragment.getUpdatedItems();
            if (updatedItems.size() > 0) {
                presenter.updateAttendance(batch.getBatchId(), date, updatedItems, sendSms, noEventAttendance ? -1 : timing.getClassId());
            } else showSnackbar(getString(R.string.update_at_least_one_attendance));
        }
    }

    public final void showOverviewBottomSheet(String date, int numPresent, int numAbsent, String topic) {
        // A fresh sheet and view are built on every click, so the checkbox always starts from its
        // layout default.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attendance_overview, null);
        TextView tvDate = sheetView.findViewById(R.id.tv_bottom_sheet_date);
        CheckBox cb = sheetView.findViewById(R.id.cb_send_sms);
        TextView tvPresent = sheetView.findViewById(R.id.tv_num_present);
        TextView tvAbsent = sheetView.findViewById(R.id.tv_num_absent);
        TextView tvTopic = sheetView.findViewById(R.id.tv_bottom_sheet_topic);
        Button btnSave = sheetView.findViewById(R.id.btn_bottom_sheet_save);
        sheetView.findViewById(R.id.iv_close).setOnClickListener(view -> bottomSheetDialog.dismiss());
        tvDate.setText(date);
        tvPresent.setText(String.valueOf(numPresent));
        tvAbsent.setText(String.valueOf(numAbsent));
        // A null topic is shown as the n/a string rather than left blank.
        if (topic == null)
            tvTopic.setText(R.string.n_a);
        else
            tvTopic.setText(topic);
        // The checkbox state becomes the sendSms flag of the save request.
        btnSave.setOnClickListener(view -> onSaveAttendanceClicked(cb, bottomSheetDialog, view));
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
        // The framework container is looked up only after show, and the sheet is forced fully
        // expanded so the save button is visible without dragging.
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from((FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void onSaveAttendanceClicked(CheckBox cb, BottomSheetDialog bottomSheetDialog, View view) {
        saveAttendance(cb.isChecked());
        bottomSheetDialog.dismiss();
    }

    @Override
    public void onAttendanceUpdated(boolean b) {
        AnalyticsManager.getInstance().recordAction(this);
        AppConstants.logEvent("Attendance Update");
        if (!b) {
            AppConstants.logEvent("Attendance update non sms");
            AppConstants.logEventWithContext(this, "Attendance update non sms");
        }
        try {
            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("ACTION", "Batch attendance updated");
            eventValue.put("batchId", batch.getBatchId());
            eventValue.put("batchCode", batch.getBatchCode());
            eventValue.put("batchName", batch.getName());
            eventValue.put("batchCategory", batch.getCategoryName());
            eventValue.put("batchSubject", batch.getSubjects().toString());//Multiple
            eventValue.put("batchCourse", batch.getCourseName());
            EventProperties.Companion.addDefaultProperties(eventValue, this);

            eventValue.put("tutorId", presenter.getDataManager().getUserId());
            EventTracker.track("Attendance_attendance updated", eventValue, this);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
    }

    @Override
    public void onShowUpdateMode() {
        button_attendance.setText(R.string.update_attendance);
        markMode = 93;
        fetchAttendance();
        attendanceFragment.refreshAttendance();
    }

    public final void showBatchHeader() {
        // Only called when a class event exists, since every text below comes from timing.
        iv_down_icon.setVisibility(View.VISIBLE);
        TextView tv_subject = findViewById(R.id.tv_subject);
        TextView tv_faculty = findViewById(R.id.tv_faculty);

        tv_subject.setText(timing.getSubjectName());
        tv_faculty.setText(timing.getFacultyName());

        String batchDate = DateUtil.convertFormat(date, getString(R.string.date_format), getString(R.string.date_format_mount_day));

        // Each end of the range is "date,time" or empty when the time is missing, so an event
        // without start or end times shows only " - ".
        String start = "";
        if (timing.getStart() != null) {
            start = batchDate + "," + DateUtil.formatTime(timing.getStart());
        }

        String end = "";
        if (timing.getEnd() != null) {
            end = batchDate + "," + DateUtil.formatTime(timing.getEnd());
        }

        ((TextView) findViewById(R.id.id_tv_timimgs)).setText(start + " - " + end);
    }

    public final void injectDependencies() {
        // Order matters: injection creates the presenter, ButterKnife binds the fields, and the
        // presenter is attached last so its callbacks find bound views.
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this));
        presenter.attachView(this);
    }

    public final void showMarkMode(ArrayList<AttendanceItem> items) {
        // In mark mode the fragment gets true as its second flag, while showUpdateMode passes
        // false for the same list.
        attendanceFragment.setAttendanceItems(items, true);
        button_attendance.setText(R.string.mark_attendance);
        markMode = 90;
    }

    public final void showUpdateMode(ArrayList<AttendanceItem> items) {
        attendanceFragment.setAttendanceItems(items, false);
        button_attendance.setText(R.string.update_attendance);
        markMode = 93;
    }

    public final void setupToolbar() {
        // The layout's toolbar becomes the action bar, with the up arrow handled in
        // onOptionsItemSelected.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.class_attendance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void onAddTopic() {

        // Logs the click before the dialog opens, only when the presenter reports analytics
        // enabled.
        if (presenter.isAnalyticsEnabled()) {
            try {
                HashMap<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("ACTION", "Batch add topic click");
                analyticsMap.put("batchId", batch.getBatchId());
                analyticsMap.put("batchCode", batch.getBatchCode());
                analyticsMap.put("batchName", batch.getName());
                analyticsMap.put("batchCategory", batch.getCategoryName());
                analyticsMap.put("batchSubject", batch.getSubjects().toString());//Multiple
                analyticsMap.put("batchCourse", batch.getCourseName());
                EventProperties.Companion.addDefaultProperties(analyticsMap, this);

                analyticsMap.put("tutorId", presenter.getDataManager().getUserId());
                EventTracker.track("Attendance_Batch add topic click", analyticsMap, this);
            } catch (Exception e) {
                CrashLogger.logException(e);
            }
        }

        // The dialog is prefilled with the current topic, which may be null.
        final EditAnnouncementDialog editAnnouncementDialog = EditAnnouncementDialog.newInstance(getString(R.string.topic_for_today_class),
                getString(R.string.cancel), getString(R.string.done), getString(R.string.enter_the_topic), false, topic);
        editAnnouncementDialog.setListener(new InputDialogListener() {
            @Override
            public void onSave(String announcementText) {
                // An empty entry only shows a message; the dialog stays open so the user can
                // retry.
                if (TextUtils.isEmpty(announcementText)) {
                    showMessage(getString(R.string.empty_topic_name));
                } else {
                    editAnnouncementDialog.dismiss();
                    hideKeyboard();

                    if (presenter.isAnalyticsEnabled()) {
                        try {
                            HashMap<String, Object> analyticsMap = new HashMap<>();
                            analyticsMap.put("ACTION", "Batch add topic saved");
                            analyticsMap.put("batchId", AttendanceActivity.this.batch.getBatchId());
                            analyticsMap.put("batchCode", AttendanceActivity.this.batch.getBatchCode());
                            analyticsMap.put("batchName", AttendanceActivity.this.batch.getName());
                            analyticsMap.put("batchCategory", AttendanceActivity.this.batch.getCategoryName());
                            analyticsMap.put("batchSubject", AttendanceActivity.this.batch.getSubjects().toString());//Multiple
                            analyticsMap.put("batchCourse", AttendanceActivity.this.batch.getCourseName());
                            EventProperties.Companion.addDefaultProperties(analyticsMap, AttendanceActivity.this);

                            analyticsMap.put("tutorId", presenter.getDataManager().getUserId());
                            EventTracker.track("Attendance_Batch add topic saved", analyticsMap, AttendanceActivity.this);
                        } catch (Exception e) {
                            CrashLogger.logException(e);
                        }
                    }

                    // Resubmitting the unchanged topic just confirms it with a message instead of
                    // sending another request.
                    if (topic != null && topic.equals(announcementText)) {
                        showMessage(getString(R.string.topic_updated));
                    } else {
                        setTopic(announcementText);
                    }
                }
            }

            @Override
            public void onCancel(String msg) {
                // Cancelling closes the dialog and leaves topic unchanged.
                editAnnouncementDialog.dismiss();
            }
        });
        editAnnouncementDialog.show(getSupportFragmentManager(), EditAnnouncementDialog.TAG);
    }

    @Override
    public void refreshTopic() {
        // Redraws the topic row from the stored topic field.
        showTopic(topic);
    }

    @Override
    public void onTopicUpdated() {
        // Records the topic update with the analytics manager and event logger only; the screen
        // itself is not refreshed here.
        AnalyticsManager.getInstance().recordAction(this);
        AppConstants.logEvent("Attendance Topic Updated");
    }

    @Override
    public void onAttendanceDataRefreshed() {
        // Reloads both the presenter data and the fragment's list without changing markMode.
        fetchAttendance();
        attendanceFragment.refreshAttendance();
    }

    @Override
    public void onTopicMarked() {
        // Records the topic-mark action with the analytics manager and event logger; nothing on
        // screen changes.
        AnalyticsManager.getInstance().recordAction(this);
        AppConstants.logEvent("Attendance Topic Mark");
    }

    @Override
    public void onAttendanceMarked(boolean b) {
        AnalyticsManager.getInstance().recordAction(this);
        AppConstants.logEvent("Attendance Mark");
        // A false b means no SMS was requested, which adds the non-SMS events; the tracked event
        // below depends on the analytics flag.
        if (!b) {
            AppConstants.logEvent("Attendance mark non sms");
            AppConstants.logEventWithContext(this, "Attendance mark non sms");
        }
        if (presenter.isAnalyticsEnabled()) {
            try {
                HashMap<String, Object> eventValue = new HashMap<>();
                eventValue.put("ACTION", "Batch attendance marked");
                eventValue.put("batchId", batch.getBatchId());
                eventValue.put("batchCode", batch.getBatchCode());
                eventValue.put("batchName", batch.getName());
                eventValue.put("batchCategory", batch.getCategoryName());
                eventValue.put("batchSubject", batch.getSubjects().toString());//Multiple
                eventValue.put("batchCourse", batch.getCourseName());
                EventProperties.Companion.addDefaultProperties(eventValue, this);

                eventValue.put("tutorId", presenter.getDataManager().getUserId());
                EventTracker.track("Attendance_Batch attendance marked", eventValue, this);
            } catch (Exception e) {
                CrashLogger.logException(e);
            }
        }
    }

    @Override
    public void onNoAttendanceItems() {
        // Clears the fragment's list and the search box when the presenter reports no items; the
        // action button is not touched here.
        attendanceFragment.setAttendanceItems(new ArrayList<>(), false);
        resetSearch();
    }

    public final void setupViews() {
        // Steps run in order: toolbar, header or hidden arrow, search, then the fragment, which
        // must exist before the fetch below triggers callbacks that use it.
        setupToolbar();
        if (!noEventAttendance)
            showBatchHeader();
        else
            iv_down_icon.setVisibility(View.GONE);
        setupSearchView();
        setupFragment();

        // Stops the content frame from taking part in nested scrolling with its parent.
        ViewCompat.setNestedScrollingEnabled(frameLayout, false);
        presenter.fetchAttendanceData(batch.getBatchId(), date, noEventAttendance ? -1 : timing.getClassId());
        // Users without edit rights still see the list but get a dismissable notice up front.
        if (!canEditAttendance())
            showDismissableSnackbarRes(R.string.faculty_access_error, true);

        loadHelpVideo();
    }

    public final void loadHelpVideo() {
        // When the presenter has no help-video list, nothing here runs and the help row keeps its
        // layout visibility.
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData data : presenter.getHelpVideos()) {
                // Null entries are skipped, and the first entry of the mark-attendance type wins.
                if (data != null && data.getType().equals(AppConstants.HELP_VIDEOS.MARK_ATTENDANCE.getValue())) {
                    helpVideo = data;
                    break;
                }
            }
            // The help row is shown only when a matching video exists and analytics are enabled;
            // the click listener is attached either way.
            if (helpVideo != null && presenter.isAnalyticsEnabled()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                ((TextView) ll_help_videos.findViewById(R.id.tv_help_text)).setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }
            ll_help_videos.setOnClickListener(view -> onHelpVideoClicked(view));
        }
    }

    @OnClick(R.id.ll_batch_header)
    public void switchHeaderVisibilty() {
        // Header toggling applies only when a class event exists; rotating the arrow by 180
        // degrees points it up while expanded.
        if (!noEventAttendance) {
            headerExpanded = !headerExpanded;
            if (headerExpanded) {
                ll_data.setVisibility(View.VISIBLE);
                iv_down_icon.setRotation(180);
            } else {
                ll_data.setVisibility(View.GONE);
                iv_down_icon.setRotation(0);
            }
        }
    }

    public final void setTopic(String topic) {
        this.topic = topic;
        // In mark mode the topic is only stored and redrawn, and it is sent later with
        // markAttendance. In update mode it is sent to the presenter at once, since
        // updateAttendance carries no topic.
        if (markMode == 90) {
            refreshTopic();
        } else if (markMode == 93) {
            presenter.updateAttendanceWithTopic(batch.getBatchId(), date, topic, noEventAttendance ? -1 : timing.getClassId());
        }
    }

    public final void showTopic(String topic) {
        // Also stores the topic, so presenter data and dialog edits both flow through this field.
        this.topic = topic;
        if (topic == null) {
            tv_add_topic.setVisibility(View.VISIBLE);
            ll_topic.setVisibility(View.GONE);
        } else {
            tv_add_topic.setVisibility(View.GONE);
            ll_topic.setVisibility(View.VISIBLE);
            tv_topic.setText(topic);
        }
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

}

/*
 * Shows a paged list of a batch's or an online course's students and lets a permitted user remove
 * students, switch them between active and inactive, and accept or decline join requests. A
 * factory method packs the settings into arguments, and setupView reads them into fields. It then
 * sets the empty-state texts, builds the adapter and wires pull-to-refresh and scroll paging. Each
 * load goes through fetchStudents to the presenter, which calls back onStudentListLoaded, and
 * showStudents appends the rows. The host activity must implement StudentsFragmentListener, whose
 * canModifyBatch gates every edit. bindViews, called from onCreateView, injects and attaches the
 * presenter that all fetches and actions use.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.Utility;
import co.valmera.vs.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.analytics.events.EventTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog;
import core.app.main.ui.tutor.batch.students.MvpPresenter;
import core.app.main.ui.tutor.batch.students.StudentsView;
import core.app.shared.utils.bus.BatchRefreshEvent;
import core.app.main.utils.events.StudentsRefreshEvent;
import co.valmera.app.utils.CrashLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import javax.inject.Inject;

/**
 * Acts as the presenter's view, receiving loaded lists, loading state and request results, and as
 * the adapter's row click listener.
 */
public class StudentsFragment extends BaseFragment implements StudentsView, BatchStudentsAdapter.StudentClickListener {

    /**
     * Pending callbacks and messages on this handler are dropped in onDestroy.
     */
    public final Handler handler = new Handler();
    public static final String TAG = StudentsFragment.class.getSimpleName();
    /**
     * shareMessage is the text both share buttons send, and null or empty makes them do nothing.
     * batchCode identifies the batch to the presenter for fetches, join requests, removals and
     * status changes.
     */
    public String shareMessage, batchCode;
    @BindView(R.id.rv_students)
    public RecyclerView rv_students;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.ll_no_students)
    public LinearLayout ll_no_students;
    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;
    @BindView(R.id.search_layout)
    public View search_layout;
    @BindView(R.id.share_whatsapp_fl)
    public FrameLayout shareWhatsappFL;
    @BindView(R.id.fab_wp_share)
    public FloatingActionButton fabWPShare;
    @BindView(R.id.tv_share_wp)
    public TextView tvShareWp;
    @BindView(R.id.tv_empty_msg)
    public TextView tv_empty_msg;
    @BindView(R.id.tv_empty_sub_msg)
    public TextView tv_empty_sub_msg;

    /**
     * Injected and attached in bindViews, detached in onDestroy.
     */
    @Inject
    public MvpPresenter<StudentsView> presenter;

    public Timer timer;
    /**
     * The host activity, set in onAttach and set to null in onDestroy.
     */
    public StudentsFragmentListener listener;
    public BatchStudentsAdapter adapter;
    /**
     * Chooses the adapter's type code and whether a non-empty list shows the share button and
     * reports a count.
     */
    public String studentsType = AppConstants.BATCH_STUDENT_TYPE.CURRENT.getValue();
    /**
     * batchOwnerId and batchId read as -1 when the arguments lack them, as course instances do.
     * courseId reads as 0 when absent.
     */
    public int batchOwnerId, batchId, courseId;
    public boolean isOnlineBatch = false;
    /**
     * When true, fetches go by courseId instead of batchCode, and tapping a student opens no
     * profile.
     */
    public boolean isOnlineCourse = false;
    public boolean isBatchJoinRequest = false;
    /**
     * Null means canManageStudents grants full access.
     */
    public BatchCoownerSettings coownerSettings;


    /**
     * Callbacks the host activity provides, so the fragment can check edit rights and update the
     * share button and student count.
     */
    public interface StudentsFragmentListener {
        boolean canModifyBatch();

        void onBatchChanged();

        void updateStudentCount(int count);

        void setShareButtonVisible(boolean visible);
    }

    public StudentsFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a batch-list instance. isPerformApi and isActive are unboxed when stored, so passing
     * null for either throws NullPointerException.
     */
    public static StudentsFragment newBatchInstance(String shareMessage, String batchCode, int batchId, int
            batchOwnerId, boolean isOnlineBatch, String studentsType, BatchCoownerSettings coownerSettings, Boolean
                                                                isPerformApi, Boolean isActive, Boolean isBatchJoinRequest) {
        Bundle args = new Bundle();
        args.putString("PARAM_BATCH_SHARE_MESSAGE", shareMessage);
        args.putString("PARAM_BATCH_CODE", batchCode);
        args.putInt("PARAM_BATCH_ID", batchId);
        args.putInt("PARAM_BATCH_OWNER_ID", batchOwnerId);
        args.putBoolean("PARAM_IS_ONLINE_BATCH", isOnlineBatch);
        args.putString("PARAM_STUDENTS_TYPE", studentsType);
        args.putBoolean("PARAM_PERFORM_API", isPerformApi);
        args.putBoolean("PARAM_IS_BATCH_JOIN_REQUEST", isBatchJoinRequest);
        // Stored as an int: true becomes 1 and false becomes 0, read back by isActive(), which
        // defaults to 1.
        args.putInt("PARAM_IS_ACTIVE", isActive ? 1 : 0);
        args.putParcelable("param_coowner_settings", coownerSettings);
        StudentsFragment fragment = new StudentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a course-list instance with no batch code, id or owner. The isOnlineBatch argument is
     * stored under the online-course key, so setupView treats it as isOnlineCourse.
     */
    public static StudentsFragment newCourseInstance(boolean isOnlineBatch, int courseId, String studentsType, BatchCoownerSettings coownerSettings, Boolean
            isPerformApi, Boolean isActive) {
        Bundle args = new Bundle();
        args.putInt("PARAM_COURSE_ID", courseId);
        args.putBoolean("PARAM_IS_ONLINE_COURSE", isOnlineBatch);
        args.putString("PARAM_STUDENTS_TYPE", studentsType);
        args.putParcelable("param_coowner_settings", coownerSettings);
        args.putBoolean("PARAM_PERFORM_API", isPerformApi);
        args.putInt("PARAM_IS_ACTIVE", isActive ? 1 : 0);
        StudentsFragment fragment = new StudentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupView(View view) {
        // Each argument is read with a default, so a course instance gets a null batchCode, -1 ids
        // and false batch flags.
        batchCode = getArguments().getString("PARAM_BATCH_CODE");
        shareMessage = getArguments().getString("PARAM_BATCH_SHARE_MESSAGE");
        batchId = getArguments().getInt("PARAM_BATCH_ID", -1);
        batchOwnerId = getArguments().getInt("PARAM_BATCH_OWNER_ID", -1);
        isOnlineBatch = getArguments().getBoolean("PARAM_IS_ONLINE_BATCH", false);
        coownerSettings = (BatchCoownerSettings) getArguments().getParcelable("param_coowner_settings");
        studentsType = getArguments().getString("PARAM_STUDENTS_TYPE", AppConstants.BATCH_STUDENT_TYPE.CURRENT.getValue());
        isBatchJoinRequest = getArguments().getBoolean("PARAM_IS_BATCH_JOIN_REQUEST", false);
        courseId = getArguments().getInt("PARAM_COURSE_ID");
        isOnlineCourse = getArguments().getBoolean("PARAM_IS_ONLINE_COURSE", false);
        // Online lists replace the layout's default empty-state texts with course wording.
        if (isOnlineBatch || isOnlineCourse) {
            tv_empty_msg.setText(getString(R.string.no_students_in_course));
            tv_empty_sub_msg.setText(getString(R.string.no_purchase_done_yet));
        }

        // The inactive tab uses the join-request or inactive-student wording and hides the sub
        // message.
        if (isActive() == 0) {
            if (isBatchJoinRequest) tv_empty_msg.setText(getString(R.string.no_student_has_sent_join_request));
            else tv_empty_msg.setText(getString(R.string.no_inactive_students_in_batch));
            tv_empty_sub_msg.setVisibility(View.GONE);
            tv_empty_sub_msg.setText(getString(R.string.no_purchase_done_yet));
        }

        rv_students.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must run after the arguments are read, because the adapter captures studentsType,
        // isOnlineCourse and the manage permission when it is built.
        setupAdapter();
        swipe_refresh_layout.setOnRefreshListener(() -> reloadStudents());
        rv_students.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Triggers when the last row is visible. For example, with 20 rows and last
                // visible index 19, 19 + 1 == 20 fetches the next page without resetting. The
                // isLoading check stops repeated scroll events from sending duplicate requests.
                if (layoutManager.findLastVisibleItemPosition() + 1 == layoutManager.getItemCount()) {
                    boolean loading = presenter.isLoading();
                    if (!loading && presenter.hasMoreItems()) {
                        fetchStudents(false, studentsType);
                    }
                }
            }
        });
        timer = new Timer();
        AppConstants.trackClickEvent(getContext(), "Student tab click tutor");
        // Loads at setup only when the arguments ask for it and no load is recorded yet. Otherwise
        // the list stays empty until refreshStudentList or a pull to refresh.
        if (getArguments().getBoolean("PARAM_PERFORM_API", false) && !isDataLoaded()) {
            refreshStudentList();
        }
    }

    /**
     * Stops the swipe spinner at once, then does a full reset fetch, during which the presenter
     * may show loading again.
     */
    private void reloadStudents() {
        swipe_refresh_layout.setRefreshing(false);
        fetchStudents(true, studentsType);
    }

    /**
     * Accepts through the presenter with -1 as the student id and true for both flags. The per-row
     * accept passes the student's id and false for the last flag. Analytics are sent only when the
     * logged-in user's type is the tutor role. Any exception there is logged and swallowed, so
     * tracking never undoes the request.
     */
    public void acceptJoinRequest() {
        if (listener.canModifyBatch()) {
            presenter.handleJoinRequest(batchCode, -1, true, true);
            if (presenter.getLoggedInUser().getType() == AppConstants.ROLE_TYPE.TUTOR.getValue()) {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("ACTION", "Join request accepted");
                    map.put("batchId", batchId);
                    map.put("batchCode", batchCode);
                    AnalyticsTracker.INSTANCE.addCommonProperties(map, requireContext());
                    map.put("tutorId", presenter.getDataManager().getTutorId());
                    EventTracker.INSTANCE.logEvent("AddStudents_Join request accepted", map, requireContext());
                } catch (Exception e) {
                    CrashLogger.logException(e);
                }
            }
        }
    }

    /**
     * Changes only the stored values. The list is not reloaded until the next fetch reads
     * batchCode.
     */
    public void setBatchCodeAndOwnerId(String batchCode, int batchOwnerId) {
        this.batchCode = batchCode;
        this.batchOwnerId = batchOwnerId;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }


    /**
     * Appends the page to the adapter instead of replacing it, so pages build up; only
     * fetchStudents(true) clears the rows. The empty-state branch is chosen in this order: an
     * active search query shows "no results", then the inactive tab shows join-request or inactive
     * wording, and otherwise the online or offline add-students wording is used.
     */
    public final void showStudents(final StudentListModel.StudentList studentList) {
        adapter.setStudentClickListener(StudentsFragment.this);
        adapter.addStudents(studentList.getStudents());

        // The count is the adapter's total after appending. The share button and the host's count
        // are updated only for non-current types.
        if (adapter.getItemCount() > 0) {
            if (!studentsType.equals(AppConstants.BATCH_STUDENT_TYPE.CURRENT.getValue())) {
                fabWPShare.setVisibility(View.VISIBLE);
                listener.setShareButtonVisible(true);
                listener.updateStudentCount(adapter.getItemCount());
            }
            ll_no_students.setVisibility(View.GONE);
        } else {
            ll_no_students.setVisibility(View.VISIBLE);

            if (presenter.getSearchQuery() != null) {
                tv_empty_msg.setText(getString(R.string.no_results_found));
                tv_empty_sub_msg.setVisibility(View.GONE);
            } else {
                tv_empty_sub_msg.setVisibility(View.VISIBLE);
                if (isActive() == 0) {
                    if (isBatchJoinRequest) {
                        tv_empty_msg.setText(getString(R.string.no_new_requests));
                        tv_empty_sub_msg.setVisibility(View.VISIBLE);
                        // The batch code is shown in bold between literal angle brackets, which
                        // the escaped entities produce once Html.fromHtml renders them.
                        tv_empty_sub_msg.setText(Html.fromHtml(getString(R.string.share_batch_code) + " &lt;<b>" + batchCode + "</b>&gt; " + getString(R.string.with_your_students_to_join_the_batch)));
                        tvShareWp.setText(ViewUtils.formatShareText(getString(R.string.share_batch_code)));
                        shareWhatsappFL.setVisibility(View.VISIBLE);
                    } else {
                        tv_empty_msg.setText(getString(R.string.no_inactive_students_in_batch));
                        tv_empty_sub_msg.setVisibility(View.GONE);
                    }
                } else {
                    tv_empty_sub_msg.setVisibility(View.VISIBLE);
                    if (isOnlineCourse || isOnlineBatch) {
                        tv_empty_msg.setText(getString(R.string.no_students_in_course));
                    } else {
                        tv_empty_msg.setText(getString(R.string.add_your_students));
                    }
                }
            }
        }
    }

    /**
     * Besides showing rows, passes the active and inactive totals to the parent fragment's tabs.
     * The parent must be a BatchStudentFragment, and a failed cast or call is logged, not thrown.
     */
    @Override
    public void onStudentListLoaded(StudentListModel.StudentList studentList) {
        showStudents(studentList);
        try {
            ((BatchStudentFragment) getParentFragment()).updateTabTitles(studentList.getActiveStudentsCount(), studentList.getInactiveStudentsCount());
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
    }

    /**
     * Gives the adapter type code 98 for the current type and 99 otherwise. It starts the adapter
     * empty and hands it the online-course flag and manage permission.
     */
    public final void setupAdapter() {
        int type = studentsType.equals(AppConstants.BATCH_STUDENT_TYPE.CURRENT.getValue()) ? 98 : 99;
        adapter = new BatchStudentsAdapter(getActivity(), new ArrayList<>(), type);
        adapter.setOnlineCourse(isOnlineCourse);
        rv_students.setAdapter(adapter);
        adapter.setCanManageStudents(canManageStudents());
        adapter.setStudentClickListener(this);
        // Opens the student's profile with request code 123. An OK result reloads the list in
        // onActivityResult.
        adapter.setProfileClickListener(new BatchStudentsAdapter.ProfileClickListener() {
            @Override
            public void onProfileClick(StudentBaseModel studentBaseModel) {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("EXTRA_USER_ID", String.valueOf(studentBaseModel.getId()));
                intent.putExtra("EXTRA_OPENED_BATCH_CODE", batchCode);
                startActivityForResult(intent, 123);
            }
        });

        // Both actions require canModifyBatch and send the student's id with false for the last
        // flag. Decline analytics are logged for every user, but accept analytics are logged only
        // when the presenter reports a tutor.
        adapter.setJoinRequestListener(new BatchStudentsAdapter.JoinRequestListener() {
            @Override
            public void onRequestDeclined(StudentBaseModel studentBaseModel) {
                if (listener.canModifyBatch()) {
                    presenter.handleJoinRequest(StudentsFragment.this.batchCode, studentBaseModel.getStudentId(), false, false);
                    try {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("ACTION", "Join request declined");
                        map.put("batchId", batchId);
                        map.put("batchCode", batchCode);
                        AnalyticsTracker.INSTANCE.addCommonProperties(map, requireContext());
                        map.put("tutorId", presenter.getDataManager().getTutorId());
                        EventTracker.INSTANCE.logEvent("AddStudents_Join request declined", map, requireContext());
                    } catch (Exception e) {
                        CrashLogger.logException(e);
                    }
                }
            }

            @Override
            public void onRequestAccepted(StudentBaseModel studentBaseModel) {
                if (listener.canModifyBatch()) {
                    presenter.handleJoinRequest(StudentsFragment.this.batchCode, studentBaseModel.getStudentId(), true, false);
                    if (presenter.isTutor()) {
                        try {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("ACTION", "Join request accepted");
                            map.put("batchId", batchId);
                            map.put("batchCode", batchCode);
                            AnalyticsTracker.INSTANCE.addCommonProperties(map, requireContext());
                            map.put("tutorId", presenter.getDataManager().getTutorId());
                            EventTracker.INSTANCE.logEvent("AddStudents_Join request accepted", map, requireContext());
                        } catch (Exception e) {
                            CrashLogger.logException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * A reset clears the rows, rewinds the presenter's page and sets hasMoreItems back to true, so
     * scroll paging can resume. Without a reset, the presenter's next page is fetched and
     * appended.
     */
    public void fetchStudents(boolean shouldReset, String studentType) {
        if (shouldReset) {
            adapter.clearStudents();
            presenter.resetPage();
            presenter.setHasMoreItems(true);
        }
        if (isOnlineCourse) {
            presenter.fetchCourseStudents(courseId, studentType);
        } else {
            presenter.fetchBatchStudents(batchCode, studentType);
        }
    }


    /**
     * Order matters: views must be bound before anything touches them, and the presenter must be
     * injected before onAttach is called on it.
     */
    public final void bindViews(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        setupRootView((ViewGroup) view);
    }

    /**
     * A true result logs the accept event and a false one logs the denied event. When this was the
     * last request or the list is now empty, the share button is hidden and the host gets the
     * adapter's current count. Errors there are logged.
     */
    @Override
    public void onRequestHandled(boolean success, boolean isLastRequest) {
        if (success) {
            AppConstants.logEvent("Student request accept");
            AppConstants.trackEvent(getContext(), "Student request accept");
        } else {
            AppConstants.logEvent("Student request denied");
            AppConstants.trackEvent(getContext(), "Student request denied");
        }
        try {
            if (isLastRequest || adapter.getItemCount() == 0) {

                listener.setShareButtonVisible(false);
                fabWPShare.setVisibility(View.GONE);
                listener.updateStudentCount(adapter.getItemCount());
            }
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
    }

    /**
     * Checks in order, and the first match grants access: no known owner (-1), no co-owner
     * settings, or the current user is the owner. Otherwise the co-owner's student-management flag
     * must equal YES. For example, with owner 42, current user 7 and the flag set to a value other
     * than YES, the result is false.
     */
    public final boolean canManageStudents() {
        if (batchOwnerId == -1)
            return true;

        if (coownerSettings == null) return true;

        if (presenter.isCurrentUser(batchOwnerId))
            return true;

        return coownerSettings.getStudentManagementPermission() == AppConstants.STATUS.YES.getValue();
    }

    /**
     * Shows remove and active-toggle options in a bottom sheet only when the host allows edits.
     * The second option's label and icon depend on whether the student's active flag is 1.
     */
    @Override
    public void showStudentOptions(StudentBaseModel student) {
        if (listener.canModifyBatch()) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext());
            View dialogView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);

            TextView tv_option_1 = dialogView.findViewById(R.id.tv_option_1);
            TextView tv_option_2 = dialogView.findViewById(R.id.tv_option_2);
            TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
            LinearLayout llHeader = dialogView.findViewById(R.id.ll_header);

            tv_option_1.setText(getString(R.string.remove_from_batch));
            if (student.getIsStudentActive() == 1) {
                tv_option_2.setText(getString(R.string.make_inactive_in_batch));
                tv_option_2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unpublish_course, 0, 0, 0);
            } else {
                tv_option_2.setText(getString(R.string.make_active_in_batch));
                tv_option_2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_make_active, 0, 0, 0);
            }
            tv_option_1.setVisibility(View.VISIBLE);
            tv_option_2.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);
            tv_option_1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);

            tv_option_1.setOnClickListener(view -> {
                showRemoveStudentDialog(bottomSheetDialog, student, view);
            });

            tv_option_2.setOnClickListener(view -> {
                showToggleActiveDialog(student, bottomSheetDialog, view);
            });

            tv_cancel.setOnClickListener(view -> {
                bottomSheetDialog.dismiss();
            });

            bottomSheetDialog.setContentView(dialogView);
            bottomSheetDialog.show();
        }
    }

    /**
     * Confirming dismisses the bottom sheet and asks the presenter to remove the student.
     * Cancelling closes only the confirm dialog and leaves the sheet open. Removal analytics are
     * sent only for tutors, with failures logged.
     */
    private void showRemoveStudentDialog(BottomSheetDialog bottomSheetDialog, StudentBaseModel student, View view) {
        new ConfirmDialog(requireContext(), 3, R.drawable.ic_delete_dialog, getString(R.string.remove_confirmation), getString(R.string.remove_this_student), getString(R.string.yes_remove), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onNegativeClick(int requestCode) {

            }

            @Override
            public void onPositiveClick(int requestCode) {
                bottomSheetDialog.dismiss();
                presenter.removeStudent(student.getStudentId(), getBatchCode());
                if (presenter.isTutor()) {
                    try {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("ACTION", "Student removed from batch");
                        map.put("batchId", getBatchId());
                        map.put("batchCode", getBatchCode());
                        AnalyticsTracker.INSTANCE.addCommonProperties(map, requireContext());
                        map.put("tutorId", presenter.getDataManager().getTutorId());
                        EventTracker.INSTANCE.logEvent("AddStudents_Student removed from batch", map, requireContext());
                    } catch (Exception e) {
                        CrashLogger.logException(e);
                    }
                }
            }
        }, true, getString(R.string.cancel), true).show();
    }


    /**
     * Icon, title and message follow the student's status compared with YES, and the name is built
     * into the message.
     */
    private void showToggleActiveDialog(StudentBaseModel student, BottomSheetDialog bottomSheetDialog, View view) {
        Dialog confirmDialog = new ConfirmDialog(requireContext(), 1,
                student.getIsStudentActive() == AppConstants.STATUS.YES.getValue() ? R.drawable.ic_unpublish_course : R.drawable.ic_publish_course,
                student.getIsStudentActive() == AppConstants.STATUS.YES.getValue() ? getString(R.string.make_inactive) : getString(R.string.make_active),
                student.getIsStudentActive() == AppConstants.STATUS.YES.getValue() ? getString(R.string.are_you_sure_you_want_to_make) + " " + student.getName() + " " + getString(R.string.inactive_in_batch) : getString(R.string.are_you_sure_you_want_to_make) + " " + student.getName() + " " + getString(R.string.active_in_batch),
                getString(R.string.okay),
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onNegativeClick(int requestCode) {

                    }

                    @Override
                    public void onPositiveClick(int requestCode) {
                        // Sends the opposite status: a student whose flag is 1 gets 0, and any
                        // other value gets 1. The analytics action and event name are chosen from
                        // the same flag.
                        presenter.updateStudentStatus(student.getStudentId(), getBatchCode(), (student.getIsStudentActive() == 1) ? 0 : 1);
                        if (presenter.isTutor()) {
                            try {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("ACTION", student.getIsStudentActive() == 1 ? "Student inactive from batch" : "Student active from batch");
                                map.put("batchId", getBatchId());
                                map.put("batchCode", getBatchCode());
                                AnalyticsTracker.INSTANCE.addCommonProperties(map, requireContext());
                                map.put("tutorId", presenter.getDataManager().getTutorId());
                                String eventName = student.getIsStudentActive() == 1 ? "AddStudents_Student inactive from batch" : "AddStudents_Student active from batch";
                                EventTracker.INSTANCE.logEvent(eventName, map, requireContext());
                            } catch (Exception e) {
                                CrashLogger.logException(e);
                            }
                        }
                    }
                },
                false, "", true);
        // The bottom sheet is dismissed as soon as the confirm dialog opens, whichever button is
        // then pressed.
        confirmDialog.show();
        bottomSheetDialog.dismiss();
    }

    /**
     * Returns the stored 1/0 flag, or 1 when the arguments lack it, so instances without the key
     * act as the active list.
     */
    @Override
    public Integer isActive() {
        return getArguments().getInt("PARAM_IS_ACTIVE", 1);
    }

    /**
     * The swipe-refresh spinner serves as the loading indicator for both the first load and
     * reloads.
     */
    @Override
    public void showLoading() {
        swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        swipe_refresh_layout.setRefreshing(false);
    }

    /**
     * Does a full reset load and records it with setDataLoaded, which setupView checks through
     * isDataLoaded before its own initial fetch.
     */
    @Override
    public void refreshStudentList() {
        fetchStudents(true, studentsType);
        setDataLoaded(true);
    }

    /**
     * Does nothing when edits are not allowed or for online courses. Otherwise it opens the
     * profile with request code 123, as the adapter's profile click does.
     */
    @Override
    public void openStudentProfile(StudentBaseModel studentItem) {
        if (listener.canModifyBatch()) {
            if (isOnlineCourse) return;

            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
            intent.putExtra("EXTRA_USER_ID", String.valueOf(studentItem.getId()));
            intent.putExtra("EXTRA_OPENED_BATCH_CODE", batchCode);
            startActivityForResult(intent, 123);
        }
    }

    /**
     * After a batch change, reloads this list and posts two events on the application's primary
     * store. BatchRefreshEvent carries whether this instance is the active list.
     */
    @Override
    public void onBatchUpdated() {
        fetchStudents(true, studentsType);
        ((ValmeraApplication) requireContext().getApplicationContext()).getPrimaryStore().post(new BatchRefreshEvent(isActive() == 1));
        ((ValmeraApplication) requireContext().getApplicationContext()).getPrimaryStore().post(new StudentsRefreshEvent());
    }

    /**
     * An OK result for request code 1554 or for the profile code 123 triggers a full reset reload.
     * Any other result leaves the list unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1554 && resultCode == Activity.RESULT_OK) {
            fetchStudents(true, studentsType);
        }

        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            fetchStudents(true, studentsType);
        }
    }

    /**
     * The listener comes from the host context, not the parent fragment. A host that doesn't
     * implement StudentsFragmentListener makes attaching throw a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StudentsFragmentListener) {
            listener = (StudentsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_students, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Detaches the presenter first, then drops the host reference and any pending handler work,
     * before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDetach();
        }
        listener = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The floating share button and the empty-state share frame send the same shareMessage and do
     * nothing when it is null or empty.
     */
    @OnClick({R.id.fab_wp_share})
    public void setFabWPShare() {
        if (!TextUtils.isEmpty(shareMessage)) {
            Utility.Companion.getInstance().shareOnWhatsApp(shareMessage, requireContext());
        }
    }

    @OnClick({R.id.share_whatsapp_fl})
    public void setShareWhatsappFL() {
        if (!TextUtils.isEmpty(shareMessage)) {
            Utility.Companion.getInstance().shareOnWhatsApp(shareMessage, requireContext());
        }
    }

    /**
     * Dialog callbacks read the batch code and id through these getters, so they use the field
     * values at confirmation time.
     */
    private String getBatchCode() {
        return batchCode;
    }

    private int getBatchId() {
        return batchId;
    }
}

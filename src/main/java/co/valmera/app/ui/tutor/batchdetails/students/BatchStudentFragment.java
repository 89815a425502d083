/*
 * Hosts two student lists for a batch or a course in a two-tab pager, one tab for active students
 * and one for inactive students, and coordinates them. initViews reads the launch arguments and
 * sets up a debounced search that pushes the same query into both lists' presenters and reloads
 * them. It also subscribes to an application-wide event stream that either refreshes one list or
 * rewrites the batch code in both. A batchId of -1 (no batch id supplied) puts the fragment in
 * course mode. The host activity must implement StudentsFragmentListener, whose canModifyBatch
 * gates the join-request and add-student actions together with an owner or co-owner permission
 * check.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import com.google.android.material.tabs.TabLayout;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.data.analytics.DrawerOpenTracker;
import co.valmera.app.analytics.events.EventTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.adapters.BatchDetailPagerAdapter;
import co.valmera.app.utils.CrashLogger;
import core.app.shared.utils.DeepLinkNavigator;
import co.valmera.app.utils.events.BatchCodeEvent;
import core.app.shared.utils.bus.BatchRefreshEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class BatchStudentFragment extends BaseFragment {

    public static final String TAG = BatchStudentFragment.class.getSimpleName();

    public String batchCode;
    public String batchShareMessage;
    /**
     * -1 when the arguments carry no batch id; initViews uses this to choose between batch and
     * course factories for the child lists.
     */
    public int batchId;
    /**
     * -1 when unknown, as in course mode; hasAddPermission treats -1 as granting permission.
     */
    public int batchOwnerId;
    public BatchDetailPagerAdapter pagerAdapter;
    public StudentsFragment.StudentsFragmentListener listener;
    public boolean isOnlineBatch = false, isOnlineCourse = false;
    /**
     * Passed to every fetchStudents call on both lists; setStudentsType replaces it and initViews
     * resets it to CURRENT.
     */
    public String batchStudentType = AppConstants.BATCH_STUDENT_TYPE.CURRENT.getValue();
    /**
     * First help entry of type ADD_STUDENT found by setupHelpVideo; the help-button click routes
     * to it.
     */
    public HelpVideoData helpVideoData = null;
    public StudentsFragment activeStudentsFragment;
    public StudentsFragment inactiveStudentsFragment;
    public BatchCoownerSettings coownerSettings;
    public int courseId;

    @BindView(R.id.layout_search)
    public LinearLayout layout_search;

    @BindView(R.id.search_view)
    public SearchView search_view;

    @BindView(R.id.tv_search)
    public TextView tv_search;

    @BindView(R.id.viewPager)
    public ViewPager viewPager;

    @BindView(R.id.tab_layout)
    public TabLayout tabLayout;

    @BindView(R.id.ll_students_type)
    public LinearLayout ll_students_type;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    @BindView(R.id.ll_add_student)
    public LinearLayout ll_add_student;

    /**
     * Receives every query-text change, so the debounced pipeline in setupSearch sees each
     * keystroke.
     */
    public PublishSubject<String> searchSubject = null;

    public final Handler handler = new Handler();

    /**
     * Holds the search and event-store subscriptions; onDestroyView clears it so a rebuilt view
     * can add new ones.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public Timer timer;

    /**
     * Packs batch identity into the arguments initViews reads back, so the keys here must match
     * those reads. No course id is stored, so initViews later reads courseId as 0.
     */
    public static BatchStudentFragment newBatchInstance(String batchShareMessage, String batchCode, int batchId, int batchOwnerId, boolean isOnlineBatch, BatchCoownerSettings coownerSettings) {
        BatchStudentFragment fragment = new BatchStudentFragment();
        Bundle args = new Bundle();
        args.putString("PARAM_BATCH_CODE", batchCode);
        args.putString("PARAM_BATCH_SHARE_MESSAGE", batchShareMessage);
        args.putInt("PARAM_BATCH_ID", batchId);
        args.putInt("PARAM_BATCH_OWNER_ID", batchOwnerId);
        args.putBoolean("PARAM_IS_ONLINE_BATCH", isOnlineBatch);
        args.putParcelable("param_coowner_settings", coownerSettings);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No batch id or owner id is stored, so initViews reads both as -1: batchId -1 selects the
     * course factories, and batchOwnerId -1 makes hasAddPermission return true.
     */
    public static BatchStudentFragment newCourseInstance(boolean isOnlineCourse, int courseId, BatchCoownerSettings coownerSettings) {
        BatchStudentFragment fragment = new BatchStudentFragment();
        Bundle args = new Bundle();
        args.putInt("PARAM_COURSE_ID", courseId);
        args.putBoolean("PARAM_IS_ONLINE_COURSE", isOnlineCourse);
        args.putParcelable("param_coowner_settings", coownerSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_batch_students, container, false);
        // Binding must happen before initViews touches search_view, viewPager or tabLayout, since
        // those fields stay null until then.
        bindViews(view);
        return view;
    }

    @Override
    public void initViews(View view) {

        // Both factories always set arguments; a fragment built any other way has none and this
        // read throws.
        batchCode = getArguments().getString("PARAM_BATCH_CODE");
        batchShareMessage = getArguments().getString("PARAM_BATCH_SHARE_MESSAGE");
        batchId = getArguments().getInt("PARAM_BATCH_ID", -1);
        batchOwnerId = getArguments().getInt("PARAM_BATCH_OWNER_ID", -1);
        isOnlineBatch = getArguments().getBoolean("PARAM_IS_ONLINE_BATCH", false);
        coownerSettings = getArguments().getParcelable("param_coowner_settings");
        // Each view build starts from CURRENT regardless of any earlier setStudentsType call.
        batchStudentType = AppConstants.BATCH_STUDENT_TYPE.CURRENT.getValue();
        courseId = getArguments().getInt("PARAM_COURSE_ID");
        isOnlineCourse = getArguments().getBoolean("PARAM_IS_ONLINE_COURSE", false);


        // Runs before the child lists exist; its callbacks reach them only after the first
        // debounced query, by which time both are assigned.
        setupSearch();

        pagerAdapter = new BatchDetailPagerAdapter(getChildFragmentManager());

        // Reuse fragments the FragmentManager restored before creating new ones
        activeStudentsFragment = (StudentsFragment) BatchDetailPagerAdapter.findFragment(getChildFragmentManager(), viewPager.getId(), pagerAdapter.getTabTag(getString(R.string.active_caps)));
        // A new list is built only when no restored instance exists. For both factories the active
        // list passes true and the inactive list false in the same flag position; that flag is the
        // only difference between the two lists.
        if (activeStudentsFragment == null) {
            activeStudentsFragment = (batchId != -1) ? StudentsFragment.newBatchInstance(batchShareMessage, batchCode, batchId, batchOwnerId, isOnlineBatch, batchStudentType, coownerSettings, false ,true, false) : StudentsFragment.newCourseInstance(isOnlineCourse, courseId, batchStudentType, coownerSettings, false, true);
        }
        // Insertion order fixes the tab order, Active at 0 and Inactive at 1, which
        // updateTabTitles relies on.
        pagerAdapter.addFragment(activeStudentsFragment, getString(R.string.active_caps));

        inactiveStudentsFragment = (StudentsFragment) BatchDetailPagerAdapter.findFragment(getChildFragmentManager(), viewPager.getId(), pagerAdapter.getTabTag(getString(R.string.inactive_caps)));
        if (inactiveStudentsFragment == null) {
            inactiveStudentsFragment = (batchId != -1) ? StudentsFragment.newBatchInstance(batchShareMessage, batchCode, batchId, batchOwnerId, isOnlineBatch, batchStudentType, coownerSettings, false, false, false) : StudentsFragment.newCourseInstance(isOnlineCourse, courseId, batchStudentType, coownerSettings, false, false);
        }
        pagerAdapter.addFragment(inactiveStudentsFragment, getString(R.string.inactive_caps));

        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count (2), so both child fragments stay alive off screen;
        // search and event handling call into both of them.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only a page that reports it is not yet loaded is told it became visible.
                // Switching back to an already loaded tab therefore triggers no fetch.
                BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(position);
                if (!fragment.isLoaded()) {
                    fragment.onVisible();
                    notifyVisibility(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        timer = new Timer();

        // Subscribed last because the event handler calls into both child lists, which must
        // already be assigned.
        subscribeToEvents();

    }


    /**
     * Valid only after initViews, since both child fields are null before then; owner and code are
     * pushed to both lists so they stay in step.
     */
    public void updateBatchInfo(String batchCode, int batchOwnerId) {
        this.batchCode = batchCode;
        this.batchOwnerId = batchOwnerId;
        activeStudentsFragment.setBatchCodeAndOwnerId(batchCode, batchOwnerId);
        inactiveStudentsFragment.setBatchCodeAndOwnerId(batchCode, batchOwnerId);
    }

    public void setStudentsType(String batchStudentType) {
        this.batchStudentType = batchStudentType;
        // Only REQUESTED acts at once, opening the join-request screen as a tap would. Any other
        // value is just stored for the next fetch.
        if (batchStudentType.equals(AppConstants.BATCH_STUDENT_TYPE.REQUESTED.getValue())) {
            onStudentsTypeClicked();
        }
    }

    public final boolean hasAddPermission() {
        // Evaluated left to right and stops at the first true clause. Example: in course mode
        // batchOwnerId is -1, so it returns true without consulting the presenter. Null settings
        // also grant access. Otherwise the owner check runs, and the last clause is reached only
        // with non-null settings.
        return batchOwnerId == -1 || coownerSettings == null || activeStudentsFragment.presenter.isBatchOwner(batchOwnerId) || coownerSettings.getStudentManagementPermission() == AppConstants.STATUS.YES.getValue();
    }

    public final void bindViews(View view) {
        // Fills the @BindView fields and click handlers, and keeps the Unbinder for later release.
        // Injection and child-view setup then run with views already present.
        Unbinder unbinder = ButterKnife.bind(this, view);
        setUnbinder(unbinder);
        getComponent().inject(this);
        setupChildViews((ViewGroup) view);
    }

    public final void setupHelpVideo() {
        // When the presenter has no help list, nothing changes, not even visibility. helpVideoData
        // is never reset, so an entry found on an earlier call still counts.
        if (activeStudentsFragment.presenter.getHelpVideos() != null) {
            for (HelpVideoData data : activeStudentsFragment.presenter.getHelpVideos()) {
                if (data != null && data.getType().equals(AppConstants.HELP_VIDEOS.ADD_STUDENT.getValue())) {
                    helpVideoData = data;
                    break;
                }
            }

            // The button shows only if a matching video exists and adding students is enabled; its
            // label comes from that entry.
            if (helpVideoData != null && activeStudentsFragment.presenter.isAddStudentEnabled()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView tv_help_text = ll_help_videos.findViewById(R.id.tv_help_text);
                tv_help_text.setText(helpVideoData.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);

            }
            // The click handler is attached even when the row is hidden.
            ll_help_videos.setOnClickListener(this::onHelpVideoClicked);
        }
    }

    private void onHelpVideoClicked(View view) {
        DeepLinkNavigator.INSTANCE.route(getActivity(), helpVideoData);

    }

    public final void setupSearch() {
        search_view.findViewById(androidx.appcompat.R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));

        // Queries are debounced before both student lists are reloaded
        searchSubject = PublishSubject.create();
        // Example: typing "r", "ra", "ram" with gaps under 750 ms emits only "ram", once. Results
        // are delivered on the main thread because the handler drives both child lists.
        disposables.add(searchSubject.debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchQueryChanged, Throwable::printStackTrace));
        search_view.setOnCloseListener(this::onSearchClosed);
        search_view.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView default; the query already
                // reached searchSubject through change events.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text also emits, as an empty string, which onSearchQueryChanged
                // turns into removing the filter.
                searchSubject.onNext(newText);
                return true;
            }
        });

        search_view.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_search.setVisibility(View.GONE);
            }
        });

        search_view.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Collapses back to the hint label only when focus is lost with an empty query; a
                // non-empty query keeps the field open so the active filter stays visible.
                if (!hasFocus && search_view.getQuery().toString().isEmpty()) {
                    search_view.onActionViewCollapsed();
                    tv_search.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void onSearchQueryChanged(String query) throws Exception {

        // Both lists always get the same query and a forced reload. An empty or null query is
        // stored as null, which clears the filter; for example "" results in setSearchQuery(null)
        // on both presenters.
        if (!TextUtils.isEmpty(query)) {
            activeStudentsFragment.presenter.setSearchQuery(query);
            inactiveStudentsFragment.presenter.setSearchQuery(query);
            activeStudentsFragment.fetchStudents(true, batchStudentType);
            inactiveStudentsFragment.fetchStudents(true, batchStudentType);
        } else {
            activeStudentsFragment.presenter.setSearchQuery(null);
            inactiveStudentsFragment.presenter.setSearchQuery(null);
            activeStudentsFragment.fetchStudents(true, batchStudentType);
            inactiveStudentsFragment.fetchStudents(true, batchStudentType);
        }
    }

    /**
     * Restores the hint label; returning false lets the SearchView perform its normal close.
     */
    private boolean onSearchClosed() {
        tv_search.setVisibility(View.VISIBLE);
        return false;
    }

    public void updateTabTitles(int activeCount, int inactiveCount) {
        // Example: counts 12 and 3 give "<active title> (12)" and "<inactive title> (3)". Tabs 0
        // and 1 exist because initViews adds exactly two pages in that order.
        tabLayout.getTabAt(0).setText(getString(R.string.active_caps) + " (" + activeCount + ")");
        tabLayout.getTabAt(1).setText(getString(R.string.inactive_caps) + " (" + inactiveCount + ")");
    }

    public void setCoownerSettings(BatchCoownerSettings batchCoownerSettings) {
        // Only stored here; hasAddPermission and the join-request intent read it, and the child
        // lists are not updated.
        this.coownerSettings =batchCoownerSettings;
    }

    @Override
    public void onVisible() {
        // The adapter check covers a call before initViews has built the pager. The current page
        // is loaded lazily, using the same rule as a page change.
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            if (!fragment.isLoaded()) {
                fragment.onVisible();
                notifyVisibility(true);
            }
        }

        // Online batches and courses hide the add-student and student-type controls; only offline
        // ones set up the help video.
        if (isOnlineBatch || isOnlineCourse) {
            ll_add_student.setVisibility(View.GONE);
            ll_students_type.setVisibility(View.GONE);
        } else {
            ll_add_student.setVisibility(View.VISIBLE);
            ll_students_type.setVisibility(View.VISIBLE);
            setupHelpVideo();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast target must be implemented by the host, or attaching fails with a
        // RuntimeException.
        if (context instanceof StudentsFragment.StudentsFragmentListener) {
            listener = (StudentsFragment.StudentsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        listener = null;
        // Drops the host reference and any callbacks still queued on the handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        // Expands only a collapsed SearchView, hiding the hint label so it does not overlap the
        // input.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @OnClick(R.id.tv_students_type)
    public void onStudentsTypeClicked() {

        // Tracking runs only when the presenter exists and adding students is enabled. Failures
        // are logged and do not block navigation. tutorId is added after the first tracker call,
        // so only EventTracker receives it.
        if (activeStudentsFragment != null && activeStudentsFragment.presenter != null){
            if (activeStudentsFragment.presenter.isAddStudentEnabled()){
                try{
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("ACTION", "Join requests click");
                    props.put("batchId", batchId);
                    props.put("batchCode", batchCode);
                    AnalyticsTracker.INSTANCE.trackEvent(props, requireContext());
                    props.put("tutorId", this.activeStudentsFragment.presenter.getUserProfile().getId());
                    EventTracker.INSTANCE.track("AddStudents_Join requests click", props, requireContext());
                } catch (Exception e){
                    CrashLogger.logException(e);
                }
            }
        }
        // Without canModifyBatch nothing happens. With it, missing permission shows an error
        // instead of opening the screen. The extras reuse this fragment's argument keys.
        if(listener.canModifyBatch()) {
            if (hasAddPermission()) {
                Intent intent = new Intent(getContext(), RequestedStudentsActivity.class);
                intent.putExtra("PARAM_BATCH_CODE", batchCode);
                intent.putExtra("PARAM_BATCH_SHARE_MESSAGE", batchShareMessage);
                intent.putExtra("PARAM_BATCH_ID", batchId);
                intent.putExtra("PARAM_BATCH_OWNER_ID", batchOwnerId);
                intent.putExtra("PARAM_IS_ONLINE_BATCH", isOnlineBatch);
                intent.putExtra("param_coowner_settings", coownerSettings);
                intent.putExtra("PARAM_COURSE_ID", courseId);
                intent.putExtra("PARAM_IS_ONLINE_COURSE", isOnlineCourse);
                // Always true here, since this code sits inside the canModifyBatch branch.
                intent.putExtra("PARAM_IS_BATCH_PREMIUM", listener.canModifyBatch());
                startActivity(intent);
            } else {
                showError(R.string.faculty_access_error);
            }
        }
    }

    @OnClick(R.id.button_add_students)
    public void onAddStudentClicked() {
        // Drawer tracking runs before the permission check, so it is recorded even when access is
        // denied. The add flow itself is handed to the host through onBatchChanged.
        if (listener.canModifyBatch()) {

            try {
                HashMap<String, Object> map = new HashMap<>();
                map.put("batchId", batchId);
                map.put("batchCode", batchCode);
                map.put("from", "STUDENTS_TAB");
                DrawerOpenTracker.INSTANCE.track(requireContext(), map);
            } catch (Exception ex) {
                CrashLogger.logException(ex);
            }
            if (hasAddPermission()) {
                AppConstants.logEvent(getActivity(), "Add student click");
                listener.onBatchChanged();
            } else {
                showError(R.string.faculty_access_error);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // clear, unlike dispose, leaves the composite usable, so a recreated view can register new
        // search and event subscriptions.
        if (!disposables.isDisposed()) {
            disposables.clear();
        }
        super.onDestroyView();
    }


    public final void subscribeToEvents() {
        // The application context must be a ValmeraApplication, or this cast throws.
        disposables.add(((ValmeraApplication) requireActivity().getApplicationContext()).getPrimaryStore().toObservable()
                .subscribe(this::onEventReceived));
    }

    /**
     * The two checks are independent. A refresh event reloads only the list its isInactive flag
     * picks. A code event updates the stored code and both lists, and leaves batchOwnerId
     * untouched, unlike updateBatchInfo.
     */
    private void onEventReceived(Object o) throws Exception {
        if (o instanceof BatchRefreshEvent) {
            if (!((BatchRefreshEvent) o).isInactive())
                activeStudentsFragment.fetchStudents(true, batchStudentType);
            else inactiveStudentsFragment.fetchStudents(true, batchStudentType);
        }
        if (o instanceof BatchCodeEvent) {
            batchCode = ((BatchCodeEvent) o).getBatchCode();
            activeStudentsFragment.setBatchCode(batchCode);
            inactiveStudentsFragment.setBatchCode(batchCode);
        }
    }
}

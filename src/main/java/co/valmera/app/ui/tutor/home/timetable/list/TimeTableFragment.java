/*
 * Shows a tutor's timetable for one day at a time and lets them search, filter, create, edit and
 * delete events, or open linked tests. The presenter is injected in bindViews during onCreateView,
 * and onViewCreated then builds the day strip, the search box, the event list and the help banner.
 * Picking a day from the strip or the date picker, typing a search, applying filters, paging and
 * returning from the create screen all end in fetchEvents. fetchEvents passes the selected day,
 * the SearchView text, selectedFilters and filterMode to the presenter. The presenter answers
 * through showEvents, showProgress and hideProgress, and reports a finished delete through
 * onEventDeleteSuccess.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.calendarview.VerticalDayModelSelected;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.utils.adapter.VerticalDateListAdapter;
import co.valmera.app.ui.custom.ScrollCenterLayoutManager;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.datepicker.MaterialDatePicker;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import e.a.a.x.h.o.l1.b.TimeTableView;
import e.a.a.x.h.o.l1.b.MvpPresenter;
import e.a.a.y.CommonUtil;
import co.valmera.app.utils.DateUtils2;
import e.a.a.y.DatePickerHelper;
import co.valmera.app.utils.DeeplinkNavigator;

import com.survicate.surveys.Survicate;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class TimeTableFragment extends BaseFragment implements TimeTableView {

    public static final String TAG = TimeTableFragment.class.getSimpleName();

    /**
     * Null until bindViews injects it, so any method that reads it, including onViewCreated, must
     * run after onCreateView.
     */
    @Inject
    public MvpPresenter<TimeTableView> presenter;

    @BindView(R.id.rv_date_select)
    public RecyclerView rv_date_select;

    @BindView(R.id.rv_timetable)
    public RecyclerView rv_timetable;

    @BindView(R.id.tv_date)
    public TextView tv_date;

    @BindView(R.id.iv_filter)
    public ImageView iv_filter;

    @BindView(R.id.iv_date)
    public ImageView iv_date;

    @BindView(R.id.sv_timetable)
    public SearchView svTimeTable;

    @BindView(R.id.tv_search)
    public TextView tvSearch;

    @BindView(R.id.ll_no_timetable_items)
    public LinearLayout ll_no_timetable_items;

    @BindView(R.id.pb_timetable)
    public ProgressBar progressBar;

    @BindView(R.id.llSearchLayout)
    public LinearLayout llSearchLayout;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    @BindView(R.id.tv_filter)
    public TextView tv_filter;

    /**
     * Built in onViewCreated, with index 30 as the starting day; every position held by
     * dateAdapter is an index into this list.
     */
    public ArrayList<VerticalDayModelSelected> days;
    public VerticalDateListAdapter dateAdapter;
    public TimeTableAdapter timetableAdapter;
    public TimeTableListener listener;
    public HelpVideoData helpVideo = null;
    public CompositeDisposable disposable = null;
    /**
     * Receives every change to the search text; the debounced stream built in setupSearch turns
     * those changes into fetches.
     */
    public PublishSubject<String> searchSubject = null;
    /**
     * Filter ids saved when the user taps apply in the filter sheet: 1 for classes, 2 for events
     * and 3 for tests. They are sent with every fetch until the next apply.
     */
    public HashSet<Integer> selectedFilters = new HashSet<>();

    /**
     * Set to 1 if the my-classes radio button was checked when apply was tapped, otherwise 0;
     * passed with every fetch.
     */
    public int filterMode = 0;


    public TimeTableFragment() {
        // Required empty public constructor
    }

    /**
     * No TO_PERFORM_API_WORK key is stored, so onAttach reads the default false and onViewCreated
     * does not start the first load.
     */
    public static TimeTableFragment newInstance() {
        Bundle args = new Bundle();
        TimeTableFragment fragment = new TimeTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onAttach reads the flag back, and onViewCreated starts the first load only if the flag is
     * true.
     */
    public static TimeTableFragment newInstance(boolean performApiWork) {
        Bundle args = new Bundle();
        args.putBoolean("TO_PERFORM_API_WORK", performApiWork);
        TimeTableFragment fragment = new TimeTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view) {
        // The day list must exist before setupDateList builds its adapter over it, so it is
        // created first; index 30 is also the day shown in the header.
        days = CommonUtil.generateDays(Calendar.getInstance(), 30);
        tv_date.setText(presenter.formatDisplayDate(days.get(30).getDate()));
        iv_date.setImageDrawable(CommonUtil.getDrawable((R.drawable.ic_chevron_down_black), requireContext()));
        iv_filter.setImageDrawable(CommonUtil.getDrawable(R.drawable.ic_filter_outline, requireContext()));
        setupSearch();
        setupDateList();
        setupTimetable();
        setupHelpVideos();
        // Loads only once per fragment state: skipped when the flag is false or data has already
        // been loaded.
        if (performApiWork && !hasLoadedData())
            loadInitialData();
    }

    @Override
    public void onEventDeleteSuccess() {
        showMessage(getString(R.string.label_event_delete_success));
        // Reloads the currently selected day from the start, so the deleted event drops out of the
        // list.
        fetchEvents(days.get(dateAdapter.getSelectedPosition()).getDate(), true);
    }

    public final void setupDateList() {
        rv_date_select.setHasFixedSize(true);
        rv_date_select.setLayoutManager(new ScrollCenterLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        dateAdapter = new VerticalDateListAdapter(getActivity(), days);
        // Position 30 matches the day used for the header text here and for the first fetch in
        // loadInitialData.
        dateAdapter.setInitialPosition(30);
        dateAdapter.setOnItemClickListener(this::selectDate);
        rv_date_select.setAdapter(dateAdapter);
        rv_date_select.scrollToPosition(30);
    }

    /**
     * Uses the first non-null help video whose type is the add-timetable-event value. If the
     * presenter returns no list, the banner keeps its layout visibility and gets no click handler.
     */
    public final void setupHelpVideos() {
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData helpVideoData : presenter.getHelpVideos()) {
                if (helpVideoData != null && helpVideoData.getType().equals(AppConstants.HELP_VIDEOS.ADD_TIMETABLE_EVENT.getValue())) {
                    this.helpVideo = helpVideoData;
                    break;
                }
            }
            // The banner is shown only when a matching video exists and the presenter allows
            // editing; otherwise it is hidden but still gets its click handler.
            if (helpVideo != null && presenter.isEditAllowed()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView tv_help_text = ll_help_videos.findViewById(R.id.tv_help_text);
                tv_help_text.setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }
            ll_help_videos.setOnClickListener(this::onHelpVideoClicked);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TimeTableListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof TimeTableListener) {
            listener = (TimeTableListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        if (getArguments() != null) {
            // Read here in onAttach, which runs before onCreateView and onViewCreated, so the flag
            // is set by the time onViewCreated checks it.
            performApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timetable, container, false);
        bindViews(view);
        return view;
    }

    @OnClick(R.id.tv_date)
    public void onDateTextClicked() {
        // The picker gets two bounds from DateUtils2, and the selected day, parsed with
        // date_format, as its starting selection.
        MaterialDatePicker<Long> datePickerDialog = DatePickerHelper.INSTANCE
                .newDatePickerInstance(
                        DateUtils2.getDateMillis(31, false),
                        DateUtils2.getDateMillis(30, true),
                        DateUtils2.parseDate(days.get(dateAdapter.getSelectedPosition()).getDate(), getString(R.string.date_format)).getTimeInMillis());
        datePickerDialog.addOnPositiveButtonClickListener(this::onDatePicked);
        datePickerDialog.show(getChildFragmentManager(), "MP");
    }

    @OnClick(R.id.iv_filter)
    public void onFilterClicked() {
        // Changes are made on a working copy of the filters and only reach selectedFilters when
        // apply is tapped; closing the sheet any other way throws them away.
        BottomSheetDialog filterBottomSheet = new BottomSheetDialog(requireContext());
        View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_checkbox_group, null);
        LinearLayout llClass = bottomSheetView.findViewById(R.id.ll_class);
        LinearLayout llEvents = bottomSheetView.findViewById(R.id.ll_events);
        LinearLayout llTests = bottomSheetView.findViewById(R.id.ll_tests);
        MaterialCheckBox cbClass = bottomSheetView.findViewById(R.id.cb_class);
        MaterialCheckBox cbEvent = bottomSheetView.findViewById(R.id.cb_events);
        MaterialCheckBox cbTests = bottomSheetView.findViewById(R.id.cb_tests);
        RadioGroup rbGrp = bottomSheetView.findViewById(R.id.rb_grp);
        ImageView ivCross = bottomSheetView.findViewById(R.id.iv_close);
        TextView clearAll = bottomSheetView.findViewById(R.id.tv_clear_all);
        LinearLayout rbDesc = bottomSheetView.findViewById(R.id.ll_classes_grp);

        if (presenter.isEditAllowed()) {
            rbDesc.setVisibility(View.VISIBLE);
        } else {
            rbDesc.setVisibility(View.GONE);
        }

        Button applyFilters = bottomSheetView.findViewById(R.id.btn_apply);
        HashSet<Integer> selectedFilter = new HashSet<>();
        selectedFilter.addAll(selectedFilters);

        // The boxes are checked before their listeners are attached, so these calls do not change
        // the working set; it already holds these ids.
        if (selectedFilter.contains(1)) {
            cbClass.setChecked(true);
        }

        if (selectedFilter.contains(2)) {
            cbEvent.setChecked(true);
        }

        if (selectedFilter.contains(3)) {
            cbTests.setChecked(true);
        }

        llClass.setOnClickListener(view -> {
            cbClass.performClick();
        });

        llEvents.setOnClickListener(view -> {
            cbEvent.performClick();
        });

        llTests.setOnClickListener(view -> {
            cbTests.performClick();
        });

        // Unchecking classes resets the radio group to my classes and disables its first two
        // children, so the my-classes choice depends on the classes box being checked.
        cbClass.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                selectedFilter.add(1);
                rbGrp.getChildAt(0).setEnabled(true);
                rbGrp.getChildAt(1).setEnabled(true);
            } else {
                selectedFilter.remove(Integer.valueOf(1));
                rbGrp.check(R.id.rb_my_classes);
                rbGrp.getChildAt(0).setEnabled(false);
                rbGrp.getChildAt(1).setEnabled(false);
            }
        });

        // Sets the starting enabled state by hand, because the earlier setChecked calls ran before
        // the listener that normally does this existed.
        if (selectedFilter.contains(1)) {
            rbGrp.getChildAt(0).setEnabled(true);
            rbGrp.getChildAt(1).setEnabled(true);
        } else {
            rbGrp.getChildAt(0).setEnabled(false);
            rbGrp.getChildAt(1).setEnabled(false);
        }

        cbEvent.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                selectedFilter.add(2);
            } else {
                selectedFilter.remove(Integer.valueOf(2));
            }
        });

        cbTests.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                selectedFilter.add(3);
            } else {
                selectedFilter.remove(Integer.valueOf(3));
            }
        });

        // Unchecking each box fires its listener and removes its id; the clear that follows makes
        // the working set empty in any case.
        clearAll.setOnClickListener(view -> {
            cbClass.setChecked(false);
            cbTests.setChecked(false);
            cbEvent.setChecked(false);
            rbGrp.check(R.id.rb_my_classes);
            selectedFilter.clear();
        });

        // Dismisses without copying the working set, so selectedFilters and filterMode keep their
        // previous values.
        ivCross.setOnClickListener(view -> {
            filterBottomSheet.dismiss();
        });

        // Example: classes checked with my classes selected gives selectedFilters {1}, filterMode
        // 1 and the colored filter icon, then the selected day is reloaded from the start.
        applyFilters.setOnClickListener(view -> {
            selectedFilters.clear();
            selectedFilters.addAll(selectedFilter);
            // Read even when classes is unchecked; the radio group was then forced to my classes,
            // so filterMode becomes 1.
            filterMode = rbGrp.getCheckedRadioButtonId() == R.id.rb_my_classes ? 1 : 0;
            if (selectedFilter.isEmpty()) {
                iv_filter.setImageDrawable(CommonUtil.getDrawable(R.drawable.ic_filter_outline, requireContext()));
            } else {
                iv_filter.setImageDrawable(CommonUtil.getDrawable(R.drawable.ic_filter_color_primary_14dp, requireContext()));
            }
            fetchEvents(days.get(dateAdapter.getSelectedPosition()).getDate(), true);
            filterBottomSheet.dismiss();
        });

        filterBottomSheet.setContentView(bottomSheetView);
        filterBottomSheet.show();
    }

    /**
     * Only shows the search label again; returning false leaves the SearchView to run its normal
     * close handling.
     */
    private boolean onSearchClosed() {
        // search was closed
        tvSearch.setVisibility(View.VISIBLE);
        return false;
    }

    @OnClick(R.id.tv_search)
    public void onSearchClicked() {
        // Acts only while the search box is collapsed: hides the label and expands the box for
        // typing.
        if (svTimeTable.isIconified()) {
            tvSearch.setVisibility(View.GONE);
            svTimeTable.setIconified(false);
        }
    }

    public void onCreateEventClicked() {
        AppConstants.logEvent(getActivity(), "Create event click");
        Intent intent = new Intent(getActivity(), CreateEventActivity.class);
        intent.putExtra("PARAM_IS_UPDATING", false);
        // Request code 9132 is the same one editEvent uses; onActivityResult reloads the selected
        // day when either screen returns RESULT_OK.
        startActivityForResult(intent, 9132);
    }

    /**
     * The event is deleted only after the user confirms; the presenter reports success through
     * onEventDeleteSuccess, which reloads the list.
     */
    public final void confirmDeleteEvent(TimetableEvent event) {
        ConfirmDeleteDialog dialog = ConfirmDeleteDialog.newInstance(getString(R.string.cancel), getString(R.string.delete),
                getString(R.string.label_delete_event), getString(R.string.label_confirmation_delete_event_timetable));

        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onPositiveClick() {
                AppConstants.logEvent(getActivity(), "Event delete");
                dialog.dismiss();
                presenter.deleteEvent(event.getId());
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), ConfirmDeleteDialog.TAG);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter so it stops calling back into views that are being destroyed,
        // then disposes the search subscription made in setupSearch.
        if (presenter != null) {
            presenter.detachView();
        }
        disposable.dispose();
        listener = null;
        super.onDestroy();
    }

    @Override
    public void showEvents(ArrayList<TimetableEvent> events, String date, Boolean isRefreshed) {
        // The empty view depends on the adapter's count after the update, so while appending a
        // page (isRefreshed false) the rows already loaded count too.
        timetableAdapter.setEvents(date, isRefreshed, events);
        if (timetableAdapter.getItemCount() < 1) {
            ll_no_timetable_items.setVisibility(View.VISIBLE);
        } else {
            ll_no_timetable_items.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadInitialData() {
        Survicate.invokeEvent("SCREEN_TIMETABLE");
        // Skipped when the day list is null or empty; otherwise loads day 30, the strip's starting
        // position, from the start.
        if (days != null && days.size() > 0) {
            fetchEvents(days.get(30).getDate(), true);
            setLoading(true);
        }
    }

    @Override
    public void openTest(TestLinkModel.TestLink testLink, TestBaseModel testBaseModel) {
        // Tests of the PRO_PROFS online type open in WebTestActivity with request code 1324.
        // Others open the native instructions screen when isNative is null or YES, and the CMS web
        // view otherwise.
        if (testLink.getOnlineTestType() == AppConstants.ONLINE_TEST_TYPE.PRO_PROFS.getValue()) {
            startActivityForResult(new Intent(getActivity(), WebTestActivity.class)
                    .putExtra("PARAM_TEST", testBaseModel)
                    .putExtra("PARAM_URL", testLink.getUrl()), 1324);
        } else {
            if (testLink.getIsNative() == null || testLink.getIsNative() == AppConstants.STATUS.YES.getValue()) {
                startActivity(new Intent(getActivity(), InstructionsActivity.class)
                        .putExtra("PARAM_TEST_ID", testLink.getTestId())
                        .putExtra("PARAM_CMS_ACT", testLink.getCmsAccessToken()));
            } else {
                startActivity(new Intent(getActivity(), CMSWebviewActivity.class)
                        .putExtra("PARAM_CMS_URL", testLink.getUrl()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from create or edit (code 9132) with RESULT_OK reload the day; all other
        // request codes and results are ignored here.
        if (requestCode == 9132 && resultCode == Activity.RESULT_OK) {
            fetchEvents(days.get(dateAdapter.getSelectedPosition()).getDate(), true);
        }
    }

    public void onNoOp() {
    }

    @Override
    public BaseActivity getBaseActivity() {
        return getHostActivity();
    }

    private void selectDate(int position) {
        // Runs when a day in the strip is tapped: updates the header, scrolls to the day, and
        // reloads that day from the start.
        tv_date.setText(presenter.formatDisplayDate(days.get(position).getDate()));
        rv_date_select.smoothScrollToPosition(position);
        fetchEvents(days.get(position).getDate(), true);
    }

    private void onHelpVideoClicked(View view) {
        DeeplinkNavigator.DeepLinkRouter.openHelpVideo(getActivity(), helpVideo);
    }

    private void onSearchTextDebounced(String query) throws Exception {
        // The query argument is not used; fetchEvents reads the SearchView's current text, which
        // matches the latest debounced value.
        String selectedDate = days.get(dateAdapter.getSelectedPosition()).getDate();
        fetchEvents(selectedDate, true);
    }

    private void onDatePicked(Object selection) {
        // The picker returns epoch millis; they are formatted with date_format and looked up in
        // the strip. A date that is not in the strip gives a negative position and the pick is
        // ignored.
        String date = DateUtils2.formatDate((Long) selection, getString(R.string.date_format));
        int position = dateAdapter.getPositionForDate(date);
        if (position >= 0) {
            tv_date.setText(presenter.formatDisplayDate(days.get(position).getDate()));
            rv_date_select.smoothScrollToPosition(position);
            // Unlike a tap on the strip, the adapter's selection is set here by hand, because the
            // change came from outside the adapter.
            dateAdapter.setSelectedPosition(position);
            fetchEvents(days.get(position).getDate(), true);
        }
    }

    public final void setupTimetable() {
        rv_timetable.setHasFixedSize(true);
        rv_timetable.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        timetableAdapter = new TimeTableAdapter(getActivity(), presenter, new ArrayList<>());
        timetableAdapter.setListener(new TimeTableAdapter.OnEventActionListener() {
            @Override
            public void onEventClicked(TimetableEvent event) {
                // A tap does nothing unless the event carries a deeplink model.
                if (event.getDeeplinkModel() != null) {
                    DeeplinkNavigator.DeepLinkRouter.openDeeplink(requireContext(), event.getDeeplinkModel(), null);
                }

            }

            // A long press opens a two-option sheet: edit details or delete the event. Each option
            // closes the sheet after starting its action.
            @Override
            public void onEventLongClicked(TimetableEvent event) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(requireContext());
                View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);
                LinearLayout ll_header = bottomSheetView.findViewById(R.id.ll_header);
                ll_header.setVisibility(View.GONE);
                TextView tvOption1 = bottomSheetView.findViewById(R.id.tv_option_1);
                TextView tvOption2 = bottomSheetView.findViewById(R.id.tv_option_2);
                TextView tvCancel = bottomSheetView.findViewById(R.id.tv_cancel);
                tvOption1.setText(R.string.label_edit_details);
                tvOption2.setText(R.string.label_delete_event);
                tvOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_pencil_grey,0,0,0);
                tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cross_round,0,0,0);
                tvOption1.setVisibility(View.VISIBLE);
                tvOption2.setVisibility(View.VISIBLE);
                tvOption1.setOnClickListener(v -> onEditSelected(event, bottomSheet, v));
                tvOption2.setOnClickListener(v -> onDeleteSelected(event, bottomSheet, v));
                tvCancel.setOnClickListener(v -> bottomSheet.dismiss());
                bottomSheet.setContentView(bottomSheetView);
                bottomSheet.show();
            }

            private void onEditSelected(TimetableEvent item, BottomSheetDialog dialog, View view) {
                confirmEdit(item);
                dialog.dismiss();
            }

            private void onDeleteSelected(TimetableEvent item, BottomSheetDialog dialog, View view) {
                confirmDeleteEvent(item);
                dialog.dismiss();
            }

            public void confirmEdit(final TimetableEvent item) {
                // Editing opens only when the presenter allows it; otherwise the edit option does
                // nothing. Deleting has no such check here.
                if (presenter.isEditAllowed()) editEvent(item);
            }
        });

        rv_timetable.setAdapter(timetableAdapter);
        rv_timetable.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)
                        recyclerView.getLayoutManager();
                int lastPos = layoutManager.findLastVisibleItemPosition();
                int numItems = recyclerView.getAdapter().getItemCount();
                // Loads the next page when the last row becomes visible, no load is running and
                // the presenter reports more data. Example: with 20 rows, last visible index 19
                // gives 19 + 1 == 20, so a fetch with isRefreshed false appends to the list.
                if (lastPos + 1 == numItems && !presenter.isLoading() && presenter.hasMoreData()) {
                    fetchEvents(days.get(dateAdapter.getSelectedPosition()).getDate(), false);
                }
            }
        });
    }

    public final void editEvent(TimetableEvent item) {
        AppConstants.logEvent(getActivity(), "Event edit");
        Intent intent = new Intent(getActivity(), CreateEventActivity.class);
        intent.putExtra("PARAM_IS_UPDATING", true);
        intent.putExtra("PARAM_EVENT_ID", item.getId());
        intent.putExtra("PARAM_EVENT_NAME", item.getName());
        // Sends the adapter's selected date rather than a date from the event, together with the
        // event's id, name, start time and batch name.
        intent.putExtra("PARAM_EVENT_DATE", timetableAdapter.getSelectedDate());
        intent.putExtra("PARAM_EVENT_TIME", item.getStartTime());
        intent.putExtra("PARAM_BATCH_NAME", item.getBatchName());
        startActivityForResult(intent, 9132);
    }

    public final void setupSearch() {
        // Gives the search field's plate a white background.
        svTimeTable.findViewById(androidx.appcompat.R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        searchSubject = PublishSubject.create();
        disposable = new CompositeDisposable();
        // Debounces typing by 750 ms, so typing several characters quickly leads to one fetch 750
        // ms after the last keystroke. Results are handled on the main thread. An error is printed
        // and ends the subscription, so no later searches are handled.
        disposable.add(searchSubject
                .debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchTextDebounced, Throwable::printStackTrace));
        svTimeTable.setOnCloseListener(this::onSearchClosed);
        svTimeTable.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchSubject.onNext(newText);
                // Returning true marks the change as handled; submitting returns false and starts
                // no extra fetch, since the debounced change already covers it.
                return true;
            }
        });
    }

    public final void fetchEvents(String date, Boolean isRefreshed) {
        // When the presenter reports an active filter, the fetch runs only if it also grants
        // filter permission; otherwise the request is dropped and the list stays as it is.
        if (presenter.isFilterActive()) {
            if (presenter.hasFilterPermission()) {
                // The query is the SearchView's live text, empty once hideSearch clears it, and it
                // goes with the saved filters and mode.
                presenter.fetchTimetable(date, svTimeTable.getQuery().toString(), selectedFilters, filterMode, isRefreshed);
            }
        } else {
            presenter.fetchTimetable(date, svTimeTable.getQuery().toString(), selectedFilters, filterMode, isRefreshed);

        }
    }

    public final void bindViews(View view) {
        // Views are bound first, then the presenter is injected, then this fragment is attached to
        // it; attachView would fail on a null presenter if injection came later.
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.attachView(this);
    }

    /**
     * Closes the search box; the homes call it when the user leaves this tab.
     */
    public void hideSearch() {
        // svTimeTable is null before views are bound, and when the box is already collapsed there
        // is nothing to clear, so both cases return without doing anything.
        if (svTimeTable != null && !svTimeTable.isIconified()) {
            svTimeTable.setQuery("", false);
            svTimeTable.setIconified(true);
        }
    }

    public void onPageChanged() {
        // Moving to another page closes the search box through hideSearch.
        hideSearch();
    }

    /**
     * Has no methods; onAttach only requires the host activity to implement it.
     */
    public interface TimeTableListener {

    }

}

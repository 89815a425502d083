/*
 * Lets a tutor set when a test runs and hands each choice to the host activity. Online tests of
 * type CLP_CMS use a start, end and optional result date-time. All other tests use one date and
 * one time. Values come in through the arguments built by newInstance and are read in initViews.
 * They are changed through date-picker-then-time-picker chains, and each accepted value is pushed
 * to the host's TestTimingsListener. onDoneClicked validates the screen and ends in
 * listener.submitTest. Start, end and result calendars from the arguments get a fixed offset
 * added, and the three *Adjusted flags record when that has happened so later paths skip it.
 */
package co.valmera.app.ui.tutor.createtest.testtimings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.data.analytics.AnalyticsTracker;
import shared.app.core.data.analytics.ActionTracker;
import co.valmera.app.ui.base.BaseFragment;
import module.app.base.ui.common.components.dialogs.DatePickerDialogFragment;
import module.app.base.ui.common.components.dialogs.TimePickerFragment;
import core.app.common.ui.tutor.createtest.timings.MvpPresenter;
import core.app.common.ui.tutor.createtest.timings.TestTimingsView;
import co.valmera.app.utils.CrashLogger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * The host Context must implement TestTimingsListener, otherwise onAttach throws. The injected
 * presenter does all formatting and time comparisons.
 */
public class TestTimingsFragment extends BaseFragment implements TestTimingsView {

    public static final String TAG = TestTimingsFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read in initViews. PARAM_NOA is read again in
     * onDoneClicked as the lowest attempt count allowed when editing.
     */
    private static final String PARAM_BATCH_DETAILS = "param_batch_details";
    private static final String PARAM_TEST = "param_test";
    private static final String PARAM_DATE = "param_date";
    private static final String PARAM_TIME = "param_time";
    private static final String PARAM_NOA = "PARAM_NOA";
    private static final String PARAM_IS_EDIT = "PARAM_IS_EDIT";
    private static final String PARAM_START_TIME = "PARAM_START_TIME";
    private static final String PARAM_END_TIME = "PARAM_END_TIME";
    private static final String PARAM_RESULT_TIME = "PARAM_RESULT_TIME";
    @BindView(R.id.cb_send_sms_test)
    public CheckBox cb_send_sms_test;

    @BindView(R.id.cb_remind_sms_test)
    public CheckBox cb_remind_sms_test;

    @BindView(R.id.tv_select_date)
    public TextView tv_select_date;

    @BindView(R.id.tv_select_time)
    public TextView tv_select_time;

    @BindView(R.id.ll_noa)
    public View ll_noa;

    @BindView(R.id.ll_cms_time)
    public View ll_cms_time;

    @BindView(R.id.ll_test_result_settings)
    public LinearLayout ll_test_result_settings;

    @BindView(R.id.tvNote)
    public TextView tvNote;

    @BindView(R.id.tv_select_end_time)
    public TextView tv_select_end_time;

    @BindView(R.id.tv_select_start_time)
    public TextView tv_select_start_time;

    @BindView(R.id.switch_set_test_result)
    public SwitchCompat swToShowTestResult;

    @BindView(R.id.ll_offline_proprofs_time)
    public View ll_offline_proprofs_time;

    @BindView(R.id.et_no_of_attempts)
    public EditText et_no_of_attempts;

    @BindView(R.id.cb_noa)
    public CheckBox cb_noa;

    @BindView(R.id.radio_deadline)
    public RadioButton rb_deadline;

    @BindView(R.id.radio_specific_date)
    public RadioButton rb_specific_date;

    @BindView(R.id.tv_deadline)
    public TextView tvDeadline;

    @BindView(R.id.tv_specific_date)
    public TextView tvOnSpecificDate;

    @BindView(R.id.ll_test_specific_time)
    public LinearLayout ll_test_specific_time;

    @BindView(R.id.tv_select_result_date)
    public TextView tv_specific_date;

    /**
     * Injected and attached in bindViews, and detached in onDestroy. Every formatting call and
     * every past or ordering check goes through it.
     */
    @Inject
    public MvpPresenter<TestTimingsView> presenter;

    /**
     * date and time serve only the non-CLP_CMS flow. setDate writes only the year, month and day
     * of date, and setTime writes only the hour and minute of time, so each keeps its other
     * fields.
     */
    public Calendar date;
    public Calendar time;
    /**
     * Serve only the CLP_CMS flow. They are changed in place, and the listener is handed these
     * same objects rather than copies.
     */
    public Calendar startTime;
    public Calendar endTime;
    public Calendar resultTime;

    public TestTimingsListener listener;
    public BatchBaseModel batch;
    public TestBaseModel test;
    /**
     * Each *Adjusted flag becomes true once the offset has been applied to, or shown for, its
     * calendar. hasResultTime is true only when the arguments carried a result time. A result time
     * the user picks fresh on this screen never gets the offset.
     */
    public boolean isStartTimeAdjusted = false, isEndTimeAdjusted = false, isResultTimeAdjusted = false, hasResultTime = false;
    /**
     * The value -1 means unlimited attempts. The field starts from PARAM_NOA and is then changed
     * by the checkbox and by the validation in onDoneClicked.
     */
    public long attemptsCount;
    public boolean isEdit = false;

    public TestTimingsFragment() {
        // Required empty public constructor
    }


    /**
     * test must be non-null because its attempt count is read here. isEdit must also be non-null,
     * because putBoolean unboxes it. Any Calendar may be null, and initViews treats null as "not
     * chosen yet".
     */
    public static TestTimingsFragment newInstance(BatchBaseModel batch, TestBaseModel test,
                                                  Calendar date, Calendar time,
                                                  Calendar startTime, Calendar endTime, Calendar resultTime, Boolean isEdit) {

        TestTimingsFragment fragment = new TestTimingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_BATCH_DETAILS, batch);
        args.putParcelable(PARAM_TEST, test);
        args.putSerializable(PARAM_DATE, date);
        args.putSerializable(PARAM_TIME, time);
        args.putSerializable(PARAM_START_TIME, startTime);
        args.putSerializable(PARAM_END_TIME, endTime);
        args.putSerializable(PARAM_RESULT_TIME, resultTime);
        args.putLong(PARAM_NOA, test.getNumberOfAttempts());
        args.putBoolean(PARAM_IS_EDIT, isEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initViews(View view) {
        // With no arguments every model field stays null and the views keep their layout defaults.
        if (getArguments() == null) {
            return;
        }

        batch = getArguments().getParcelable(PARAM_BATCH_DETAILS);
        test = getArguments().getParcelable(PARAM_TEST);
        date = (Calendar) getArguments().getSerializable(PARAM_DATE);
        time = (Calendar) getArguments().getSerializable(PARAM_TIME);
        startTime = (Calendar) getArguments().getSerializable(PARAM_START_TIME);
        endTime = (Calendar) getArguments().getSerializable(PARAM_END_TIME);
        resultTime = (Calendar) getArguments().getSerializable(PARAM_RESULT_TIME);
        // This is captured before any update*Text or picker code can change resultTime, so it
        // reflects only what the caller supplied.
        hasResultTime = resultTime != null;
        attemptsCount = getArguments().getLong(PARAM_NOA);
        isEdit = getArguments().getBoolean(PARAM_IS_EDIT, false);

        // This is the same CLP_CMS test used in setupTestSettings and onDoneClicked, and it
        // decides which of the two timing layouts is visible.
        if (test.getTestType() == AppConstants.TEST_TYPE.Online.getValue() && test.getOnlineTestType() == AppConstants.ONLINE_TEST_TYPE.CLP_CMS.getValue()) {
            ll_cms_time.setVisibility(View.VISIBLE);
            ll_offline_proprofs_time.setVisibility(View.GONE);

            // Each update*Text call both fills the label and applies the one-time offset to its
            // calendar.
            if (startTime != null)
                updateStartTimeText();

            if (endTime != null)
                updateEndTimeText();

            if (resultTime != null)
                updateResultTimeText();

        } else {
            ll_cms_time.setVisibility(View.GONE);
            ll_offline_proprofs_time.setVisibility(View.VISIBLE);

            if (date != null)
                updateDateText();
            if (time != null)
                updateTimeText();
        }

        // Editing a test that is already unlimited locks the checkbox on, so the limit cannot be
        // brought back. If the OnCheckedChanged binding is active, setChecked(true) runs
        // onNoaCbClicked. Its isEdit/-1 test skips the "uncheck" message for exactly this case.
        if (isEdit && attemptsCount == -1) {
            cb_noa.setEnabled(false);
            cb_noa.setChecked(true);
            et_no_of_attempts.setEnabled(false);
        } else if (attemptsCount > 0) {
            // For example, a count of 3 fills the field with "3". A count of 0, or -1 outside edit
            // mode, leaves the field as laid out.
            et_no_of_attempts.setText("" + attemptsCount);
        }

        setupTestSettings(test);
    }

    /**
     * Callers run this only after time is non-null.
     */
    public final void updateTimeText() {
        tv_select_time.setText(presenter.formatTime(time));
    }

    /**
     * The order matters: views are bound first, then injection fills presenter, and only then can
     * it be attached.
     */
    public final void bindViews(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.attachView(this);
    }


    @SuppressLint("SetTextI18n")
    public final void setupTestSettings(TestBaseModel test) {
        // Held in a local variable so the anonymous listeners below can read it.
        boolean isClpCmsTest = test.getTestType() == AppConstants.TEST_TYPE.Online.getValue() && test.getOnlineTestType() == AppConstants.ONLINE_TEST_TYPE.CLP_CMS.getValue();

        if (isClpCmsTest) {
            swToShowTestResult.setText(getString(R.string.fragment_test_timings_sw_test_result_text));
            tvNote.setText(R.string.result_combination_msg);
        } else {
            swToShowTestResult.setText(R.string.show_rank);
            tvNote.setText(R.string.push_toggle_to_give_rank);
        }

        // This is registered before the switch below. The initial setChecked calls there therefore
        // already report a toggle whenever they change the checkbox state.
        cb_remind_sms_test.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("batchId", getBatch(TestTimingsFragment.this).getBatchId());
                    properties.put("batchCode", getBatch(TestTimingsFragment.this).getBatchCode());
                    properties.put("smsFor", "RESULT");
                    properties.put("value", b);
                    ActionTracker.INSTANCE.trackSmsToggled(requireContext(), properties);
                } catch (Exception e) {
                    CrashLogger.logException(e);
                }
            }
        });

        // A resultCheck of 0 means results are hidden and 1 means shown. Any other value leaves
        // the switch and checkbox at their layout state.
        switch (test.getResultCheck()) {
            case 0:
                // The switch listener is attached only after this block, so these initial
                // setChecked calls do not run it.
                swToShowTestResult.setChecked(false);
                cb_remind_sms_test.setChecked(false);
                cb_remind_sms_test.setEnabled(false);
                break;
            case 1:
                swToShowTestResult.setChecked(true);
                cb_remind_sms_test.setEnabled(true);

                if (isClpCmsTest) {
                    ll_test_result_settings.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(test.getResultTime())) {
                        // A result time whose text equals the end time, ignoring case, was saved
                        // as "at deadline". Any other text means a specific date. An empty result
                        // time selects neither radio. The radio listeners are not attached yet, so
                        // the specific-time row is shown by hand here.
                        if (test.getResultTime().equalsIgnoreCase(test.getEndTime())) {
                            rb_deadline.setChecked(true);
                        } else {
                            rb_specific_date.setChecked(true);
                            ll_test_specific_time.setVisibility(View.VISIBLE);
                            if (resultTime != null) {
                                tv_specific_date.setText(presenter.formatDateTime(resultTime));
                            }
                        }
                    }

                }

                // The remind box is checked only when resultSMS equals STATUS.YES.
                cb_remind_sms_test.setChecked(test.getResultSMS() == AppConstants.STATUS.YES.getValue());
                break;
        }

        swToShowTestResult.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning results on also enables and checks the remind box. That fires the remind
                // listener's analytics.
                if (b) {
                    try {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("ACTION", "Online test with result");
                        properties.put("batchId", getBatch(TestTimingsFragment.this).getBatchId());
                        AnalyticsTracker.INSTANCE.trackEvent(properties, requireContext());
                    } catch (Exception e) {
                        CrashLogger.logException(e);
                    }

                    cb_remind_sms_test.setEnabled(true);
                    cb_remind_sms_test.setChecked(true);

                    if (isClpCmsTest) {
                        ll_test_result_settings.setVisibility(View.VISIBLE);

                        // Checking rb_deadline here does run its listener, which is attached by
                        // then. If endTime is null, that listener unchecks the radio again and
                        // shows a message.
                        if (TextUtils.isEmpty(test.getResultTime())) {
                            rb_deadline.setChecked(true);
                        } else {
                            rb_specific_date.setChecked(true);
                            ll_test_specific_time.setVisibility(View.VISIBLE);
                            if (getResultTimeCalendar(TestTimingsFragment.this) != null) {
                                tv_specific_date.setText(presenter.formatDateTime(getResultTimeCalendar(TestTimingsFragment.this)));
                            }
                        }
                    }

                    // This changes the model itself. saveTestTimings reads it in edit mode to
                    // choose which value goes to setResultCheck.
                    test.setResultCheck(1);
                } else {
                    cb_remind_sms_test.setChecked(false);
                    cb_remind_sms_test.setEnabled(false);
                    test.setResultCheck(0);
                    // Hides the result settings but leaves the radio states as they were, so they
                    // reappear unchanged if the switch is turned back on.
                    ll_test_result_settings.setVisibility(View.GONE);
                }
            }
        });

        tvDeadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_deadline.setChecked(true);
            }
        });

        // The two radios are kept exclusive by these listeners, each unchecking the other.
        // "Deadline" hands endTime itself to the listener as the result time. Without an end time
        // the choice is undone and a message is shown.
        rb_deadline.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (endTime == null) {
                    rb_deadline.setChecked(false);
                    showMessage(getString(R.string.select_valid_date));
                    return;
                }

                rb_specific_date.setChecked(false);
                listener.setResultTime(endTime);
            }
        });

        tvOnSpecificDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_specific_date.setChecked(true);
            }
        });

        // Choosing a specific date only shows the row. The result time itself reaches the listener
        // later, through the result picker chain.
        rb_specific_date.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ll_test_specific_time.setVisibility(View.VISIBLE);
                rb_deadline.setChecked(false);
            } else {
                ll_test_specific_time.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public BaseActivity getBaseActivity() {
        return getHostActivity();
    }

    /**
     * For offline tests the picker cannot go earlier than the batch creation date. The chosen day
     * goes to setDate.
     */
    @OnClick(R.id.ll_select_date)
    public void onSelectDateClicked() {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        if (date != null)
            datePickerDialogFragment.setSelectedDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));

        if (test.getTestType() == AppConstants.TEST_TYPE.Offline.getValue())
            datePickerDialogFragment.setMinDate(presenter.parseDateToMillis(batch.getCreatedDate()));

        datePickerDialogFragment.setListener((year, month, day) -> setDate(year, month, day));
        datePickerDialogFragment.show(getChildFragmentManager(), DatePickerDialogFragment.TAG);
    }

    /**
     * A date must exist first, because setTime's past check is measured against date.
     */
    @OnClick(R.id.ll_select_time)
    public void onSelectTimeClicked() {
        if (date == null) {
            showSnackbar(getString(R.string.select_date_first));
        } else {
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            if (time != null) {
                timePickerFragment.setSelectedTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), false);
            }
            timePickerFragment.setListener((hour, minute) -> setTime(hour, minute));
            timePickerFragment.show(getChildFragmentManager(), TimePickerFragment.TAG);
        }
    }


    /**
     * End time is picked in two steps: this date picker calls setEndDate, which opens
     * showEndTimePicker, which calls setEndTime. A new Calendar is built here only to preselect
     * the day, so endTime is not touched.
     */
    @OnClick(R.id.ll_select_date_end)
    public void onSelectEndDateClicked() {

        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        if (endTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(endTime.getTimeInMillis());
            datePickerDialogFragment.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        }

        datePickerDialogFragment.setListener((year, month, day) -> setEndDate(year, month, day));
        datePickerDialogFragment.show(getChildFragmentManager(), DatePickerDialogFragment.TAG);
    }

    /**
     * This follows the same two-step chain as the end time, ending in setResultTime.
     */
    @OnClick(R.id.ll_select_result_date)
    public void onSelectResultDate() {

        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        if (resultTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(resultTime.getTimeInMillis());
            datePickerDialogFragment.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        }

        datePickerDialogFragment.setListener((year, month, day) -> setResultDate(year, month, day));
        datePickerDialogFragment.show(getChildFragmentManager(), DatePickerDialogFragment.TAG);
    }

    /**
     * This follows the same two-step chain, ending in setStartTime.
     */
    @OnClick(R.id.ll_select_date_start)
    public void onSelectStartDateClicked() {

        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        if (startTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime.getTimeInMillis());
            datePickerDialogFragment.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        }

        datePickerDialogFragment.setListener((year, month, day) -> setStartDate(year, month, day));
        datePickerDialogFragment.show(getChildFragmentManager(), DatePickerDialogFragment.TAG);
    }

    /**
     * Checked means unlimited: attemptsCount becomes -1 and the field shows the "unlimited" text
     * and is locked. Unchecked always resets the count to 1, whatever limit was there before.
     */
    @OnCheckedChanged(R.id.cb_noa)
    @SuppressLint("SetTextI18n")
    public void onNoaCbClicked(CompoundButton compoundButton, boolean b) {
        if (b) {
            try {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("ACTION", "Online test unlimited attempt");
                properties.put("batchId", batch.getBatchId());
                properties.put("batchCode", batch.getBatchCode());
                AnalyticsTracker.INSTANCE.trackEvent(properties, requireContext());
            } catch (Exception e) {
                CrashLogger.logException(e);
            }

            // The hint is skipped only while editing a test whose count is already -1, which is
            // the state initViews sets up.
            if (!isEdit || attemptsCount != -1) {
                showMessage(getString(R.string.uncheck_to_set_attempts_limit));
            }

            et_no_of_attempts.setText(getString(R.string.unlimited));
            et_no_of_attempts.setEnabled(false);
            attemptsCount = -1;
        } else {
            attemptsCount = 1;
            et_no_of_attempts.setText("" + attemptsCount);
            et_no_of_attempts.setEnabled(true);
        }

        // This runs for both directions, after the count has been updated.
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("batchId", batch.getBatchId());
            properties.put("batchCode", batch.getBatchCode());
            properties.put("attemptsCount", b ? "UNLIMITED" : "LIMITED");
            ActionTracker.INSTANCE.trackAttemptsTypeChanged(requireContext(), properties);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TestTimingsListener) {
            listener = (TestTimingsListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test_timings, container, false);
        bindViews(view);

        return view;
    }

    /**
     * The null check covers a fragment whose view was never created, because injection happens in
     * bindViews.
     */
    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Both analytics events are sent before any validation, so they are recorded even when saving
     * is then refused.
     */
    @OnClick(R.id.iv_done)
    public void onDoneClicked() {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("batchId", batch.getBatchId());
            properties.put("batchCode", batch.getBatchCode());
            properties.put("testType", test.getTestType() == AppConstants.TEST_TYPE.Offline.getValue() ? "OFFLINE" : "ONLINE");
            ActionTracker.INSTANCE.trackTimingsDone(requireContext(), properties);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }

        if (presenter.isTrackingEnabled()) {
            try {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("ACTION", "Assign offline test");
                properties.put("batchId", batch.getBatchId());
                properties.put("batchCode", batch.getBatchCode());
                properties.put("testName", test.getTestName());
                AnalyticsTracker.INSTANCE.trackEvent(properties, requireContext());
            } catch (Exception e) {
                CrashLogger.logException(e);
            }
        }

        if (test.getTestType() == AppConstants.TEST_TYPE.Online.getValue() && test.getOnlineTestType() == AppConstants.ONLINE_TEST_TYPE.CLP_CMS.getValue()) {

            // A choice is detected by comparing the label with its placeholder string, which the
            // pickers replace once a value is set.
            if (tv_select_start_time.getText().equals(getString(R.string.select_start_date_time)) || tv_select_end_time.getText().equals(getString(R.string.select_end_date_time))) {
                showSnackbar(getString(R.string.select_start_end_date_time));
                return;
            }

            // These checks run in order: the end must be in the future, then it must come after
            // the start. Either failure stops the save.
            if (presenter.isInPast(endTime)) {
                showMessage(getString(R.string.test_time_should_be_after_current_time));
                return;
            }

            if (!presenter.isEndAfterStart(startTime, endTime)) {
                showMessage(getString(R.string.end_time_should_after_start_time));
                return;
            }

            // When unlimited is checked, attemptsCount keeps its -1 and no field checks run.
            if (!cb_noa.isChecked()) {
                if (TextUtils.isEmpty(et_no_of_attempts.getText().toString())) {
                    showSnackbar(getString(R.string.select_attempts));
                    return;
                }

                long noa = Long.parseLong(et_no_of_attempts.getText().toString());
                // For example, "0" is refused here, and a value of 5 passes this check.
                if (!isValidAttemptCount(noa)) {
                    showMessage(getString(R.string.minimum_attempts_alert));
                    return;
                }

                if (isEdit) {
                    // When editing, the limit may only rise. With an original count of 3, entering
                    // 2 is refused, while 3 or 4 is stored.
                    if (noa < getArguments().getLong(PARAM_NOA)) {
                        showMessage(getString(R.string.minimum_attempts_message));
                        return;
                    } else {
                        attemptsCount = noa;
                    }
                } else {
                    attemptsCount = noa;
                }

            }

            if (swToShowTestResult.isChecked()) {
                if (!rb_deadline.isChecked() && !rb_specific_date.isChecked()) {
                    showMessage(getString(R.string.select_result_date));
                    return;
                }

                if (rb_deadline.isChecked()) {
                    // "Deadline" makes resultTime the same object as endTime.
                    resultTime = endTime;
                    listener.setResultTime(resultTime);
                }

                if (rb_specific_date.isChecked()) {
                    if (resultTime == null) {
                        showMessage(getString(R.string.select_result_date));
                        return;
                    }

                    // This reuses the start/end comparison with resultTime in the start position.
                    // A true result blocks saving and shows the result-date message.
                    if (presenter.isEndAfterStart(resultTime, endTime)) {
                        showMessage(getString(R.string.result_date_after_end_date_msg));
                        return;
                    }
                }
            }
            saveTestTimings();
        } else {

            // This branch does not go through saveTestTimings. Before submitTest, only the
            // send-SMS flag reaches the host, and the remind flag is written onto the test model.
            if (tv_select_date.getText().equals(getString(R.string.select_date)) || tv_select_time.getText().equals(getString(R.string.select_time))) {
                showSnackbar(getString(R.string.select_date_time));
            } else if (presenter.isSelectedTimeInPast(date, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)) && test.getTestType() == AppConstants.TEST_TYPE.Online.getValue()) {
                showMessage(getString(R.string.online_test_time_should_after_current_time));
            } else {

                if (swToShowTestResult.isChecked() && rb_deadline.isChecked()) {
                    test.setResultTime(test.getEndTime());
                }

                test.setResultSMS(cb_remind_sms_test.isChecked() ? 1 : 0);
                listener.setSendSms(cb_send_sms_test.isChecked());
                listener.submitTest();
            }
        }
    }

    /**
     * The first pick creates a Calendar at the current instant and then overwrites only the day.
     * Later picks reuse the same object the listener already holds.
     */
    private void setDate(int year, int month, int day) {
        if (date == null)
            date = Calendar.getInstance();

        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DATE, day);

        listener.setDate(date);
        updateDateText();
    }

    public final void updateDateText() {
        tv_select_date.setText(presenter.formatDate(date));
    }


    /**
     * time is created before the check. If the first pick is refused, time therefore stays
     * non-null even though its label still shows the placeholder.
     */
    private void setTime(int hour, int min) {

        if (time == null)
            time = Calendar.getInstance();

        if (presenter.isSelectedTimeInPast(date, hour, min) && test.getTestType() == AppConstants.TEST_TYPE.Online.getValue()) {
            showMessage(getString(R.string.online_test_time_should_after_current_time));
            // Reopens the picker so the user can choose again straight away, and the rejected hour
            // and minute are never stored.
            onSelectTimeClicked();
            return;
        }

        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, min);

        listener.setTime(time);
        updateTimeText();
    }

    /**
     * The count is turned into decimal text and must start with 1 to 9. For example, 12 becomes
     * "12" and matches. 0 becomes "0" and fails. -2 becomes "-2" and fails on the sign. So only
     * positive counts pass.
     */
    public static boolean isValidAttemptCount(long noa) {
        Pattern pattern = Pattern.compile("[1-9][0-9]*", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(String.valueOf(noa)).matches();
    }

    @OnCheckedChanged(R.id.cb_send_sms_test)
    public void onSendSmsCheck(CompoundButton cb_send_sms_test, boolean isChecked) {

        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("batchId", batch.getBatchId());
            properties.put("batchCode", batch.getBatchCode());
            properties.put("smsFor", "NOTIFY");
            properties.put("value", isChecked);
            ActionTracker.INSTANCE.trackSmsToggled(requireContext(), properties);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }

        // Only unchecking shows a message. Checking the box only sends the analytics event.
        if (!isChecked) {
            showMessage(getString(R.string.sms_will_not_be_sent));
        }
    }


    /**
     * Until setEndTime runs, the new day sits in endTime without reaching the listener or changing
     * the label.
     */
    private void setEndDate(int year, int month, int day) {
        if (endTime == null) {
            endTime = Calendar.getInstance();
        }
        endTime.set(Calendar.YEAR, year);
        endTime.set(Calendar.MONTH, month);
        endTime.set(Calendar.DATE, day);

        showEndTimePicker();
    }

    /**
     * endTime is non-null here because setEndDate runs first in the chain. The label uses
     * formatDateTime, unlike updateEndTimeText, which uses formatServerDateTime.
     */
    private void setEndTime(int hour, int minute) {
        endTime.set(Calendar.HOUR_OF_DAY, hour);
        endTime.set(Calendar.MINUTE, minute);

        listener.setEndTime(endTime);
        tv_select_end_time.setText(presenter.formatDateTime(endTime));
    }

    /**
     * This works the same way as setEndDate, ending with the result time picker.
     */
    private void setResultDate(int year, int month, int day) {
        if (resultTime == null) {
            resultTime = Calendar.getInstance();
        }

        resultTime.set(Calendar.YEAR, year);
        resultTime.set(Calendar.MONTH, month);
        resultTime.set(Calendar.DATE, day);

        showResultTimePicker();
    }

    /**
     * This sets the time on the resultTime object, pushes it to the listener and shows it in the
     * specific-date row.
     */
    private void setResultTime(int hour, int minute) {
        resultTime.set(Calendar.HOUR_OF_DAY, hour);
        resultTime.set(Calendar.MINUTE, minute);

        listener.setResultTime(resultTime);
        tv_specific_date.setText(presenter.formatDateTime(resultTime));
    }

    /**
     * This works the same way as setEndDate, ending with the start time picker.
     */
    private void setStartDate(int year, int month, int day) {
        if (startTime == null) {
            startTime = Calendar.getInstance();
        }

        startTime.set(Calendar.YEAR, year);
        startTime.set(Calendar.MONTH, month);
        startTime.set(Calendar.DATE, day);

        showStartTimePicker();
    }

    private void setStartTime(int hour, int minute) {
        startTime.set(Calendar.HOUR_OF_DAY, hour);
        startTime.set(Calendar.MINUTE, minute);

        listener.setStartTime(startTime);
        tv_select_start_time.setText(presenter.formatDateTime(startTime));
    }

    /**
     * The label is filled from the value as it arrived, before the shift. Adding 19,800,000 ms
     * moves it by 5.5 hours, so a 10:00 value becomes 15:30. The flag keeps repeated calls from
     * shifting the value again.
     */
    public final void updateStartTimeText() {
        tv_select_start_time.setText(presenter.formatServerDateTime(startTime));
        if (!isStartTimeAdjusted) {
            isStartTimeAdjusted = true;
            // 19800000 ms is an offset of +05:30
            startTime.setTimeInMillis(startTime.getTimeInMillis() + 19800000L);
        }
    }

    /**
     * This is the same one-time shift as for the start time, applied to endTime.
     */
    public final void updateEndTimeText() {
        tv_select_end_time.setText(presenter.formatServerDateTime(endTime));
        if (!isEndTimeAdjusted) {
            isEndTimeAdjusted = true;
            endTime.setTimeInMillis(endTime.getTimeInMillis() + 19800000L);
        }
    }

    /**
     * This is the same one-time shift, applied to resultTime. It runs only when initViews received
     * a result time.
     */
    public final void updateResultTimeText() {
        tv_specific_date.setText(presenter.formatServerDateTime(resultTime));
        if (!isResultTimeAdjusted) {
            isResultTimeAdjusted = true;
            resultTime.setTimeInMillis(resultTime.getTimeInMillis() + 19800000L);
        }
    }

    /**
     * In edit mode the first opening preselects the shifted hour but changes only the copy.
     * endTime itself is not shifted, and the flag is set. The picked hour and minute are then
     * written straight into endTime by setEndTime.
     */
    public final void showEndTimePicker() {
        TimePickerFragment datePickerDialogFragment = new TimePickerFragment();

        if (endTime != null) {
            Calendar calendar = Calendar.getInstance();
            if (isEdit) {
                if (!isEndTimeAdjusted) {
                    isEndTimeAdjusted = true;
                    calendar.setTimeInMillis(endTime.getTimeInMillis() + 19800000L);
                } else {
                    calendar.setTimeInMillis(endTime.getTimeInMillis());
                }
            } else {
                calendar.setTimeInMillis(endTime.getTimeInMillis());
            }

            datePickerDialogFragment.setSelectedTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        }

        datePickerDialogFragment.setListener((hour, minute) -> setEndTime(hour, minute));
        datePickerDialogFragment.show(getChildFragmentManager(), TimePickerFragment.TAG);
    }

    public final void showResultTimePicker() {
        TimePickerFragment datePickerDialogFragment = new TimePickerFragment();

        if (resultTime != null) {
            Calendar calendar = Calendar.getInstance();
            if (isEdit) {
                // The shift is shown only for a result time that came from the arguments and has
                // not been adjusted yet. A time picked on this screen is shown as it is.
                if (!hasResultTime || isResultTimeAdjusted) {
                    calendar.setTimeInMillis(resultTime.getTimeInMillis());
                } else {
                    isResultTimeAdjusted = true;
                    calendar.setTimeInMillis(resultTime.getTimeInMillis() + 19800000L);
                }
            } else {
                calendar.setTimeInMillis(resultTime.getTimeInMillis());
            }
            datePickerDialogFragment.setSelectedTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        }
        datePickerDialogFragment.setListener((hour, minute) -> setResultTime(hour, minute));
        datePickerDialogFragment.show(getChildFragmentManager(), TimePickerFragment.TAG);
    }

    /**
     * This mirrors showEndTimePicker for startTime and its flag.
     */
    public final void showStartTimePicker() {
        TimePickerFragment datePickerDialogFragment = new TimePickerFragment();

        if (startTime != null) {
            Calendar calendar = Calendar.getInstance();
            if (isEdit) {
                if (!isStartTimeAdjusted) {
                    isStartTimeAdjusted = true;
                    calendar.setTimeInMillis(startTime.getTimeInMillis() + 19800000L);
                } else {
                    calendar.setTimeInMillis(startTime.getTimeInMillis());
                }
            } else {
                calendar.setTimeInMillis(startTime.getTimeInMillis());
            }
            datePickerDialogFragment.setSelectedTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        }
        datePickerDialogFragment.setListener((hour, minute) -> setStartTime(hour, minute));
        datePickerDialogFragment.show(getChildFragmentManager(), TimePickerFragment.TAG);
    }

    /**
     * In edit mode any calendar that was never shifted gets the offset here and is sent again.
     * These shifts do not set the flags. New tests rely on the values the setters already pushed.
     * Both paths then send the attempt count and the SMS flags, and submit.
     */
    public final void saveTestTimings() {

        if (isEdit) {
            if (!isEndTimeAdjusted) {
                endTime.setTimeInMillis(endTime.getTimeInMillis() + 19800000L);
                listener.setEndTime(endTime);
            }

            if (!isStartTimeAdjusted) {
                startTime.setTimeInMillis(startTime.getTimeInMillis() + 19800000L);
                listener.setStartTime(startTime);
            }

            // resultCheck reflects the switch, because the switch listener writes it onto the test
            // model.
            if (test.getResultCheck() == AppConstants.STATUS.YES.getValue()) {
                listener.setResultCheck(AppConstants.STATUS.YES.getValue());

                if (resultTime != null) {
                    // resultTime is shifted only when it came from the arguments and no earlier
                    // path adjusted it. It is passed on even when null.
                    if (hasResultTime && !isResultTimeAdjusted) {
                        resultTime.setTimeInMillis(resultTime.getTimeInMillis() + 19800000L);
                    }
                }

                listener.setResultTime(resultTime);

            } else {
                listener.setResultCheck(AppConstants.STATUS.NO.getValue());
            }
        }

        listener.setAttemptCount(attemptsCount);
        listener.setSendSms(cb_send_sms_test.isChecked());
        test.setResultSMS(cb_remind_sms_test.isChecked() ? 1 : 0);
        listener.setRemindSms(cb_remind_sms_test.isChecked());

        listener.submitTest();
    }

    /**
     * These static accessors are what the anonymous listeners use, and each one just reads the
     * field.
     */
    public static BatchBaseModel getBatch(TestTimingsFragment fragment) {
        return fragment.batch;
    }

    public static Calendar getResultTimeCalendar(TestTimingsFragment fragment) {
        return fragment.resultTime;
    }


    /**
     * Implemented by the host activity. The set* calls receive the fragment's own Calendar
     * objects, so later in-place edits here also change what the host holds. submitTest is called
     * last, after every set* call for that save.
     */
    public interface TestTimingsListener {
        void setTime(Calendar time);

        void setDate(Calendar date);

        void setAttemptCount(long attemptCount);

        void setStartTime(Calendar time);

        void setEndTime(Calendar time);

        void setResultTime(Calendar resultTime);

        void setResultCheck(int resultCheck);

        void setSendSms(boolean isChecked);

        void setRemindSms(boolean isChecked);

        void submitTest();
    }
}

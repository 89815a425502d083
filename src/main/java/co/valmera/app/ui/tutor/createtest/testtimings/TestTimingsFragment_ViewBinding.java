/*
 * Connects TestTimingsFragment to the views in its layout through ButterKnife. The constructor
 * looks up each required view by id in source, stores it in the fragment's field and points
 * listeners at fragment methods. A missing id or a view of the wrong class fails at once, with a
 * message naming the field or method. Views that carry listeners are also held here, because
 * unbind needs them to detach those listeners after clearing the fragment's view fields.
 */
package co.valmera.app.ui.tutor.createtest.testtimings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import co.valmera.vs.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds TestTimingsFragment's fields, its six click handlers and its two checked-change handlers
 * from fragment_test_timings. unbind removes the listeners and may run only once.
 */
public class TestTimingsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  public TestTimingsFragment target;

  /**
   * Each view field here holds a view that has a listener, so unbind can remove it; these are not
   * fields of the fragment.
   */
  public View viewCbNoa;

  public View viewCbSendSmsTest;

  public View viewIvDone;

  public View viewLlSelectDate;

  public View viewLlSelectDateEnd;

  public View viewLlSelectDateStart;

  public View viewLlSelectResultDate;

  public View viewLlSelectTime;

  public TestTimingsFragment_ViewBinding(final TestTimingsFragment target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler, so the error for a missing
    // cb_send_sms_test mentions both.
    view = Utils.findRequiredView(source, R.id.cb_send_sms_test, "field 'cb_send_sms_test' and method 'onSendSmsCheck'");
    target.cb_send_sms_test = Utils.castView(view, R.id.cb_send_sms_test, "field 'cb_send_sms_test'", CheckBox.class);
    viewCbSendSmsTest = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Called on every change, including changes made from code with setChecked, and passes the
        // box and its new state.
        target.onSendSmsCheck(p0, p1);
      }
    });
    // Plain field bindings: these views get no listener and so are not kept here.
    target.cb_remind_sms_test = Utils.findRequiredViewAsType(source, R.id.cb_remind_sms_test, "field 'cb_remind_sms_test'", CheckBox.class);
    target.tv_select_date = Utils.findRequiredViewAsType(source, R.id.tv_select_date, "field 'tv_select_date'", TextView.class);
    target.tv_select_time = Utils.findRequiredViewAsType(source, R.id.tv_select_time, "field 'tv_select_time'", TextView.class);
    // ll_noa, ll_cms_time and ll_offline_proprofs_time are bound as plain View, so any view type
    // with those ids fits. ll_test_result_settings and ll_test_specific_time must be
    // LinearLayouts.
    target.ll_noa = Utils.findRequiredViewAsType(source, R.id.ll_noa, "field 'll_noa'", View.class);
    target.ll_cms_time = Utils.findRequiredViewAsType(source, R.id.ll_cms_time, "field 'll_cms_time'", View.class);
    target.ll_test_result_settings = Utils.findRequiredViewAsType(source, R.id.ll_test_result_settings, "field 'll_test_result_settings'", LinearLayout.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.tvNote, "field 'tvNote'", TextView.class);
    target.tv_select_end_time = Utils.findRequiredViewAsType(source, R.id.tv_select_end_time, "field 'tv_select_end_time'", TextView.class);
    target.tv_select_start_time = Utils.findRequiredViewAsType(source, R.id.tv_select_start_time, "field 'tv_select_start_time'", TextView.class);
    // The field name and the id differ here: swToShowTestResult is the view
    // switch_set_test_result.
    target.swToShowTestResult = Utils.findRequiredViewAsType(source, R.id.switch_set_test_result, "field 'swToShowTestResult'", SwitchCompat.class);
    target.ll_offline_proprofs_time = Utils.findRequiredViewAsType(source, R.id.ll_offline_proprofs_time, "field 'll_offline_proprofs_time'", View.class);
    target.et_no_of_attempts = Utils.findRequiredViewAsType(source, R.id.et_no_of_attempts, "field 'et_no_of_attempts'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cb_noa, "field 'cb_noa' and method 'onNoaCbClicked'");
    target.cb_noa = Utils.castView(view, R.id.cb_noa, "field 'cb_noa'", CheckBox.class);
    viewCbNoa = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // cb_noa's changes go to onNoaCbClicked, again also for changes made from code.
        target.onNoaCbClicked(p0, p1);
      }
    });
    // rb_deadline is the view radio_deadline, and rb_specific_date is radio_specific_date.
    target.rb_deadline = Utils.findRequiredViewAsType(source, R.id.radio_deadline, "field 'rb_deadline'", RadioButton.class);
    target.rb_specific_date = Utils.findRequiredViewAsType(source, R.id.radio_specific_date, "field 'rb_specific_date'", RadioButton.class);
    target.tvDeadline = Utils.findRequiredViewAsType(source, R.id.tv_deadline, "field 'tvDeadline'", TextView.class);
    // The names cross here: tvOnSpecificDate is the view tv_specific_date, while the field
    // tv_specific_date is the view tv_select_result_date.
    target.tvOnSpecificDate = Utils.findRequiredViewAsType(source, R.id.tv_specific_date, "field 'tvOnSpecificDate'", TextView.class);
    target.ll_test_specific_time = Utils.findRequiredViewAsType(source, R.id.ll_test_specific_time, "field 'll_test_specific_time'", LinearLayout.class);
    target.tv_specific_date = Utils.findRequiredViewAsType(source, R.id.tv_select_result_date, "field 'tv_specific_date'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_select_date, "method 'onSelectDateClicked'");
    viewLlSelectDate = view;
    // The click handlers take no argument, so doClick drops the clicked view. The debouncing
    // wrapper drops a click that arrives before the previous click's handling has let the main
    // thread run again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_time, "method 'onSelectTimeClicked'");
    viewLlSelectTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectTimeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_date_end, "method 'onSelectEndDateClicked'");
    viewLlSelectDateEnd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectEndDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_result_date, "method 'onSelectResultDate'");
    viewLlSelectResultDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectResultDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_date_start, "method 'onSelectStartDateClicked'");
    viewLlSelectDateStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectStartDateClicked();
      }
    });
    // iv_done forwards to the fragment's onDoneClicked, like the five other click views above.
    view = Utils.findRequiredView(source, R.id.iv_done, "method 'onDoneClicked'");
    viewIvDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TestTimingsFragment target = this.target;
    // A second unbind throws instead of working on views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are cleared first; after this the fragment must not touch its
    // bound views.
    target.cb_send_sms_test = null;
    target.cb_remind_sms_test = null;
    target.tv_select_date = null;
    target.tv_select_time = null;
    target.ll_noa = null;
    target.ll_cms_time = null;
    target.ll_test_result_settings = null;
    target.tvNote = null;
    target.tv_select_end_time = null;
    target.tv_select_start_time = null;
    target.swToShowTestResult = null;
    target.ll_offline_proprofs_time = null;
    target.et_no_of_attempts = null;
    target.cb_noa = null;
    target.rb_deadline = null;
    target.rb_specific_date = null;
    target.tvDeadline = null;
    target.tvOnSpecificDate = null;
    target.ll_test_specific_time = null;
    target.tv_specific_date = null;

    ((CompoundButton) viewCbNoa).setOnCheckedChangeListener(null);
    // Each kept view first loses its listener and then its reference here. With the fragment
    // fields cleared above, nothing in this binding still links the views to the fragment.
    viewCbNoa = null;
    ((CompoundButton) viewCbSendSmsTest).setOnCheckedChangeListener(null);
    viewCbSendSmsTest = null;
    viewLlSelectDate.setOnClickListener(null);
    viewLlSelectDate = null;
    viewLlSelectTime.setOnClickListener(null);
    viewLlSelectTime = null;
    viewLlSelectDateEnd.setOnClickListener(null);
    viewLlSelectDateEnd = null;
    viewLlSelectResultDate.setOnClickListener(null);
    viewLlSelectResultDate = null;
    viewLlSelectDateStart.setOnClickListener(null);
    viewLlSelectDateStart = null;
    viewIvDone.setOnClickListener(null);
    viewIvDone = null;
  }
}

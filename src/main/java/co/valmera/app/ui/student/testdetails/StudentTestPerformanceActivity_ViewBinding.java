/*
 * Looks up every view the test result screen uses by its resource id and stores it in the matching
 * field of StudentTestPerformanceActivity, then clears those fields again on unbind. The binding
 * is made once, in either constructor, and the activity reads the fields afterwards to fill in
 * names, marks, rank, points, attempt cards and section lists. Every lookup is a required one, so
 * a layout that lacks any of these ids fails at bind time rather than later with a null field.
 * unbind may run only once; a second call throws.
 */
package co.valmera.app.ui.student.testdetails;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.vs.R;

/**
 * Binds the result screen's views and sets no listeners, so clearing only nulls the fields.
 */
public class StudentTestPerformanceActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It is set in the constructor and set to null by unbind,
   * and that null is how a repeated unbind is detected.
   */
  public StudentTestPerformanceActivity target;

  /**
   * Binds against the window's decor view, so the whole screen is searched. The activity must
   * already have called setContentView, or no id is found and binding throws.
   */
  public StudentTestPerformanceActivity_ViewBinding(StudentTestPerformanceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root that every id is searched under. Passing a narrower view limits the search
   * to that subtree, and any id outside it then fails.
   */
  public StudentTestPerformanceActivity_ViewBinding(StudentTestPerformanceActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType finds the id under source and casts the view to the given class. If
    // the id is missing or the view has another type, it throws, and the quoted text names the
    // field in that error so the failing binding can be traced.
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.clShareWhatsapp = Utils.findRequiredViewAsType(source, R.id.cl_share_whatsapp, "field 'clShareWhatsapp'", ConstraintLayout.class);
    target.bgImage = Utils.findRequiredViewAsType(source, R.id.iv_bg_image, "field 'bgImage'", ImageView.class);
    target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.tv_title1, "field 'tvTitle1'", TextView.class);
    target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tv_title2, "field 'tvTitle2'", TextView.class);
    target.tvTitle3 = Utils.findRequiredViewAsType(source, R.id.tv_title3, "field 'tvTitle3'", TextView.class);
    target.tvTitle4 = Utils.findRequiredViewAsType(source, R.id.tv_title4, "field 'tvTitle4'", TextView.class);
    target.tvTitle5 = Utils.findRequiredViewAsType(source, R.id.tv_title5, "field 'tvTitle5'", TextView.class);
    target.tvTitle6 = Utils.findRequiredViewAsType(source, R.id.tv_title6, "field 'tvTitle6'", TextView.class);
    target.tvMaxMarks = Utils.findRequiredViewAsType(source, R.id.tvMaxMarks, "field 'tvMaxMarks'", TextView.class);
    target.tvOrgName = Utils.findRequiredViewAsType(source, R.id.tvOrgName, "field 'tvOrgName'", TextView.class);
    target.tvFooterSubtitle = Utils.findRequiredViewAsType(source, R.id.tvFooterSubtitle, "field 'tvFooterSubtitle'", TextView.class);
    target.btnReattemptTest = Utils.findRequiredViewAsType(source, R.id.btnReattemptTest, "field 'btnReattemptTest'", Button.class);
    target.llShareWhatsAppButton = Utils.findRequiredViewAsType(source, R.id.llShareWhatsAppButton, "field 'llShareWhatsAppButton'", LinearLayout.class);
    target.cvShareContent = Utils.findRequiredViewAsType(source, R.id.cvShareContent, "field 'cvShareContent'", CardView.class);
    target.ll_done_test = Utils.findRequiredViewAsType(source, R.id.ll_done_test, "field 'll_done_test'", LinearLayout.class);
    target.ll_ongoing_test = Utils.findRequiredViewAsType(source, R.id.ll_ongoing_test, "field 'll_ongoing_test'", LinearLayout.class);
    target.tv_label_result = Utils.findRequiredViewAsType(source, R.id.tv_label_result, "field 'tv_label_result'", TextView.class);
    target.ll_online_label = Utils.findRequiredViewAsType(source, R.id.ll_online_label, "field 'll_online_label'", LinearLayout.class);
    target.ll_offline_label = Utils.findRequiredViewAsType(source, R.id.ll_offline_label, "field 'll_offline_label'", LinearLayout.class);
    target.ll_practice_label = Utils.findRequiredViewAsType(source, R.id.ll_practice_label, "field 'll_practice_label'", LinearLayout.class);
    target.tv_assignee_name = Utils.findRequiredViewAsType(source, R.id.tv_assignee_name, "field 'tv_assignee_name'", TextView.class);
    target.tv_test_time = Utils.findRequiredViewAsType(source, R.id.tv_test_time, "field 'tv_test_time'", TextView.class);
    target.tv_test_date = Utils.findRequiredViewAsType(source, R.id.tv_test_date, "field 'tv_test_date'", TextView.class);
    target.tv_test_name = Utils.findRequiredViewAsType(source, R.id.tv_test_name, "field 'tv_test_name'", TextView.class);
    // The attempt cards are found with findRequiredView, which does no cast, so these fields are
    // typed no narrower than View. Only their presence is checked here, not their class.
    target.cv_first_attempt_done = Utils.findRequiredView(source, R.id.cv_first_attempt_done, "field 'cv_first_attempt_done'");
    target.cv_first_attempt_ongoing = Utils.findRequiredView(source, R.id.cv_first_attempt_ongoing, "field 'cv_first_attempt_ongoing'");
    target.cv_last_attempt_done = Utils.findRequiredView(source, R.id.cv_last_attempt_done, "field 'cv_last_attempt_done'");
    target.cv_last_attempt_ongoing = Utils.findRequiredView(source, R.id.cv_last_attempt_ongoing, "field 'cv_last_attempt_ongoing'");
    // There are four section lists, one for each mix of done or ongoing and first or last attempt.
    // This binding sets no adapter or layout manager on them.
    target.rv_sections_done_first_attempt = Utils.findRequiredViewAsType(source, R.id.rv_sections_done_first_attempt, "field 'rv_sections_done_first_attempt'", RecyclerView.class);
    target.rv_sections_done_last_attempt = Utils.findRequiredViewAsType(source, R.id.rv_sections_done_last_attempt, "field 'rv_sections_done_last_attempt'", RecyclerView.class);
    target.rv_sections_ongoing_first_attempt = Utils.findRequiredViewAsType(source, R.id.rv_sections_ongoing_first_attempt, "field 'rv_sections_ongoing_first_attempt'", RecyclerView.class);
    target.rv_sections_ongoing_last_attempt = Utils.findRequiredViewAsType(source, R.id.rv_sections_ongoing_last_attempt, "field 'rv_sections_ongoing_last_attempt'", RecyclerView.class);
    // The containers of those lists are again bound as plain View, without a type check.
    target.cv_sections_done_first_attempt = Utils.findRequiredView(source, R.id.cv_sections_done_first_attempt, "field 'cv_sections_done_first_attempt'");
    target.cv_sections_done_last_attempt = Utils.findRequiredView(source, R.id.cv_sections_done_last_attempt, "field 'cv_sections_done_last_attempt'");
    target.cv_sections_ongoing_first_attempt = Utils.findRequiredView(source, R.id.cv_sections_ongoing_first_attempt, "field 'cv_sections_ongoing_first_attempt'");
    target.cv_sections_ongoing_last_attempt = Utils.findRequiredView(source, R.id.cv_sections_ongoing_last_attempt, "field 'cv_sections_ongoing_last_attempt'");
    // Nothing in this binding attaches a click listener to button, button_container or any other
    // view, so any click handling has to be wired outside this class.
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
    target.button_container = Utils.findRequiredViewAsType(source, R.id.button_container, "field 'button_container'", RelativeLayout.class);
    target.rl_button_text = Utils.findRequiredViewAsType(source, R.id.rl_button_text, "field 'rl_button_text'", RelativeLayout.class);
    target.tvHow = Utils.findRequiredViewAsType(source, R.id.tv_how, "field 'tvHow'", TextView.class);
    target.tvButtonPointsText = Utils.findRequiredViewAsType(source, R.id.tv_button_points_text, "field 'tvButtonPointsText'", TextView.class);
    target.ivWinPoints = Utils.findRequiredViewAsType(source, R.id.iv_win_points, "field 'ivWinPoints'", ImageView.class);
    target.rlWinPoints = Utils.findRequiredViewAsType(source, R.id.rl_win_points, "field 'rlWinPoints'", RelativeLayout.class);
    target.rlBackgroundImage = Utils.findRequiredViewAsType(source, R.id.rl_background_image, "field 'rlBackgroundImage'", RelativeLayout.class);
    target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", ImageView.class);
    target.ivBottomPoints = Utils.findRequiredViewAsType(source, R.id.iv_bottom_points, "field 'ivBottomPoints'", ImageView.class);
    target.tvWinPoints = Utils.findRequiredViewAsType(source, R.id.tv_win_points, "field 'tvWinPoints'", TextView.class);
    target.tv_challenges = Utils.findRequiredViewAsType(source, R.id.tv_challenges, "field 'tv_challenges'", TextView.class);
    target.ll_challenges_card = Utils.findRequiredViewAsType(source, R.id.ll_challenges_card, "field 'll_challenges_card'", CardView.class);
    target.tvScoreboard = Utils.findRequiredViewAsType(source, R.id.tvScoreboard, "field 'tvScoreboard'", TextView.class);
    target.tv_label_first_done = Utils.findRequiredViewAsType(source, R.id.tv_label_first_done, "field 'tv_label_first_done'", TextView.class);
    target.tv_label_first_ongoing = Utils.findRequiredViewAsType(source, R.id.tv_label_first_ongoing, "field 'tv_label_first_ongoing'", TextView.class);
    target.tv_label_last_done = Utils.findRequiredViewAsType(source, R.id.tv_label_last_done, "field 'tv_label_last_done'", TextView.class);
    target.tv_label_last_ongoing = Utils.findRequiredViewAsType(source, R.id.tv_label_last_ongoing, "field 'tv_label_last_ongoing'", TextView.class);
    target.ivRank = Utils.findRequiredViewAsType(source, R.id.iv_rank, "field 'ivRank'", ImageView.class);
    target.tvRank = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'tvRank'", TextView.class);
    target.textRank = Utils.findRequiredViewAsType(source, R.id.text_rank, "field 'textRank'", TextView.class);
    target.ivPoints = Utils.findRequiredViewAsType(source, R.id.iv_points, "field 'ivPoints'", ImageView.class);
    target.tvPoints = Utils.findRequiredViewAsType(source, R.id.tv_points, "field 'tvPoints'", TextView.class);
    target.textPoints = Utils.findRequiredViewAsType(source, R.id.text_points, "field 'textPoints'", TextView.class);
    target.llRank = Utils.findRequiredViewAsType(source, R.id.ll_rank, "field 'llRank'", LinearLayout.class);
    target.llPoints = Utils.findRequiredViewAsType(source, R.id.ll_points, "field 'llPoints'", LinearLayout.class);
    target.tvMissingOut = Utils.findRequiredViewAsType(source, R.id.tvMissingOut, "field 'tvMissingOut'", TextView.class);
    // No lookup depends on another. Fields can therefore be added or reordered freely, as long as
    // their ids exist in the layout that source holds.
    target.llAttemptsLeft = Utils.findRequiredViewAsType(source, R.id.llAttemptsLeft, "field 'llAttemptsLeft'", LinearLayout.class);
    target.tvReattemptsLeft = Utils.findRequiredViewAsType(source, R.id.tvReattemptsLeft, "field 'tvReattemptsLeft'", TextView.class);
  }

  /**
   * Releases the activity's hold on its views, so the destroyed window's view tree is not kept
   * reachable through these fields.
   */
  @Override
  public void unbind() {
    StudentTestPerformanceActivity target = this.target;
    // A second unbind finds target already null and throws, which makes a double release visible
    // instead of silent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The instance field is cleared first and only the local copy is used below, so this binding
    // keeps no reference to the activity after the call.
    this.target = null;

    // Every field bound in the constructor is reset here. A field added there must be added here
    // too, or the activity keeps that view after unbind. No listeners were set, so there is
    // nothing else to detach.
    target.ivLogo = null;
    target.clShareWhatsapp = null;
    target.bgImage = null;
    target.tvTitle1 = null;
    target.tvTitle2 = null;
    target.tvTitle3 = null;
    target.tvTitle4 = null;
    target.tvTitle5 = null;
    target.tvTitle6 = null;
    target.tvMaxMarks = null;
    target.tvOrgName = null;
    target.tvFooterSubtitle = null;
    target.btnReattemptTest = null;
    target.llShareWhatsAppButton = null;
    target.cvShareContent = null;
    target.ll_done_test = null;
    target.ll_ongoing_test = null;
    target.tv_label_result = null;
    target.ll_online_label = null;
    target.ll_offline_label = null;
    target.ll_practice_label = null;
    target.tv_assignee_name = null;
    target.tv_test_time = null;
    target.tv_test_date = null;
    target.tv_test_name = null;
    target.cv_first_attempt_done = null;
    target.cv_first_attempt_ongoing = null;
    target.cv_last_attempt_done = null;
    target.cv_last_attempt_ongoing = null;
    target.rv_sections_done_first_attempt = null;
    target.rv_sections_done_last_attempt = null;
    target.rv_sections_ongoing_first_attempt = null;
    target.rv_sections_ongoing_last_attempt = null;
    target.cv_sections_done_first_attempt = null;
    target.cv_sections_done_last_attempt = null;
    target.cv_sections_ongoing_first_attempt = null;
    target.cv_sections_ongoing_last_attempt = null;
    target.button = null;
    target.button_container = null;
    target.rl_button_text = null;
    target.tvHow = null;
    target.tvButtonPointsText = null;
    target.ivWinPoints = null;
    target.rlWinPoints = null;
    target.rlBackgroundImage = null;
    target.ivNext = null;
    target.ivBottomPoints = null;
    target.tvWinPoints = null;
    target.tv_challenges = null;
    target.ll_challenges_card = null;
    target.tvScoreboard = null;
    target.tv_label_first_done = null;
    target.tv_label_first_ongoing = null;
    target.tv_label_last_done = null;
    target.tv_label_last_ongoing = null;
    target.ivRank = null;
    target.tvRank = null;
    target.textRank = null;
    target.ivPoints = null;
    target.tvPoints = null;
    target.textPoints = null;
    target.llRank = null;
    target.llPoints = null;
    target.tvMissingOut = null;
    target.llAttemptsLeft = null;
    target.tvReattemptsLeft = null;
  }
}

/*
 * Shows one student's results for a single batch test and offers follow-up actions. onCreate reads
 * the test and batch models from the intent and leaves at once if either is missing. Otherwise it
 * injects dependencies, binds views, fills the header from the test model and asks the presenter
 * for stats; the view callback showStats then draws either the ongoing or the done layout, the
 * challenge cards and a shareable score card. The click handlers lead to solution web views, the
 * leaderboard, a reattempt through the presenter and openTestLink, or a peer-challenge screen
 * whose return triggers a fresh stats fetch. testModel, batchModel and isOngoing are set once in
 * onCreate and read by nearly every later method.
 */
package co.valmera.app.ui.student.testdetails;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.appSharability.data.TemplateData;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.analytics.events.EventTracker;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.common.utils.ViewUtils;
import common.app.core.ui.student.tests.SectionsAdapter;
import common.app.core.ui.student.tests.performance.StudentTestPerformancePresenter;
import common.app.core.ui.student.tests.performance.StudentTestPerformanceView;
import common.app.core.utils.CommonUtils;
import co.valmera.app.utils.CrashLogger;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DeeplinkNavigator;
import co.valmera.app.utils.ImageUtils;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Acts as the view the presenter drives, and as the section listener handed to every
 * SectionsAdapter it creates, so section callbacks come back into this activity.
 */
public class StudentTestPerformanceActivity extends BaseActivity implements StudentTestPerformanceView, SectionsAdapter.SectionListener {

    /**
     * Injected in injectDependencies and attached there, so any code that touches the presenter
     * must run after onCreate has called injectDependencies.
     */
    @Inject
    public StudentTestPerformancePresenter<StudentTestPerformanceView> presenter;

    /**
     * Used here only to supply the user hash that replaces the "{hash}" placeholder in the
     * challenge-friends deeplink.
     */
    @Inject
    public DataManager userSession;

    /**
     * Parcelable from the "param_test" extra, non-null once onCreate passes its checks; the
     * header, the stats branches, the reattempt logic and analytics all read it, and showStats may
     * overwrite its attempt count.
     */
    public TestBaseModel testModel;

    /**
     * Comes from the EXTRA_IS_ONGOING boolean extra, false when absent; it is only one of several
     * conditions in showStats that choose the ongoing layout.
     */
    public boolean isOngoing = false;
    /**
     * These attempt-card views are not bound by ButterKnife: the first and last cards reuse the
     * same child ids, so bindAttemptViews finds each one inside its own card rather than through
     * the activity.
     */
    public TextView firstObtainedMarks, firstMaxMarks, firstHighestObtainedMarks, firstHighestMaxMarks,
            firstTimeTaken, firstAvgTimeTaken, firstObtainedGrade, firstAvgGrade, lastMaxMarks,
            lastTimeTaken, lastObtainedGrade, lastAvgGrade, rankLabel, lastProjectedRank,
            lastObtainedMarks,
    firstObtainedRank, lastObtainedRank;
    public Button firstViewSolutionButton, lastViewSolutionButton;
    public RelativeLayout testTimeLayout;
    public LinearLayout firstDoneRankLayout, lastDoneRankLayout;
    /**
     * Intent key for the ongoing flag; a launcher must use this exact key or the flag reads as
     * false.
     */
    public static String EXTRA_IS_ONGOING = "PARAM_IS_ONGOING";
    /**
     * Counterparts of the done-card views, resolved from the two ongoing cards, which carry marks,
     * time, grade and a solution button only.
     */
    public TextView firstOngoingObtainedMarks, firstOngoingMaxMarks, firstOngoingTimeTaken, firstOngoingObtainedGrade, lastOngoingObtainedMarks, lastOngoingMaxMarks,
            lastOngoingTimeTaken, lastOngoingObtainedGrade;
    public Button firstOngoingSolutionButton, lastOngoingSolutionButton;

    @BindView(R.id.iv_logo)
    public ImageView ivLogo;

    /**
     * Container for the share section; showStats shows it only when the stats carry shareability
     * data.
     */
    @BindView(R.id.cl_share_whatsapp)
    public ConstraintLayout clShareWhatsapp;

    @BindView(R.id.iv_bg_image)
    public ImageView bgImage;

    @BindView(R.id.tv_title1)
    public TextView tvTitle1;

    @BindView(R.id.tv_title2)
    public TextView tvTitle2;

    @BindView(R.id.tv_title3)
    public TextView tvTitle3;

    @BindView(R.id.tv_title4)
    public TextView tvTitle4;

    @BindView(R.id.tv_title5)
    public TextView tvTitle5;

    @BindView(R.id.tv_title6)
    public TextView tvTitle6;

    @BindView(R.id.tvMaxMarks)
    public TextView tvMaxMarks;

    @BindView(R.id.tvOrgName)
    public TextView tvOrgName;

    @BindView(R.id.tvFooterSubtitle)
    public TextView tvFooterSubtitle;

    @BindView(R.id.btnReattemptTest)
    public Button btnReattemptTest;

    @BindView(R.id.llShareWhatsAppButton)
    public LinearLayout llShareWhatsAppButton;

    /**
     * The card that shareScoreCard renders to a bitmap, so everything showStats writes into the
     * template views ends up in the shared image.
     */
    @BindView(R.id.cvShareContent)
    public CardView cvShareContent;

    /**
     * Root of the done layout; showStats makes exactly one of this and the ongoing root visible on
     * each call.
     */
    @BindView(R.id.ll_done_test)
    public LinearLayout ll_done_test;

    @BindView(R.id.ll_ongoing_test)
    public LinearLayout ll_ongoing_test;

    @BindView(R.id.tv_label_result)
    public TextView tv_label_result;

    @BindView(R.id.ll_online_label)
    public LinearLayout ll_online_label;

    @BindView(R.id.ll_offline_label)
    public LinearLayout ll_offline_label;

    @BindView(R.id.ll_practice_label)
    public LinearLayout ll_practice_label;

    @BindView(R.id.tv_assignee_name)
    public TextView tv_assignee_name;

    @BindView(R.id.tv_test_time)
    public TextView tv_test_time;

    @BindView(R.id.tv_test_date)
    public TextView tv_test_date;

    @BindView(R.id.tv_test_name)
    public TextView tv_test_name;

    /**
     * Card root searched by bindAttemptViews for the first-attempt done views, including
     * testTimeLayout.
     */
    @BindView(R.id.cv_first_attempt_done)
    public View cv_first_attempt_done;

    @BindView(R.id.cv_first_attempt_ongoing)
    public View cv_first_attempt_ongoing;

    @BindView(R.id.cv_last_attempt_done)
    public View cv_last_attempt_done;

    @BindView(R.id.cv_last_attempt_ongoing)
    public View cv_last_attempt_ongoing;

    /**
     * Each of the four section lists gets a new SectionsAdapter on every showStats call that has
     * sections for it.
     */
    @BindView(R.id.rv_sections_done_first_attempt)
    public RecyclerView rv_sections_done_first_attempt;

    @BindView(R.id.rv_sections_done_last_attempt)
    public RecyclerView rv_sections_done_last_attempt;

    @BindView(R.id.rv_sections_ongoing_first_attempt)
    public RecyclerView rv_sections_ongoing_first_attempt;

    @BindView(R.id.rv_sections_ongoing_last_attempt)
    public RecyclerView rv_sections_ongoing_last_attempt;

    @BindView(R.id.cv_sections_done_first_attempt)
    public View cv_sections_done_first_attempt;

    @BindView(R.id.cv_sections_done_last_attempt)
    public View cv_sections_done_last_attempt;

    @BindView(R.id.cv_sections_ongoing_first_attempt)
    public View cv_sections_ongoing_first_attempt;

    @BindView(R.id.cv_sections_ongoing_last_attempt)
    public View cv_sections_ongoing_last_attempt;

    /**
     * Challenge-friends button; bindChallengeCards shows it only when a challenge-friend CTA is
     * present.
     */
    @BindView(R.id.button)
    public Button button;

    @BindView(R.id.button_container)
    public RelativeLayout button_container;

    @BindView(R.id.rl_button_text)
    public RelativeLayout rl_button_text;

    @BindView(R.id.tv_how)
    public TextView tvHow;

    @BindView(R.id.tv_button_points_text)
    public TextView tvButtonPointsText;

    @BindView(R.id.iv_win_points)
    public ImageView ivWinPoints;

    @BindView(R.id.rl_win_points)
    public RelativeLayout rlWinPoints;

    @BindView(R.id.rl_background_image)
    public RelativeLayout rlBackgroundImage;

    @BindView(R.id.iv_next)
    public ImageView ivNext;

    @BindView(R.id.iv_bottom_points)
    public ImageView ivBottomPoints;

    @BindView(R.id.tv_win_points)
    public TextView tvWinPoints;

    @BindView(R.id.tv_challenges)
    public TextView tv_challenges;

    @BindView(R.id.ll_challenges_card)
    public CardView ll_challenges_card;

    @BindView(R.id.tvScoreboard)
    public TextView tvScoreboard;

    @BindView(R.id.tv_label_first_done)
    public TextView tv_label_first_done;

    @BindView(R.id.tv_label_first_ongoing)
    public TextView tv_label_first_ongoing;

    @BindView(R.id.tv_label_last_done)
    public TextView tv_label_last_done;

    @BindView(R.id.tv_label_last_ongoing)
    public TextView tv_label_last_ongoing;

    @BindView(R.id.iv_rank)
    public ImageView ivRank;

    @BindView(R.id.tv_rank)
    public TextView tvRank;

    @BindView(R.id.text_rank)
    public TextView textRank;

    @BindView(R.id.iv_points)
    public ImageView ivPoints;

    @BindView(R.id.tv_points)
    public TextView tvPoints;

    @BindView(R.id.text_points)
    public TextView textPoints;

    @BindView(R.id.ll_rank)
    public LinearLayout llRank;

    @BindView(R.id.ll_points)
    public LinearLayout llPoints;

    @BindView(R.id.tvMissingOut)
    public TextView tvMissingOut;

    /**
     * Row that tells how many reattempts remain; only the ongoing branch can show it.
     */
    @BindView(R.id.llAttemptsLeft)
    public LinearLayout llAttemptsLeft;

    @BindView(R.id.tvReattemptsLeft)
    public TextView tvReattemptsLeft;

    /**
     * Parcelable from "param_batch_details"; its batch code goes into the stats fetch and its
     * fields into analytics events.
     */
    public BatchBaseModel batchModel;

    /**
     * Order matters here: the component injection fills presenter and userSession first, then
     * ButterKnife binds the annotated fields against the content view that onCreate has already
     * set, and only then is the presenter attached to this view.
     */
    public final void injectDependencies() {
        getActivityComponent().inject(this);

        setUnbinder(ButterKnife.bind(this));

        presenter.onAttach(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before injectDependencies, because ButterKnife.bind looks the
        // annotated views up in it.
        setContentView(R.layout.activity_student_test_performance);
        // Both parcelables are required: when either is missing the activity shows an error
        // message and finishes, and the return skips injection and the stats fetch entirely.
        if (getIntent() == null || getIntent().getParcelableExtra("param_test") == null) {
            showMessageRes(R.string.error_showing_stats_exclamation_try_again);
            finish();
            return;
        }
        if (getIntent().getParcelableExtra("param_batch_details") == null) {
            showMessageRes(R.string.error_showing_stats_exclamation_try_again);
            finish();
            return;
        }
        // Reads the extras again, now that both are known to be present; isOngoing falls back to
        // false when its extra is absent.
        testModel = getIntent().getParcelableExtra("param_test");
        batchModel = getIntent().getParcelableExtra("param_batch_details");
        isOngoing = getIntent().getBooleanExtra(EXTRA_IS_ONGOING, false);

        injectDependencies();
        initScreen();

    }

    /**
     * bindAttemptViews has to come before bindTestInfo, which sets the visibility of
     * testTimeLayout, a view found inside the first done card; the stats fetch runs last, once
     * every view is ready.
     */
    public final void initScreen() {
        bindAttemptViews();
        setupToolbar();
        bindTestInfo();

        // The same call is repeated from onActivityResult; showStats, the view callback, renders a
        // StudentTestStatsv2 result.
        presenter.fetchTestStats(testModel.getBatchTestId(), batchModel.getBatchCode());
    }


    /**
     * Makes the toolbar the support action bar with the up arrow enabled; a tap on it arrives as
     * android.R.id.home in onOptionsItemSelected, which finishes the activity.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.test_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The time row is hidden for offline tests, and each of the three type labels is shown only
     * for its own test type. The date view is always hidden.
     */
    public final void bindTestInfo() {
        if (testModel.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()) {
            testTimeLayout.setVisibility(View.GONE);
        } else {
            testTimeLayout.setVisibility(View.VISIBLE);
        }
        tv_test_name.setText(testModel.getTestName());
        tv_assignee_name.setText(getString(R.string.by_person, testModel.getTutorName()));
        tv_test_date.setVisibility(View.GONE);
        ll_online_label.setVisibility(ViewUtils.toVisibility(testModel.getTestType() == AppConstants.TEST_TYPE.Online.getValue()));
        ll_offline_label.setVisibility(ViewUtils.toVisibility(testModel.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()));
        ll_practice_label.setVisibility(ViewUtils.toVisibility(testModel.getTestType() == AppConstants.TEST_TYPE.Practice.getValue()));

        // Online and practice tests of the CLP_CMS kind show a start-to-end range with dates,
        // other online or practice tests show only the end time, and every other type shows the
        // start time.
        if (testModel.getTestType() == AppConstants.TEST_TYPE.Online.getValue() || testModel.getTestType() == AppConstants.TEST_TYPE.Practice.getValue()) {
            if (testModel.getOnlineTestType() == AppConstants.ONLINE_TEST_TYPE.CLP_CMS.getValue()) {
                tv_test_time.setText(getString(R.string.label_xs_to_xs, presenter.formatDateTime(testModel.getStartTime()), presenter.formatDateTime(testModel.getEndTime())));
            } else {
                tv_test_time.setText(getString(R.string.label_ends_at_xs, presenter.formatTime(testModel.getEndTime())));
            }
        } else {
            tv_test_time.setText(getString(R.string.label_starts_at_xs, presenter.formatTime(testModel.getStartTime())));
        }
    }


    /**
     * Lint is suppressed because the same ids are looked up in several parent cards, which is on
     * purpose since each card inflates the same child layout.
     */
    @SuppressLint("CutPasteId")
    public final void bindAttemptViews() {
        //Test done views
        firstMaxMarks = cv_first_attempt_done.findViewById(R.id.tv_max_marks);
        firstHighestObtainedMarks = cv_first_attempt_done.findViewById(R.id.tv_highest_obtained_marks);
        firstHighestMaxMarks = cv_first_attempt_done.findViewById(R.id.tv_highest_max_marks);
        firstTimeTaken = cv_first_attempt_done.findViewById(R.id.tv_time_taken);
        firstAvgTimeTaken = cv_first_attempt_done.findViewById(R.id.tv_avg_time_taken);
        firstObtainedGrade = cv_first_attempt_done.findViewById(R.id.tv_obtained_grade);
        firstAvgGrade = cv_first_attempt_done.findViewById(R.id.tv_avg_grade);
        firstViewSolutionButton = cv_first_attempt_done.findViewById(R.id.btn_view_sol);
        firstObtainedMarks = cv_first_attempt_done.findViewById(R.id.tv_obtained_marks);
        // testTimeLayout lives only in the first done card, so bindTestInfo's offline hiding
        // affects only that card.
        testTimeLayout = cv_first_attempt_done.findViewById(R.id.rl_student_test_time);
        firstDoneRankLayout = cv_first_attempt_done.findViewById(R.id.ll_done_rank);
        firstObtainedRank = cv_first_attempt_done.findViewById(R.id.tv_obtained_rank);

        // The last done card binds no highest-marks or average-time views; it alone provides the
        // projected-rank text and the rank label used in showStats.
        lastMaxMarks = cv_last_attempt_done.findViewById(R.id.tv_max_marks);
        lastTimeTaken = cv_last_attempt_done.findViewById(R.id.tv_time_taken);
        lastObtainedGrade = cv_last_attempt_done.findViewById(R.id.tv_obtained_grade);
        lastAvgGrade = cv_last_attempt_done.findViewById(R.id.tv_avg_grade);
        lastViewSolutionButton = cv_last_attempt_done.findViewById(R.id.btn_view_sol);
        lastObtainedMarks = cv_last_attempt_done.findViewById(R.id.tv_obtained_marks);
        lastProjectedRank = cv_last_attempt_done.findViewById(R.id.tv_obtained_rank_projected);
        rankLabel = cv_last_attempt_done.findViewById(R.id.tv_rank_label);
        lastDoneRankLayout = cv_last_attempt_done.findViewById(R.id.ll_done_rank);
        lastObtainedRank = cv_last_attempt_done.findViewById(R.id.tv_obtained_rank);

        //Test ongoing views
        firstOngoingObtainedMarks = cv_first_attempt_ongoing.findViewById(R.id.tv_obtained_marks_ongoing);
        firstOngoingMaxMarks = cv_first_attempt_ongoing.findViewById(R.id.tv_max_marks_ongoing);
        firstOngoingTimeTaken = cv_first_attempt_ongoing.findViewById(R.id.tv_time_taken_ongoing);
        firstOngoingObtainedGrade = cv_first_attempt_ongoing.findViewById(R.id.tv_obtained_grade_ongoing);
        firstOngoingSolutionButton = cv_first_attempt_ongoing.findViewById(R.id.btn_view_sol_ongoing);

        // The last ongoing card mirrors the first ongoing card id for id.
        lastOngoingObtainedMarks = cv_last_attempt_ongoing.findViewById(R.id.tv_obtained_marks_ongoing);
        lastOngoingMaxMarks = cv_last_attempt_ongoing.findViewById(R.id.tv_max_marks_ongoing);
        lastOngoingTimeTaken = cv_last_attempt_ongoing.findViewById(R.id.tv_time_taken_ongoing);
        lastOngoingObtainedGrade = cv_last_attempt_ongoing.findViewById(R.id.tv_obtained_grade_ongoing);
        lastOngoingSolutionButton = cv_last_attempt_ongoing.findViewById(R.id.btn_view_sol_ongoing);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1231 is the request code the challenge-friends button uses, so coming back from the
        // peer-challenge screen refetches the stats whatever the result code; any other request
        // code is ignored.
        if (requestCode == 1231) {
            presenter.fetchTestStats(testModel.getBatchTestId(), batchModel.getBatchCode());
        }
    }

    /**
     * Each call rewrites the challenge cards, the result label, the visibility of both layout
     * branches and the share card, so a refetch after request 1231 redraws the whole screen from
     * the new stats.
     */
    @Override
    public void showStats(final StudentTestStatsv2 statsv2) {
        // The challenge cards are filled from the stats before any attempt data and do not depend
        // on which branch follows.
        bindChallengeCards(statsv2.getChallengesCard(), statsv2.getCanWinCard(), statsv2.getChallengeFriendCTA());

        // Either attempt may be null; a null attempt hides its card and its sections card, and a
        // null last attempt also hides the first and last headers.
        final StudentTestStats attemptOneStats = statsv2.getFirstAttempt();
        final StudentTestStats attemptTwoStats = statsv2.getLastAttempt();

        // DateUtils2.isNotEmpty serves as the string check here; an empty label hides the result
        // view.
        if (DateUtils2.isNotEmpty(statsv2.getResultLabel())) {
            tv_label_result.setText(statsv2.getResultLabel());
            tv_label_result.setVisibility(View.VISIBLE);
        } else {
            tv_label_result.setVisibility(View.GONE);
        }

        // The ongoing layout needs all of these: the intent flag, a non-null test, an attempted
        // status of YES and an online or practice type. Anything else falls through to the done
        // layout, so an offline test opened with the flag still shows as done.
        if (isOngoing && testModel != null && testModel.getIsAttempted() == AppConstants.STATUS.YES.getValue() && (testModel.getTestType() == AppConstants.TEST_TYPE.Online.getValue() || testModel.getTestType() == AppConstants.TEST_TYPE.Practice.getValue())) {
            ll_ongoing_test.setVisibility(View.VISIBLE);
            ll_done_test.setVisibility(View.GONE);

            // Done-only headers are hidden here; the ongoing headers appear only further down,
            // when a last attempt exists.
            tv_label_first_done.setVisibility(View.GONE);
            tv_label_last_done.setVisibility(View.GONE);

            if (attemptOneStats != null) {
                cv_first_attempt_ongoing.setVisibility(View.VISIBLE);
                // A null score means the student was absent: the absent text replaces the marks,
                // the max marks view is hidden and the grade shows "-", while time and solution
                // are still handled below.
                if (attemptOneStats.getScoredMarks() == null) {
                    firstOngoingObtainedMarks.setText(R.string.absent);
                    firstOngoingMaxMarks.setVisibility(View.GONE);
                    firstOngoingObtainedGrade.setText("-");
                } else {
                    // Two decimals with Locale.US keep the decimal point a dot on every device;
                    // for example a score of 37.5 out of 50 shows "37.50" and " /50.00".
                    firstOngoingObtainedMarks.setText(String.format(Locale.US, "%.2f", attemptOneStats.getScoredMarks()));
                    if (attemptOneStats.getMaxMarks() != null) {
                        firstOngoingMaxMarks.setText(String.format(Locale.US, " /%.2f", attemptOneStats.getMaxMarks()));
                    } else {
                        firstOngoingMaxMarks.setText(" / -");
                    }
                    // Grades are shown upper-cased, and a null or empty grade shows "-".
                    if (DateUtils2.isNotEmpty(attemptOneStats.getStudentObtainedGrade())) {
                        firstOngoingObtainedGrade.setText(attemptOneStats.getStudentObtainedGrade().toUpperCase());
                    } else {
                        firstOngoingObtainedGrade.setText("-");
                    }
                }
                // The student's time is formatted by DateUtils2.formatDuration with this context;
                // a missing value shows "-".
                if (DateUtils2.isNotEmpty(attemptOneStats.getStudentTimeTaken()))
                    firstOngoingTimeTaken.setText(String.valueOf(DateUtils2.formatDuration(attemptOneStats.getStudentTimeTaken(), this)));
                else
                    firstOngoingTimeTaken.setText("-");
                // The button is shown only for a non-empty solution URL; the listener below is set
                // either way but can only fire while the button is visible.
                if (TextUtils.isEmpty(attemptOneStats.getSolutionUrl())) {
                    firstOngoingSolutionButton.setVisibility(View.GONE);
                } else {
                    firstOngoingSolutionButton.setVisibility(View.VISIBLE);

                }
                firstOngoingSolutionButton.setOnClickListener(v -> openOngoingFirstSolution(attemptOneStats, v));
                // The sections card needs a non-null, non-empty list; a new adapter with this
                // activity as listener replaces any earlier one.
                if (attemptOneStats.getSectionsList() != null && attemptOneStats.getSectionsList().size() > 0) {
                    cv_sections_ongoing_first_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter sectionsClpAdapter = new SectionsAdapter(this, attemptOneStats.getSectionsList(), false, true, this);
                    rv_sections_ongoing_first_attempt.setAdapter(sectionsClpAdapter);
                } else {
                    cv_sections_ongoing_first_attempt.setVisibility(View.GONE);
                }
            } else {
                cv_first_attempt_ongoing.setVisibility(View.GONE);
                cv_sections_ongoing_first_attempt.setVisibility(View.GONE);
            }

            // Having a last attempt is what turns on both ongoing headers, so a student with one
            // attempt sees a single card without first and last headings.
            if (attemptTwoStats != null) {
                tv_label_first_ongoing.setVisibility(View.VISIBLE);
                tv_label_last_ongoing.setVisibility(View.VISIBLE);
                cv_last_attempt_ongoing.setVisibility(View.VISIBLE);

                // Same absent, marks and grade rules as the first ongoing card.
                if (attemptTwoStats.getScoredMarks() == null) {
                    lastOngoingObtainedMarks.setText(R.string.absent);
                    lastOngoingMaxMarks.setVisibility(View.GONE);

                    lastOngoingObtainedGrade.setText("-");
                } else {
                    lastOngoingObtainedMarks.setText(String.format(Locale.US, "%.2f", attemptTwoStats.getScoredMarks()));
                    if (attemptTwoStats.getMaxMarks() != null) {
                        lastOngoingMaxMarks.setText(String.format(Locale.US, " /%.2f", attemptTwoStats.getMaxMarks()));
                    } else {
                        lastOngoingMaxMarks.setText(" / -");
                    }
                    if (DateUtils2.isNotEmpty(attemptTwoStats.getStudentObtainedGrade())) {
                        lastOngoingObtainedGrade.setText(attemptTwoStats.getStudentObtainedGrade().toUpperCase());
                    } else {
                        lastOngoingObtainedGrade.setText("-");
                    }
                }

                if (DateUtils2.isNotEmpty(attemptTwoStats.getStudentTimeTaken()))
                    lastOngoingTimeTaken.setText(String.valueOf(DateUtils2.formatDuration(attemptTwoStats.getStudentTimeTaken(), this)));
                else
                    lastOngoingTimeTaken.setText("-");

                if (TextUtils.isEmpty(attemptTwoStats.getSolutionUrl())) {
                    lastOngoingSolutionButton.setVisibility(View.GONE);
                } else {
                    lastOngoingSolutionButton.setVisibility(View.VISIBLE);
                }

                lastOngoingSolutionButton.setOnClickListener(v -> openOngoingLastSolution(attemptTwoStats, v));
                if (attemptTwoStats.getSectionsList() != null && attemptTwoStats.getSectionsList().size() > 0) {
                    cv_sections_ongoing_last_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter sectionsClpAdapter = new SectionsAdapter(this, attemptTwoStats.getSectionsList(), false, true, this);
                    rv_sections_ongoing_last_attempt.setAdapter(sectionsClpAdapter);
                } else {
                    cv_sections_ongoing_last_attempt.setVisibility(View.GONE);
                }
            } else {
                cv_last_attempt_ongoing.setVisibility(View.GONE);
                cv_sections_ongoing_last_attempt.setVisibility(View.GONE);
                tv_label_first_ongoing.setVisibility(View.GONE);
                tv_label_last_ongoing.setVisibility(View.GONE);
            }

            // The button starts INVISIBLE and the attempt count then decides. When the presenter
            // reports reattempts disabled, the count is forced to 0 on testModel itself, so the
            // analytics event later reports 0 attempts left as well.
            btnReattemptTest.setVisibility(View.INVISIBLE);
            if (presenter.isReattemptDisabled()) {
                testModel.setNumberOfAttempts(0L);
            }
            // -1 stands for unlimited attempts and 0 for none; any other value is shown as the
            // remaining count, so with 2 the message is built from
            // R.string.label_msg_you_have_x_attempt_before_deadline with 2 and the button appears.
            if (testModel.getNumberOfAttempts() == -1) {
                //Unlimited Attempts
                llAttemptsLeft.setVisibility(View.GONE);
                btnReattemptTest.setVisibility(View.VISIBLE);
                btnReattemptTest.setText(R.string.label_reattempt_test);
            } else if (testModel.getNumberOfAttempts() == 0) {
                //Student cannot retake the test
                btnReattemptTest.setVisibility(View.GONE);
                llAttemptsLeft.setVisibility(View.GONE);
            } else {
                //student can retake
                llAttemptsLeft.setVisibility(View.VISIBLE);
                tvReattemptsLeft.setVisibility(View.VISIBLE);
                tvReattemptsLeft.setText(getString(R.string.label_msg_you_have_x_attempt_before_deadline, testModel.getNumberOfAttempts()));
                btnReattemptTest.setVisibility(View.VISIBLE);
                btnReattemptTest.setText(R.string.label_reattempt_test);
            }

            // The listener is set in every case; with the button GONE it cannot be reached.
            btnReattemptTest.setOnClickListener(view -> startOnlineAttempt(view));
        } else {

            // Done branch: the ongoing headers and the attempts-left row are always hidden here.
            ll_ongoing_test.setVisibility(View.GONE);
            ll_done_test.setVisibility(View.VISIBLE);

            tv_label_first_ongoing.setVisibility(View.GONE);
            tv_label_last_ongoing.setVisibility(View.GONE);

            llAttemptsLeft.setVisibility(View.GONE);

            if (attemptOneStats != null) {
                cv_first_attempt_done.setVisibility(View.VISIBLE);
                // Same absent, marks and grade rules as the ongoing cards, applied to the first
                // done card.
                if (attemptOneStats.getScoredMarks() == null) {
                    firstObtainedMarks.setText(R.string.absent);
                    firstMaxMarks.setVisibility(View.GONE);

                    firstObtainedGrade.setText("-");
                } else {
                    firstObtainedMarks.setText(String.format(Locale.US, "%.2f", attemptOneStats.getScoredMarks()));
                    if (attemptOneStats.getMaxMarks() != null) {
                        firstMaxMarks.setText(String.format(Locale.US, " /%.2f", attemptOneStats.getMaxMarks()));
                    } else {
                        firstMaxMarks.setText(" / -");
                    }
                    if (DateUtils2.isNotEmpty(attemptOneStats.getStudentObtainedGrade())) {
                        firstObtainedGrade.setText(attemptOneStats.getStudentObtainedGrade().toUpperCase());
                    } else {
                        firstObtainedGrade.setText("-");
                    }
                }

                // A rank of 0 means no rank: the rank row is hidden and its text reset to "-".
                if (attemptOneStats.getRank() != 0) {
                    firstDoneRankLayout.setVisibility(View.VISIBLE);
                    firstObtainedRank.setText(String.valueOf(attemptOneStats.getRank()));
                } else {
                    firstDoneRankLayout.setVisibility(View.GONE);
                    firstObtainedRank.setText("-");
                }
                // The highest-scored marks are shown over the same max marks as the student's own
                // score, each with two decimals, or "-" when absent.
                if (attemptOneStats.getMaxScoredMarks() != null) {
                    firstHighestObtainedMarks.setText(String.format(Locale.US, "%.2f", attemptOneStats.getMaxScoredMarks()));
                } else {
                    firstHighestObtainedMarks.setText("-");
                }
                if (attemptOneStats.getMaxMarks() != null) {
                    firstHighestMaxMarks.setText(String.format(Locale.US, " /%.2f", attemptOneStats.getMaxMarks()));
                } else {
                    firstHighestMaxMarks.setText(" /-");
                }
                if (DateUtils2.isNotEmpty(attemptOneStats.getStudentTimeTaken()))
                    firstTimeTaken.setText(String.valueOf(DateUtils2.formatDuration(attemptOneStats.getStudentTimeTaken(), this)));
                else
                    firstTimeTaken.setText("-");

                // The average time and the average grade fall back to "-" when missing; the
                // average time appears only on the first done card.
                if (DateUtils2.isNotEmpty(attemptOneStats.getAvgTimeTaken()))
                    firstAvgTimeTaken.setText(String.valueOf(DateUtils2.formatDuration(attemptOneStats.getAvgTimeTaken(), this)));
                else
                    firstAvgTimeTaken.setText("-");

                if (DateUtils2.isNotEmpty(attemptOneStats.getAvgGrade()))
                    firstAvgGrade.setText(attemptOneStats.getAvgGrade().toUpperCase());
                else
                    firstAvgGrade.setText("-");
                // For offline tests the solution button becomes a leaderboard button, visible only
                // when the first attempt has a rank. Its listener is attached only when the stats
                // test id is not -1.
                if (testModel.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()) {
                    if (attemptOneStats.getRank() == 0) {
                        firstViewSolutionButton.setVisibility(View.GONE);
                    } else {
                        firstViewSolutionButton.setVisibility(View.VISIBLE);
                    }
                    firstViewSolutionButton.setText(R.string.label_view_leaderboard);
                    if (statsv2.getTestId() != -1) {
                        firstViewSolutionButton.setOnClickListener(v -> openLeaderboard(statsv2, v));
                    }
                } else {
                    // For other test types the button opens the solution and is shown, with a
                    // listener, only for a non-empty URL.
                    if (TextUtils.isEmpty(attemptOneStats.getSolutionUrl())) {
                        firstViewSolutionButton.setVisibility(View.GONE);
                    } else {
                        firstViewSolutionButton.setVisibility(View.VISIBLE);
                        firstViewSolutionButton.setOnClickListener(v -> openDoneFirstSolution(attemptOneStats, v));
                    }
                }
                if (attemptOneStats.getSectionsList() != null && attemptOneStats.getSectionsList().size() > 0) {
                    cv_sections_done_first_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter sectionsClpAdapter = new SectionsAdapter(this, attemptOneStats.getSectionsList(), false, true, this);
                    rv_sections_done_first_attempt.setAdapter(sectionsClpAdapter);
                } else {
                    cv_sections_done_first_attempt.setVisibility(View.GONE);
                }
            } else {
                cv_first_attempt_done.setVisibility(View.GONE);
                cv_sections_done_first_attempt.setVisibility(View.GONE);
            }
            // A last attempt turns on the first and last done headers; without one, both headers
            // and the last cards are hidden.
            if (attemptTwoStats != null) {
                cv_last_attempt_done.setVisibility(View.VISIBLE);
                tv_label_first_done.setVisibility(View.VISIBLE);
                tv_label_last_done.setVisibility(View.VISIBLE);
                if (attemptTwoStats.getScoredMarks() == null) {
                    lastObtainedMarks.setText(R.string.absent);
                    lastMaxMarks.setVisibility(View.GONE);

                    lastObtainedGrade.setText("-");
                } else {
                    lastObtainedMarks.setText(String.format(Locale.US, "%.2f", attemptTwoStats.getScoredMarks()));
                    if (attemptTwoStats.getMaxMarks() != null) {
                        lastMaxMarks.setText(String.format(Locale.US, " /%.2f", attemptTwoStats.getMaxMarks()));
                    } else {
                        lastMaxMarks.setText(" / -");
                    }
                    if (DateUtils2.isNotEmpty(attemptTwoStats.getStudentObtainedGrade())) {
                        lastObtainedGrade.setText(attemptTwoStats.getStudentObtainedGrade().toUpperCase());
                    } else {
                        lastObtainedGrade.setText("-");
                    }
                }

                if (DateUtils2.isNotEmpty(attemptTwoStats.getStudentTimeTaken()))
                    lastTimeTaken.setText(String.valueOf(DateUtils2.formatDuration(attemptTwoStats.getStudentTimeTaken(), this)));
                else
                    lastTimeTaken.setText("-");

                if (DateUtils2.isNotEmpty(attemptTwoStats.getAvgGrade()))
                    lastAvgGrade.setText(attemptTwoStats.getAvgGrade().toUpperCase());
                else
                    lastAvgGrade.setText("-");

                // Visibility follows the solution URL; the listener below is attached regardless.
                if (TextUtils.isEmpty(attemptTwoStats.getSolutionUrl())) {
                    lastViewSolutionButton.setVisibility(View.GONE);
                } else {
                    lastViewSolutionButton.setVisibility(View.VISIBLE);
                }
                // Same zero-means-unranked rule as the first done card.
                if (attemptTwoStats.getRank() != 0) {
                    lastDoneRankLayout.setVisibility(View.VISIBLE);
                    lastObtainedRank.setText(String.valueOf(attemptTwoStats.getRank()));
                } else {
                    lastDoneRankLayout.setVisibility(View.GONE);
                    lastObtainedRank.setText("-");
                }
                lastViewSolutionButton.setOnClickListener(v -> openDoneLastSolution(attemptTwoStats, v));
                if (attemptTwoStats.getSectionsList() != null && attemptTwoStats.getSectionsList().size() > 0) {
                    cv_sections_done_last_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter sectionsClpAdapter = new SectionsAdapter(this, attemptTwoStats.getSectionsList(), false, true, this);
                    rv_sections_done_last_attempt.setAdapter(sectionsClpAdapter);
                } else {
                    cv_sections_done_last_attempt.setVisibility(View.GONE);
                }
            } else {
                cv_last_attempt_done.setVisibility(View.GONE);
                cv_sections_done_last_attempt.setVisibility(View.GONE);
                tv_label_first_done.setVisibility(View.GONE);
                tv_label_last_done.setVisibility(View.GONE);
            }

            // The projected rank needs both attempts and both ranks non-zero. The difference is
            // first rank minus last rank: 12 then 7 gives 5 with an up arrow, 7 then 12 gives -5,
            // which is flipped to 5 with a down arrow, and equal ranks leave the text and icon
            // unchanged. Any exception in this block hides the projected-rank view.
            if (attemptOneStats != null && attemptTwoStats != null) {
                try {
                    rankLabel.setText(R.string.projected_rank);

                    if (attemptOneStats.getRank() != 0 && attemptTwoStats.getRank() != 0) {
                        int diff;
                        lastProjectedRank.setVisibility(View.VISIBLE);
                        diff = attemptOneStats.getRank() - attemptTwoStats.getRank();


                        if (diff > 0) {
                            lastProjectedRank.setText(String.valueOf(diff));
                            lastProjectedRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                        } else if (diff != 0) {
                            diff *= -1;
                            lastProjectedRank.setText(String.valueOf(diff));
                            lastProjectedRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                        }
                    }
                } catch (Exception e) {
                    lastProjectedRank.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            // In the done layout the reattempt button is never usable; INVISIBLE keeps its space
            // in the layout.
            btnReattemptTest.setVisibility(View.INVISIBLE);
        }

        // Without shareability data the share section is hidden. With it, templateData drives the
        // share card that shareScoreCard later captures, and the org name and icon from the
        // presenter's org settings are written into the template object.
        AppSharingData appSharingData = statsv2.getShareabilityData();
        if (appSharingData != null) {
            clShareWhatsapp.setVisibility(View.VISIBLE);
            TemplateData templateData = appSharingData.getTemplateData();
            if (templateData != null) {
                templateData.setOrgName(presenter.getOrgSettings().getOrgName());
                templateData.setAppIconUrl(presenter.getOrgSettings().getAppIconUrl());
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse,
                // such as one without a leading "#", so the footer and title colors must be
                // strings it accepts.
                if(appSharingData.getFooterTextColor() != null) {
                    tvOrgName.setTextColor(Color.parseColor(appSharingData.getFooterTextColor()));
                    tvFooterSubtitle.setTextColor(Color.parseColor(appSharingData.getFooterTextColor()));
                }

                // Glide loads each image into its view; a null URL leaves whatever image was there
                // before.
                if (templateData.getBackgroundUrl() != null) {
                    Glide.with(this).load(templateData.getBackgroundUrl()).into(bgImage);
                }
                if (templateData.getLogoUrl() != null) {
                    Glide.with(this).load(templateData.getLogoUrl()).into(ivLogo);
                }
                if (templateData.getTitleColor() != null) {
                    tvTitle1.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle2.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle3.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle4.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvMaxMarks.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle5.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle6.setTextColor(Color.parseColor(templateData.getTitleColor()));
                }
                if (testModel.getTestName() != null) {
                    tvTitle2.setText(testModel.getTestName());
                }
                // The last attempt wins: the score, max marks and rank are written from the first
                // attempt and then overwritten by the last one when present. A first score of 30.0
                // and a last of 42.5 leave "42.5", printed by toString without the two-decimal
                // format the cards use.
                if (attemptOneStats != null && attemptOneStats.getScoredMarks() != null) {
                    tvTitle4.setText(attemptOneStats.getScoredMarks().toString());
                }
                if (attemptTwoStats != null && attemptTwoStats.getScoredMarks() != null) {
                    tvTitle4.setText(attemptTwoStats.getScoredMarks().toString());
                }
                if (attemptOneStats != null && attemptOneStats.getMaxMarks() != null) {
                    tvMaxMarks.setText(" / " + attemptOneStats.getMaxMarks().toString());
                }
                if (attemptTwoStats != null && attemptTwoStats.getMaxMarks() != null) {
                    tvMaxMarks.setText(" / " + attemptTwoStats.getMaxMarks().toString());
                }
                // Zero ranks are skipped, so tvTitle6 keeps its earlier text when neither attempt
                // is ranked.
                if (attemptOneStats != null && attemptOneStats.getRank() != 0) {
                    tvTitle6.setText(String.valueOf(attemptOneStats.getRank()));
                }
                if (attemptTwoStats != null && attemptTwoStats.getRank() != 0) {
                    tvTitle6.setText(String.valueOf(attemptTwoStats.getRank()));
                }
                if (templateData.getFooterTitle() != null) {
                    tvOrgName.setText(templateData.getFooterTitle());
                }
                if (templateData.getFooterSubtitle() != null) {
                    tvFooterSubtitle.setText(templateData.getFooterSubtitle());
                }
            }
            // The listener captures this call's sharing data, so a refetch installs a new listener
            // that carries the new data.
            llShareWhatsAppButton.setOnClickListener(v -> shareScoreCard(appSharingData, v));
        } else {
            clShareWhatsapp.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the solution URL in the CMS web view under the "PARAM_CMS_URL" key; the other three
     * solution openers do the same for their own attempt and branch.
     */
    private void openOngoingFirstSolution(StudentTestStats attemptOneStats, View v) {
        startActivity(new Intent(this, CMSWebviewActivity.class)
                .putExtra("PARAM_CMS_URL", attemptOneStats.getSolutionUrl()));
    }

    private void openOngoingLastSolution(StudentTestStats attemptTwoStats, View v) {
        startActivity(new Intent(this, CMSWebviewActivity.class)
                .putExtra("PARAM_CMS_URL", attemptTwoStats.getSolutionUrl()));
    }

    /**
     * The analytics event is wrapped so that any failure while building or sending it is only
     * logged through CrashLogger and never blocks the fetch. noOfAttemptsLeft is the current
     * count, which showStats may have forced to 0. openTestLink is the view callback that takes
     * the resulting test link.
     */
    private void startOnlineAttempt(View v) {
        try {
            HashMap < String, Object > props = new HashMap < > ();
            props.put("ACTION", "Online test attempt click");
            props.put("batchId", batchModel.getBatchId());
            props.put("batchCode", batchModel.getBatchCode());
            props.put("batchTestId", testModel.getBatchTestId());
            props.put("noOfAttemptsLeft", testModel.getNumberOfAttempts());
            AnalyticsTracker.INSTANCE.logEvent(props, this);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
        presenter.fetchTestLink(testModel);
    }

    /**
     * Opens the batch-only leaderboard for this batch test, passing the test id and the limit
     * taken from the stats.
     */
    private void openLeaderboard(StudentTestStatsv2 statsv2, View view) {
        startActivity(new Intent(this, LeaderBoardActivity.class)
                .putExtra("PARAM_BATCH_TEST_ID", testModel.getBatchTestId())
                .putExtra("PARAM_TYPE", "TYPE_BATCH_ONLY")
                .putExtra("PARAM_TEST_ID", statsv2.getTestId())
                .putExtra("PARAM_LIMIT", statsv2.getLimit())
        );
    }

    private void openDoneFirstSolution(StudentTestStats attemptOneStats, View view) {
        startActivity(new Intent(this, CMSWebviewActivity.class)
                .putExtra("PARAM_CMS_URL", attemptOneStats.getSolutionUrl()));
    }

    private void openDoneLastSolution(StudentTestStats attemptTwoStats, View view) {
        startActivity(new Intent(this, CMSWebviewActivity.class)
                .putExtra("PARAM_CMS_URL", attemptTwoStats.getSolutionUrl()));
    }

    /**
     * A PRO_PROFS link opens WebTestActivity with the test and URL under request code 1324. A link
     * whose native flag is set and is not YES opens the CMS web view. A null flag or YES opens the
     * instructions screen with the test id and the CMS access token. Each path finishes this
     * activity right after starting the next screen.
     */
    @Override
    public void openTestLink(final TestLinkModel.TestLink testLink, final TestBaseModel test) {
        if (testLink.getOnlineTestType() == AppConstants.ONLINE_TEST_TYPE.PRO_PROFS.getValue()) {
            startActivityForResult(new Intent(this, WebTestActivity.class).putExtra("PARAM_TEST", test).
                    putExtra("PARAM_URL", testLink.getUrl()), 1324);
            finish();
        } else {
            // A null native flag fails the first test and so leads to the instructions screen.
            if (testLink.getIsNative() != null && testLink.getIsNative() != AppConstants.STATUS.YES.getValue())
                startActivity(new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", testLink.getUrl()));// cms webview
            else {
                startActivity(
                        new Intent(this, InstructionsActivity.class)
                                .putExtra("PARAM_TEST_ID", testLink.getTestId())
                                .putExtra("PARAM_CMS_ACT", testLink.getCmsAccessToken())
                );
            }
            finish();
        }
    }

    /**
     * Fills three independent parts, each shown or hidden by its own null check: the scoreboard
     * summary, the challenge-friends button and the win-points text. When a summary comes with a
     * null scoreboard card, the summary is shown but its inner views keep their earlier state.
     */
    public final void bindChallengeCards(ScoreBoardSummary scoreBoardSummary, final FooterCard winPointsCard, final FooterCard winPointsButton) {
        if (scoreBoardSummary != null) {
            tv_challenges.setVisibility(View.VISIBLE);
            ll_challenges_card.setVisibility(View.VISIBLE);
            tv_challenges.setText(scoreBoardSummary.getTitle());
            final ScoreBoardCard scoreboardCard = scoreBoardSummary.getScoreboardCard();
            if (scoreboardCard != null) {
                // When either info block exists, the stats layout is shown with the rank and
                // points rows. Otherwise the card switches to the promotional layout with a
                // heading, a background and a CTA.
                if (scoreboardCard.getInfo() != null || scoreboardCard.getInfo2() != null) {
                    tvScoreboard.setVisibility(View.GONE);

                    if (scoreboardCard.getInfo() != null) {
                        llRank.setVisibility(View.VISIBLE);
                        // Each icon goes through ImageUtils.loadImage with a bundled drawable as
                        // its third argument.
                        ImageUtils.loadImage(ivRank, scoreboardCard.getInfo().getIcon(), ContextCompat.getDrawable(this, R.drawable.ic_rank));
                        tvRank.setText(scoreboardCard.getInfo().getSubHeading());
                        textRank.setText(scoreboardCard.getInfo().getHeading());
                    } else {
                        llRank.setVisibility(View.GONE);
                    }

                    if (scoreboardCard.getInfo2() != null) {
                        llPoints.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(ivPoints, scoreboardCard.getInfo2().getIcon(), ContextCompat.getDrawable(this, R.drawable.ic_price_cut));
                        tvPoints.setText(scoreboardCard.getInfo2().getSubHeading());
                        textPoints.setText(scoreboardCard.getInfo2().getHeading());
                    } else {
                        llPoints.setVisibility(View.GONE);
                    }

                    // The footer row tracks a click event first and then navigates only when a
                    // deeplink is present, so the click is tracked even when it leads nowhere.
                    if (scoreboardCard.getFooter() != null) {
                        rlWinPoints.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(ivBottomPoints, scoreboardCard.getFooter().getLeftIcon(), ContextCompat.getDrawable(this, R.drawable.ic_flag_circle));
                        ImageUtils.loadImage(ivNext, scoreboardCard.getFooter().getRightIcon(), ContextCompat.getDrawable(this, R.drawable.ic_navigate_next_black));
                        tvWinPoints.setText(scoreboardCard.getFooter().getText());
                        // The server's text color is passed to ImageUtils.setTextColor together
                        // with a default color string.
                        ImageUtils.setTextColor(tvWinPoints, scoreboardCard.getFooter().getTextColor(), "#000000");
                        rlWinPoints.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                trackBatchEvent("View all challenges click", batchModel);
                                if (scoreboardCard.getFooter().getDeeplink() != null) {
                                    DeeplinkModel deeplink = scoreboardCard.getFooter().getDeeplink();
                                    DeeplinkNavigator.INSTANCE.navigate(StudentTestPerformanceActivity.this, deeplink, null);
                                }
                            }
                        });
                    } else {
                        rlWinPoints.setVisibility(View.GONE);
                    }


                } else {
                    // Promotional layout: the rank, points and footer rows are hidden, and the
                    // heading, its color, the background image and the CTA text all come from the
                    // scoreboard card.
                    rlWinPoints.setVisibility(View.GONE);
                    tvScoreboard.setVisibility(View.VISIBLE);
                    llRank.setVisibility(View.GONE);
                    llPoints.setVisibility(View.GONE);
                    tvMissingOut.setVisibility(View.VISIBLE);
                    tvMissingOut.setText(scoreboardCard.getHeading());
                    ImageUtils.setTextColor(tvMissingOut, scoreboardCard.getHeadingColor(), "#009AE0");
                    ImageUtils.setBackgroundImage(rlBackgroundImage, scoreboardCard.getBackgroundUrl());
                    tvScoreboard.setText(scoreboardCard.getCta().getText());
                    ImageUtils.setTextColor(tvScoreboard, scoreboardCard.getCta().getTextColor(), "#009AE0");
                    // The CTA click follows the footer's pattern: it tracks the click and then
                    // navigates through DeeplinkNavigator only if a deeplink exists.
                    tvScoreboard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackBatchEvent("Scoreboard click", batchModel);
                            if (scoreboardCard.getCta().getDeeplink() != null) {
                                DeeplinkModel deeplink = scoreboardCard.getCta().getDeeplink();
                                DeeplinkNavigator.INSTANCE.navigate(StudentTestPerformanceActivity.this, deeplink, null);
                            }
                        }
                    });
                }
            }
        } else {
            tv_challenges.setVisibility(View.GONE);
            ll_challenges_card.setVisibility(View.GONE);
        }

        // The button's deeplink has its first parameter used as a URL, with every "{hash}"
        // replaced by the user hash; for example "a?x={hash}" with the hash "ab12" becomes
        // "a?x=ab12". The screen is started for result 1231, so coming back refetches the stats.
        if (winPointsButton != null) {
            button_container.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setText(winPointsButton.getText());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackBatchEvent("Challenge more friends click", batchModel);
                    if (winPointsButton.getDeeplink() != null) {
                        String detectedDeeplink = winPointsButton.getDeeplink().getParamOne();
                        final String deeplink;
                        if (detectedDeeplink != null && detectedDeeplink.contains("{hash}")) {
                            deeplink = detectedDeeplink.replace("{hash}", userSession.getUserHash());
                        } else deeplink = detectedDeeplink;
                        Intent intent = new Intent(StudentTestPerformanceActivity.this, PeerChallengeWebViewActivity.class);
                        intent.putExtra("PARAM_URL", deeplink);
                        intent.putExtra("PARAM_TEST_NAME", testModel.getTestName());
                        intent.putExtra("PARAM_TITLE", batchModel.getName());
                        startActivityForResult(intent, 1231);
                    }
                }
            });
        } else {
            button_container.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }

        // The win-points row shows an icon, text and text color from the card; the how link
        // appears only when the card has how data.
        if (winPointsCard != null) {
            rl_button_text.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(ivWinPoints, winPointsCard.getLeftIcon(), ContextCompat.getDrawable(this, R.drawable.ic_win_points));
            tvButtonPointsText.setText(winPointsCard.getText());
            ImageUtils.setTextColor(tvButtonPointsText, winPointsCard.getTextColor(), "#000000");

            if (winPointsCard.getHow() != null) {
                tvHow.setVisibility(View.VISIBLE);
                tvHow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackBatchEvent("How challenge works click", batchModel);
                        // The sheet shows the three point values carried in the card's how data.
                        showChallengeResultSheet(winPointsCard.getHow().getIfWon(), winPointsCard.getHow().getIfLost(), winPointsCard.getHow().getWhenNotAttempted());
                    }
                });
            } else {
                tvHow.setVisibility(View.GONE);
            }
        } else {
            rl_button_text.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a one-off bottom sheet with the won, lost and not-attempted values written as plain
     * numbers; both the close icon and the apply button only dismiss it.
     */
    public final void showChallengeResultSheet(int won, int lost, int notAttempted) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent; the dialog hosts the view through setContentView below.
        View dialogView = inflater.inflate(R.layout.layout_challenge_work_bottom_sheet, null);
        Button apply = dialogView.findViewById(R.id.tv_apply);
        ImageView ivClose = dialogView.findViewById(R.id.ivClose);

        TextView tvWon = dialogView.findViewById(R.id.tvWon);
        TextView tvLost = dialogView.findViewById(R.id.tvLost);
        TextView tvNotAttempted = dialogView.findViewById(R.id.tvNotAttempted);

        tvWon.setText(String.valueOf(won));
        tvLost.setText(String.valueOf(lost));
        tvNotAttempted.setText(String.valueOf(notAttempted));

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Tracks the share click, renders the share card at its current measured size by passing 0 for
     * both dimensions, and hands the bitmap and share message to CommonUtils.shareOnWhatsApp.
     */
    private void shareScoreCard(AppSharingData data, View view) {
        trackAnalyticsEvent("Share on whatsapp score card click");
        Bitmap bitmap = captureViewBitmap(cvShareContent, 0, 0);
        CommonUtils.INSTANCE.shareOnWhatsApp(this, new WhatsAppSharingContent(bitmap, data.getShareMessage()));
    }

    /**
     * When both desired sizes are positive they are read as dp, turned into pixels and forced with
     * EXACTLY measure specs. Otherwise the view's last measurement is used, so the view must
     * already have been measured to a non-zero size, since Bitmap.createBitmap rejects a zero
     * width or height.
     */
    public Bitmap captureViewBitmap(View view, int desiredWidth, int desiredHeight) {

        if (desiredWidth > 0 && desiredHeight > 0) {
            desiredWidth = CommonUtils.INSTANCE.dpToPx(desiredWidth);
            desiredHeight = CommonUtils.INSTANCE.dpToPx(desiredHeight);

            // Get the view measurement specifications
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY);
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Lays the view out at the origin at its measured size, so it draws into the bitmap from
        // its top-left corner.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // ARGB_8888 keeps an alpha channel, so transparent parts of the card stay transparent in
        // the shared image.
        Bitmap testBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(testBitmap);
        // The background drawable, if any, is drawn first and the view is drawn over it onto the
        // same canvas.
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        }
        view.draw(canvas);

        return testBitmap;
    }

    /**
     * Sends an EventTracker event whose "test ID" is the batch test id; any exception is logged
     * and never passed to the caller.
     */
    public final void trackAnalyticsEvent(String eventAction) {
        try {
            HashMap < String, Object > item = new HashMap < > ();
            item.put("ACTION", eventAction);
            item.put("test ID", testModel.getBatchTestId());
            EventTracker.INSTANCE.trackEvent(item, this);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
    }

    /**
     * Sends an AnalyticsTracker event with the batch's fields and the fixed screen name
     * "test_tab"; the parameter shadows the field, and every caller here passes the field itself.
     * Exceptions are logged only.
     */
    public final void trackBatchEvent(String eventAction, BatchBaseModel batchModel) {
        try {
            HashMap < String, Object > map = new HashMap < > ();
            map.put("ACTION", eventAction);
            map.put("batchId", batchModel.getBatchId());
            map.put("batchCode", batchModel.getBatchCode());
            map.put("batchName", batchModel.getName());
            map.put("batchCategory", batchModel.getCategoryName());
            map.put("batchSubject", batchModel.getSubjectName());
            map.put("batchCourse", batchModel.getCourseName());
            map.put("Screen name", "test_tab");
            AnalyticsTracker.INSTANCE.logEvent(map, this);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
    }

    /**
     * Gives the presenter this activity as its BaseActivity.
     */
    @Override
    public BaseActivity getActivityRef() {
        return this;
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    /**
     * Goes through onBackPressed, so the normal back handling applies rather than a direct finish.
     */
    @Override
    public void finishScreen() {
        onBackPressed();
    }

    @Override
    public void onLoadingFinished() {
        // not implemented
    }

    @Override
    public void onRetry() {
        // not implemented
    }

    @Override
    public void onBatchStatsLoaded(BatchStats batchStats, boolean isClass) {
        // not implemented
    }
}

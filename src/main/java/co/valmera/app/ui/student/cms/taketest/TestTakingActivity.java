/*
 * Runs an in-app test. Questions are fetched once into a list and shown one at a time in a frame.
 * Answers are kept by question id in a map that the option buttons, the palette and submission all
 * use. showQuestion sets the current index and refreshes navigation, title and palette, and
 * palette taps, sections and previous/next all go through it. A countdown starts after loading and
 * submits at zero. The submitted flag stops both a manual and a timed submission from going out,
 * and is cleared if the request fails.
 */
package co.valmera.app.ui.student.cms.taketest;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import co.valmera.app.data.model.tests.TestQuestionsModel;
import co.valmera.app.data.model.tests.TestScoreModel;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;

/**
 * The student takes an in-app test ("PARAM_TEST_ID"): one question at a time with previous/next,
 * a question palette, a section picker and a countdown; submitting (or the time running out)
 * sends the chosen options, the server marks them and the screen closes with RESULT_OK.
 */
public class TestTakingActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.ll_timer)
    public View ll_timer;

    @BindView(R.id.tv_timer)
    public TextView tv_timer;

    @BindView(R.id.ll_section)
    public View ll_section;

    @BindView(R.id.tv_section)
    public TextView tv_section;

    @BindView(R.id.rv_questions)
    public RecyclerView rv_questions;

    @BindView(R.id.frame_ques_container)
    public FrameLayout frame_ques_container;

    @BindView(R.id.ll_prev)
    public View ll_prev;

    @BindView(R.id.iv_prev)
    public ImageView iv_prev;

    @BindView(R.id.tv_prev)
    public TextView tv_prev;

    @BindView(R.id.ll_next)
    public View ll_next;

    @BindView(R.id.tv_submit)
    public TextView tv_submit;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ArrayList<TestQuestionsModel.Question> questions = new ArrayList<>();
    /** Question id -> chosen option index. */
    private final Map<Integer, Integer> answers = new HashMap<>();
    private final PaletteAdapter paletteAdapter = new PaletteAdapter();
    private int testId;
    /**
     * Index in questions of the question on screen. The palette reads it for bold, and option
     * clicks use it to redraw their cell.
     */
    private int current;
    /**
     * Stops submit from running twice, for example from both the confirm dialog and the timer. It
     * is reset when the request fails so the student can send again.
     */
    private boolean submitted;
    /**
     * Stays null for an untimed test, and each use checks for null.
     */
    private CountDownTimer timer;

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_taking);
        setUnbinder(ButterKnife.bind(this));
        setSupportActionBar(toolbar);
        testId = getIntent().getIntExtra("PARAM_TEST_ID", -1);
        rv_questions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_questions.setAdapter(paletteAdapter);
        loadQuestions();
    }

    private void loadQuestions() {
        showProgress();
        disposables.add(userRepository.fetchTestQuestions(testId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(model -> {
                    hideProgress();
                    TestQuestionsModel.Data data = model.getData();
                    // A test with no questions is not shown: a message appears and the screen
                    // closes instead of opening with an empty palette.
                    if (data == null || data.getQuestions().isEmpty()) {
                        showMessageRes(R.string.label_test_no_questions);
                        finish();
                        return;
                    }
                    questions.addAll(data.getQuestions());
                    paletteAdapter.notifyDataSetChanged();
                    showQuestion(0);
                    // The timer starts after the first question is on screen.
                    startTimer(data.getDurationSeconds());
                }, throwable -> {
                    hideProgress();
                    Timber.e(throwable);
                    showMessageRes(R.string.error_loading_data);
                    finish();
                }));
    }

    private void startTimer(int seconds) {
        // A duration of zero or less means an untimed test: the timer row is hidden and only the
        // submit button ends it.
        if (seconds <= 0) {
            ll_timer.setVisibility(View.GONE);
            return;
        }
        // seconds * 1000L is computed as a long so large durations do not overflow an int. The
        // timer ticks once a second.
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the partial second: 125999 ms left gives 125 s, shown as
                // 02:05.
                long left = millisUntilFinished / 1000;
                tv_timer.setText(String.format(Locale.ENGLISH, "%02d:%02d", left / 60, left % 60));
            }

            @Override
            public void onFinish() {
                tv_timer.setText("00:00");
                // Time running out sends whatever has been answered so far. The submitted flag
                // blocks this if the student already submitted.
                submit();
            }
        }.start();
    }

    private void showQuestion(int index) {
        current = index;
        TestQuestionsModel.Question question = questions.get(index);
        tv_section.setText(question.getSection());
        if (getSupportActionBar() != null) getSupportActionBar().setTitle((index + 1) + "/" + questions.size());

        // The question view is rebuilt each time, and any earlier choice is restored from the
        // answers map.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(question.getText());
        layout.addView(text);
        RadioGroup group = new RadioGroup(this);
        Integer chosen = answers.get(question.getId());
        for (int i = 0; i < question.getOptions().size(); i++) {
            RadioButton option = new RadioButton(this);
            // Each button gets its own generated id, which RadioGroup uses to track the checked
            // button.
            option.setId(View.generateViewId());
            option.setText(question.getOptions().get(i));
            group.addView(option);
            // Restores the option chosen on an earlier visit. chosen is unboxed before being
            // compared with i.
            if (chosen != null && chosen == i) option.setChecked(true);
            final int optionIndex = i;
            option.setOnClickListener(v -> {
                // Stores the option index under the question id, replacing any earlier choice,
                // then redraws the current palette cell so its tick appears.
                answers.put(question.getId(), optionIndex);
                paletteAdapter.notifyItemChanged(current);
            });
        }
        layout.addView(group);
        frame_ques_container.removeAllViews();
        frame_ques_container.addView(layout);

        boolean hasPrev = index > 0;
        ll_prev.setEnabled(hasPrev);
        // On the first question, previous is disabled and dimmed to 40% alpha. On the last, next
        // becomes INVISIBLE rather than GONE, so the bar keeps its layout.
        iv_prev.setAlpha(hasPrev ? 1f : 0.4f);
        tv_prev.setAlpha(hasPrev ? 1f : 0.4f);
        ll_next.setVisibility(index < questions.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        rv_questions.scrollToPosition(index);
        // A full refresh so the old current number loses its bold and the new one gains it.
        paletteAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.ll_section)
    public void onSectionsClicked() {
        final ArrayList<String> sections = new ArrayList<>();
        final ArrayList<Integer> firstQuestion = new ArrayList<>();
        // Sections are listed in order of first appearance, each mapped to the index of its first
        // question. Sections A, A, B give A→0 and B→2. Questions with a null section are left out.
        for (int i = 0; i < questions.size(); i++) {
            String section = questions.get(i).getSection();
            if (section != null && !sections.contains(section)) {
                sections.add(section);
                firstQuestion.add(i);
            }
        }
        // With no named section there is nothing to pick, so no dialog opens.
        if (sections.isEmpty()) return;
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_test_sections)
                .setItems(sections.toArray(new String[0]), (dialog, which) -> showQuestion(firstQuestion.get(which)))
                .show();
    }

    @OnClick(R.id.ll_prev)
    public void onPrevClicked() {
        if (current > 0) showQuestion(current - 1);
    }

    @OnClick(R.id.ll_next)
    public void onNextClicked() {
        if (current < questions.size() - 1) showQuestion(current + 1);
    }

    @OnClick(R.id.tv_submit)
    public void onSubmitClicked() {
        // There is nothing to submit before the questions have loaded.
        if (questions.isEmpty()) return;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.label_test_submit_confirm, answers.size(), questions.size()))
                .setPositiveButton(R.string.label_test_submit, (dialog, which) -> submit())
                .setNegativeButton(R.string.label_cancel_test, null)
                .show();
    }

    private void submit() {
        if (submitted) return;
        submitted = true;
        // The countdown stops when submission starts. It is not restarted after a failed request.
        if (timer != null) timer.cancel();
        JsonObject chosen = new JsonObject();
        for (Map.Entry<Integer, Integer> entry : answers.entrySet()) {
            // Builds {"answers": {"<questionId>": <optionIndex>, ...}}. Unanswered questions are
            // left out.
            chosen.addProperty(String.valueOf(entry.getKey()), entry.getValue());
        }
        JsonObject body = new JsonObject();
        body.add("answers", chosen);
        showProgress();
        disposables.add(userRepository.submitTest(testId, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::onSubmitted, throwable -> {
                    hideProgress();
                    submitted = false;
                    Timber.e(throwable);
                    showMessageRes(R.string.error_loading_data);
                }));
    }

    private void onSubmitted(TestScoreModel model) {
        hideProgress();
        TestScoreModel.Data data = model.getData();
        // The result is set before the dialog, so the caller gets RESULT_OK however the screen
        // then closes.
        setResult(RESULT_OK);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.label_test_score, data == null ? 0 : data.getScore(), data == null ? 0 : data.getTotal()))
                .setCancelable(false)
                .setPositiveButton(R.string.label_ok_test, (dialog, which) -> finish())
                .show();
    }

    @Override
    public void onDestroy() {
        if (timer != null) timer.cancel();
        disposables.clear();
        super.onDestroy();
    }

    /** Question numbers; an answered one is marked, the shown one is bold. */
    private class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView number;

            Holder(TextView view) {
                super(view);
                number = view;
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // This padding is in raw pixels, not dp.
            view.setPadding(24, 12, 24, 12);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // A question counts as answered when its id is a key in answers, the same key the
            // option clicks write.
            boolean answered = answers.containsKey(questions.get(position).getId());
            holder.number.setText(answered ? (position + 1) + "✓" : String.valueOf(position + 1));
            holder.number.setTypeface(null, position == current ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            // Uses the holder's position at click time, not the bound position, because holders
            // are reused.
            holder.number.setOnClickListener(v -> showQuestion(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }
    }
}

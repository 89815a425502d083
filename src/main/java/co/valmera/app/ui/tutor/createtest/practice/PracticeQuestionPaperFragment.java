/*
 * Collects a practice test's paper files and marking numbers and passes them to the host activity
 * through PracticeQuestionListener. Files come from the system content picker or from the host via
 * addAttachment. They live in one list held by the fragment instance rather than the view, and are
 * shown as a list of names. Done checks the list and the numbers. It then either hands the values
 * over and asks the host to upload, or, in edit mode, reports the edited list, marks and question
 * count and asks the host to save.
 */
package co.valmera.app.ui.tutor.createtest.practice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.FileUtils;
import co.valmera.vs.R;

/**
 * The practice test's question paper: the files of the paper and its marking scheme (maximum,
 * passing and negative marks, whether students see the result). Done hands them to the host,
 * which uploads the files and creates (or updates) the test.
 */
public class PracticeQuestionPaperFragment extends Fragment {

    public static final String TAG = "PracticeTestQuestionPaperFragment";
    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    static final int RC_PICK_PAPER = 7311;
    private static final String PARAM_BATCH = "param_batch_details";
    private static final String PARAM_TEST = "param_test";
    private static final String PARAM_IS_EDIT = "PARAM_IS_EDIT";
    private static final String PARAM_EDITABLE = "PARAM_IS_PRACTICE_TEST_EDITABLE";
    private static final String PARAM_ATTACHMENTS = "param_attachments";
    private static final String PARAM_CORRECT = "PARAM_PRACTICE_TEST_CORRECT_MARKS";
    private static final String PARAM_INCORRECT = "PARAM_PRACTICE_TEST_INCORRECT_MARKS";
    private static final String PARAM_TOTAL = "PARAM_PRACTICE_TEST_TOTAL_QUES";

    /** Implemented by the host; no-op defaults, so each host overrides what it uses. */
    public interface PracticeQuestionListener {
        default void setPassingScore(double passingScore) {
        }

        default void setAttachments(ArrayList<Attachment> attachments) {
        }

        default void setMaxScore(double maxScore) {
        }

        default void setNegativeMarks(double negativeMarks) {
        }

        default void setResultCheckOption(int checkOption) {
        }

        /** Uploads the files not yet on the server, then creates the test. */
        default void uploadAttachments() {
        }

        default void openWebView(String url, int width, int height) {
        }

        default void onAttachmentsChanged(ArrayList<Attachment> attachments) {
        }

        /** Editing: saves the changed paper. */
        default void onSaveClicked() {
        }

        default void onCorrectMarksChanged(double correctMarks) {
        }

        default void onIncorrectMarksChanged(double incorrectMarks) {
        }

        default void onTotalQuestionsChanged(int totalQuestions) {
        }
    }

    private PracticeQuestionListener listener;
    /**
     * Owned by the fragment and handed by reference to the listener on Done. It is seeded once
     * from the arguments and afterwards grows only through the picker and addAttachment.
     */
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    private boolean isEdit;
    public EditText etMaxScore;
    public EditText etPassingScore;
    public EditText etNegativeMarks;
    public SwitchCompat swShowResult;
    public TextView tvAttachments;

    public static PracticeQuestionPaperFragment newInstance(BatchBaseModel batch) {
        PracticeQuestionPaperFragment fragment = new PracticeQuestionPaperFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_BATCH, batch);
        fragment.setArguments(args);
        return fragment;
    }

    /** Edit mode: the paper and marking scheme the test has. */
    public static PracticeQuestionPaperFragment newInstance(BatchBaseModel batch, TestBaseModel test, boolean isEdit, int editable,
                                                            ArrayList<Attachment> attachments, double correctMarks,
                                                            double incorrectMarks, int totalQuestions) {
        // Builds on the single-batch factory so both forms share the batch argument; the edit
        // extras go into that same Bundle.
        PracticeQuestionPaperFragment fragment = newInstance(batch);
        Bundle args = fragment.getArguments();
        args.putParcelable(PARAM_TEST, test);
        args.putBoolean(PARAM_IS_EDIT, isEdit);
        args.putInt(PARAM_EDITABLE, editable);
        args.putParcelableArrayList(PARAM_ATTACHMENTS, attachments);
        args.putDouble(PARAM_CORRECT, correctMarks);
        args.putDouble(PARAM_INCORRECT, incorrectMarks);
        args.putInt(PARAM_TOTAL, totalQuestions);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be the activity context implementing the listener; any other host fails
        // here rather than at the first callback.
        if (context instanceof PracticeQuestionListener) {
            listener = (PracticeQuestionListener) context;
        } else {
            throw new RuntimeException(context + " must implement PracticeQuestionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_practice_question_paper, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        isEdit = args.getBoolean(PARAM_IS_EDIT);
        etMaxScore = view.findViewById(R.id.et_max_score);
        etPassingScore = view.findViewById(R.id.et_passing_score);
        etNegativeMarks = view.findViewById(R.id.et_negative_marks);
        swShowResult = view.findViewById(R.id.sw_show_result);
        tvAttachments = view.findViewById(R.id.tv_attachments);
        ArrayList<Attachment> sent = args.getParcelableArrayList(PARAM_ATTACHMENTS);
        // Seeding only an empty list means a view recreated over the same fragment keeps files
        // picked since then, instead of resetting the list or doubling it.
        if (sent != null && attachments.isEmpty()) attachments.addAll(sent);
        if (isEdit) {
            // in edit mode the boxes hold marks per correct / incorrect answer and the question count
            etMaxScore.setText(String.valueOf(args.getDouble(PARAM_CORRECT)));
            etNegativeMarks.setText(String.valueOf(args.getDouble(PARAM_INCORRECT)));
            etPassingScore.setText(String.valueOf(args.getInt(PARAM_TOTAL)));
        }
        Button bAdd = view.findViewById(R.id.b_add_attachment);
        // A new test can always add files; an edited one can only when its editable flag equals
        // STATUS.YES's value.
        bAdd.setEnabled(!isEdit || args.getInt(PARAM_EDITABLE) == AppConstants.STATUS.YES.getValue());
        // The picker accepts any MIME type, and its answer comes back to onActivityResult under
        // RC_PICK_PAPER.
        bAdd.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), RC_PICK_PAPER));
        view.findViewById(R.id.b_done).setOnClickListener(v -> onDoneClicked());
        showAttachments();
    }

    /** A file the host uploaded (or failed to): it replaces the entry with the same local path. */
    public void addAttachment(Attachment attachment) {
        // Matching is by local path with TextUtils.equals, so two null paths also match. An
        // uploaded entry for paper.pdf replaces the picked entry with that path instead of adding
        // a second row; a path not in the list is appended.
        for (int i = 0; i < attachments.size(); i++) {
            if (TextUtils.equals(attachments.get(i).getLocalPath(), attachment.getLocalPath())) {
                attachments.set(i, attachment);
                showAttachments();
                return;
            }
        }
        attachments.add(attachment);
        showAttachments();
    }

    /**
     * Delegates to addAttachment, so an upload result replaces its picked entry by local path.
     */
    public void onAttachmentUploaded(Attachment attachment) {
        addAttachment(attachment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and answers without a URI.
        if (requestCode != RC_PICK_PAPER || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        // The picker answers a content URI: the paper is read into a local copy the host uploads.
        String path = FileUtils.getPath(requireContext(), uri.toString());
        // The new entry starts with an empty url and the copy's path. Its name is the path's last
        // segment, or null when no path came back.
        Attachment attachment = new Attachment();
        attachment.setLocalPath(path);
        attachment.setUrl("");
        attachment.setFileName(path == null ? null : new File(path).getName());
        // This skips the path check in addAttachment, so picking the same file twice lists it
        // twice.
        attachments.add(attachment);
        showAttachments();
    }

    private void showAttachments() {
        // Shows one line per file: the file name, or the local path when there is no name. An
        // empty list shows the no_question_paper text.
        StringBuilder names = new StringBuilder();
        for (Attachment attachment : attachments) {
            if (names.length() > 0) names.append('\n');
            names.append(attachment.getFileName() != null ? attachment.getFileName() : attachment.getLocalPath());
        }
        tvAttachments.setText(names.length() == 0 ? getString(R.string.no_question_paper) : names.toString());
    }

    /**
     * Reads a box as a trimmed double, giving null instead of throwing on empty or non-numeric
     * text. For example, " 12.5 " gives 12.5 and "" gives null.
     */
    private static Double number(EditText editText) {
        try {
            return Double.parseDouble(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void onDoneClicked() {
        // The checks run in order: a file is needed first, then a positive maximum. In edit mode
        // the maximum box holds marks per correct answer, so those must be positive too.
        if (attachments.isEmpty()) {
            message(R.string.upload_question_paper_first);
            return;
        }
        Double max = number(etMaxScore);
        Double passing = number(etPassingScore);
        Double negative = number(etNegativeMarks);
        if (max == null || max <= 0) {
            message(R.string.enter_max_score);
            return;
        }
        // Edit mode reports before the passing-score check, since there the passing box holds the
        // question count, not a score. Empty incorrect-marks and count boxes become 0, and a count
        // such as 20.7 is cut to 20.
        if (isEdit) {
            listener.onAttachmentsChanged(attachments);
            listener.onCorrectMarksChanged(max);
            listener.onIncorrectMarksChanged(negative == null ? 0 : negative);
            listener.onTotalQuestionsChanged(passing == null ? 0 : passing.intValue());
            listener.onSaveClicked();
            return;
        }
        // For example, a maximum of 50 with a passing score of 60 is refused, while an empty
        // passing box counts as 0 and passes.
        if (passing != null && passing > max) {
            message(R.string.passing_score_above_max);
            return;
        }
        // Every value is handed over before uploadAttachments, because the host creates the test
        // after uploading and needs them already set.
        listener.setAttachments(attachments);
        listener.setMaxScore(max);
        listener.setPassingScore(passing == null ? 0 : passing);
        listener.setNegativeMarks(negative == null ? 0 : negative);
        // The switch maps to the STATUS.YES or STATUS.NO value.
        listener.setResultCheckOption(swShowResult.isChecked() ? AppConstants.STATUS.YES.getValue() : AppConstants.STATUS.NO.getValue());
        listener.uploadAttachments();
    }

    private void message(int res) {
        // Messages appear only when the host is a BaseActivity; any other host shows nothing and
        // the step simply stays put.
        if (getActivity() instanceof co.valmera.app.ui.base.BaseActivity) {
            ((co.valmera.app.ui.base.BaseActivity) getActivity()).showMessage(getString(res));
        }
    }
}

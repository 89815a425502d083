/*
 * Lets the tutor enter each student's marks and presence for a test and passes them to the host
 * screen. newInstance stores the batch stats as a Gson JSON string. onViewCreated parses them and
 * inflates one row per student in list order, filled from the saved values. On upload, submit
 * checks every present row's marks, writes marks and presence back into the parsed student objects
 * and calls onMarksSubmitted once. The first bad entry stops it with a toast, and nothing is sent.
 */
package co.valmera.app.ui.tutor.testdetails.editmarks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/**
 * Marks entry of an offline test: one row per student (marks, present), filled with the marks
 * already saved. Upload hands the rows to the host; an absent student goes without marks.
 */
public class EditTestMarksFragment extends Fragment {

    public static final String TAG = "EditTestMarksFragment";
    private static final String ARG_TEST = "param_test";
    private static final String ARG_STATS = "param_stats";

    /** Implemented by the host screen, which saves what is entered. */
    public interface MarksEditListener {
        /**
         * studentMarks holds every student, and absent ones have null marks; paid_ids holds the
         * ids of present students when isSms is true and is empty otherwise.
         */
        void onMarksSubmitted(int totalStudents, int appearingStudents, ArrayList<StudentMarks> studentMarks, boolean isSms, HashSet<Integer> paid_ids);

        void onSectionMarksSaved(int totalStudents, ArrayList<TestSections> sectionMarks, int attendeesNumber);
    }

    /**
     * Set only when the attaching context implements the interface; while it is null, upload does
     * nothing.
     */
    private MarksEditListener listener;
    /**
     * Parsed from the arguments on each onViewCreated, so submit edits this copy and not the
     * object given to newInstance.
     */
    private BatchStats stats;
    /**
     * Parallel to stats.getStudents(): row i belongs to student i, and submit relies on this when
     * it pairs them by index.
     */
    private final ArrayList<View> rows = new ArrayList<>();

    public static EditTestMarksFragment newInstance(TestBaseModel test, BatchStats batchStats) {
        EditTestMarksFragment fragment = new EditTestMarksFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TEST, test);
        args.putString(ARG_STATS, new Gson().toJson(batchStats));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MarksEditListener) listener = (MarksEditListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_test_marks, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stats = new Gson().fromJson(requireArguments().getString(ARG_STATS), BatchStats.class);
        TextView maxMarks = view.findViewById(R.id.tv_max_marks);
        LinearLayout container = view.findViewById(R.id.ll_marks_rows);
        CheckBox sendSms = view.findViewById(R.id.cb_send_sms);

        if (stats != null && stats.getMaxMarks() != null) {
            // Shows two decimals in a fixed locale, so 50.0 shows as "/ 50.00"; with no max, the
            // text stays as laid out.
            maxMarks.setText(String.format(Locale.US, "/ %.2f", stats.getMaxMarks()));
        }
        // A recreated view rebuilds its rows, so rows from an earlier view must not stay in the
        // list.
        rows.clear();
        if (stats != null && stats.getStudents() != null) {
            LayoutInflater inflater = LayoutInflater.from(requireContext());
            for (StudentMarks student : stats.getStudents()) {
                View row = inflater.inflate(R.layout.item_student_marks, container, false);
                ((TextView) row.findViewById(R.id.tv_student_name)).setText(student.getName());
                // Only the YES value counts as present here, so a student stored as absent with
                // saved marks starts unticked.
                boolean present = student.getIsPresent() == AppConstants.STATUS.YES.getValue();
                // a student without marks yet counts as present until unticked
                ((CheckBox) row.findViewById(R.id.cb_present)).setChecked(present || student.getMarks() == null);
                // Saved marks are shown as plain text, so 40.0 shows as "40.0"; without marks the
                // box stays empty.
                if (student.getMarks() != null) {
                    ((EditText) row.findViewById(R.id.et_marks)).setText(String.format(Locale.US, "%s", student.getMarks()));
                }
                container.addView(row);
                rows.add(row);
            }
        }
        // The SMS box is read when the button is tapped, not when the view was built.
        view.findViewById(R.id.btn_upload_marks).setOnClickListener(v -> submit(sendSms.isChecked()));
    }

    private void submit(boolean isSms) {
        if (listener == null || stats == null || stats.getStudents() == null) return;
        ArrayList<StudentMarks> marks = new ArrayList<>();
        HashSet<Integer> paidIds = new HashSet<>();
        int appearing = 0;
        for (int i = 0; i < rows.size(); i++) {
            View row = rows.get(i);
            StudentMarks student = stats.getStudents().get(i);
            boolean present = ((CheckBox) row.findViewById(R.id.cb_present)).isChecked();
            String text = ((EditText) row.findViewById(R.id.et_marks)).getText().toString().trim();
            if (present) {
                Double value = parse(text);
                // Marks must parse and fall in 0..max inclusive, with no upper limit when max is
                // unknown. With max 50, "50" passes, while "50.5", "-1" and an empty box stop the
                // upload.
                if (value == null || value < 0 || (stats.getMaxMarks() != null && value > stats.getMaxMarks())) {
                    Toast.makeText(requireContext(), R.string.enter_valid_marks, Toast.LENGTH_SHORT).show();
                    return;
                }
                student.setMarks(value);
                student.setIsPresent(AppConstants.STATUS.YES.getValue());
                appearing++;
                // the result SMS goes to the students who took the test
                if (isSms) paidIds.add(student.getStudentId());
            } else {
                // Whatever was typed for an absent student is dropped.
                student.setMarks(null);
                student.setIsPresent(AppConstants.STATUS.NO.getValue());
            }
            marks.add(student);
        }
        // The total comes from the stats, not from the number of rows, and appearing counts only
        // present students.
        listener.onMarksSubmitted(stats.getTotalStudents(), appearing, marks, isSms, paidIds);
    }

    private static Double parse(String text) {
        // Returns null for empty or unparseable text, so the caller treats both as invalid marks.
        if (TextUtils.isEmpty(text)) return null;
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

/*
 * Shows a test's result summary and each student's marks, with an edit button for offline tests.
 * The stats come from the arguments as Gson JSON when newInstance had them, and otherwise from the
 * host's getBatchStats when the view is created. The edit button checks the host's premium status
 * and then its edit permission before asking it to show the marks editor. The attaching context
 * must implement StatsListener for the host stats or the button to work.
 */
package co.valmera.app.ui.tutor.testdetails.stats;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.Locale;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/**
 * A test's results: how many appeared, the average and highest marks and each student's marks.
 * Stats not passed in come from the host, which reloads them on refreshStats. Offline marks are
 * edited from here when the host allows it.
 */
public class TestStatsFragment extends Fragment {

    public static final String TAG = "TestStatsFragment";
    private static final String ARG_STATS = "param_stats";
    private static final String ARG_TEST = "param_test";
    private static final String ARG_IS_ONLINE = "param_is_online_test";

    /** Implemented by the host screen. */
    public interface StatsListener {
        /**
         * Supplies the stats when none were passed in the arguments.
         */
        BatchStats getBatchStats();

        void showEditMarksFragment();

        void refreshStats();

        boolean checkPremiumStatus();

        boolean hasEditPermission();
    }

    /**
     * Null when the attaching context does not implement StatsListener; the stats then come only
     * from the arguments, and the edit button does nothing.
     */
    private StatsListener listener;

    public static TestStatsFragment newInstance(BatchStats batchStats, TestBaseModel test, boolean isOnlineTest) {
        TestStatsFragment fragment = new TestStatsFragment();
        Bundle args = new Bundle();
        // Null stats leave the key out, which tells onViewCreated to ask the host instead.
        if (batchStats != null) args.putString(ARG_STATS, new Gson().toJson(batchStats));
        args.putParcelable(ARG_TEST, test);
        args.putBoolean(ARG_IS_ONLINE, isOnlineTest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof StatsListener) listener = (StatsListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_stats, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        // The arguments take precedence over the host; with neither, the stats stay null and both
        // counts show as 0.
        BatchStats stats = args.containsKey(ARG_STATS) ? new Gson().fromJson(args.getString(ARG_STATS), BatchStats.class)
                : (listener == null ? null : listener.getBatchStats());
        TestBaseModel test = args.getParcelable(ARG_TEST);

        TextView appeared = view.findViewById(R.id.tv_appeared_count);
        TextView average = view.findViewById(R.id.tv_average_marks);
        TextView highest = view.findViewById(R.id.tv_highest_marks);
        TextView noAttempts = view.findViewById(R.id.tv_no_attempts);
        LinearLayout rows = view.findViewById(R.id.ll_student_marks);
        Button editMarks = view.findViewById(R.id.btn_edit_marks);

        // The average, highest marks and student rows appear only when at least one student
        // appeared. With 0 of 30 appeared, the screen shows the no-attempts text and hides both
        // figures.
        boolean any = stats != null && stats.getAppearedStudents() > 0;
        appeared.setText(getString(R.string.test_stats_appeared, stats == null ? 0 : stats.getAppearedStudents(),
                stats == null ? 0 : stats.getTotalStudents()));
        noAttempts.setVisibility(any ? View.GONE : View.VISIBLE);
        average.setVisibility(any ? View.VISIBLE : View.GONE);
        highest.setVisibility(any ? View.VISIBLE : View.GONE);
        if (any) {
            average.setText(getString(R.string.test_stats_average, marks(stats.getAverageMarks(), stats.getMaxMarks())));
            highest.setText(getString(R.string.test_stats_highest, marks(stats.getHighestMarks(), stats.getMaxMarks())));
            if (stats.getStudents() != null) {
                LayoutInflater inflater = LayoutInflater.from(requireContext());
                // Each student gets a row: formatted marks when present (YES), and the absent text
                // otherwise.
                for (StudentMarks student : stats.getStudents()) {
                    View row = inflater.inflate(R.layout.item_test_student_stat, rows, false);
                    ((TextView) row.findViewById(R.id.tv_stat_name)).setText(student.getName());
                    ((TextView) row.findViewById(R.id.tv_stat_marks)).setText(student.getIsPresent() == AppConstants.STATUS.YES.getValue()
                            ? marks(student.getMarks(), stats.getMaxMarks()) : getString(R.string.absent));
                    rows.addView(row);
                }
            }
        }

        // only offline marks are entered by the tutor
        boolean offline = test != null && test.getTestType() == AppConstants.TEST_TYPE.Offline.getValue();
        // Shown only when the test's type is Offline and the caller did not flag the test as
        // online.
        editMarks.setVisibility(offline && !args.getBoolean(ARG_IS_ONLINE) ? View.VISIBLE : View.GONE);
        editMarks.setOnClickListener(v -> {
            // Nothing happens here when there is no host or the premium check returns false; edit
            // permission is checked only after the premium check passes.
            if (listener == null || !listener.checkPremiumStatus()) return;
            if (listener.hasEditPermission()) {
                listener.showEditMarksFragment();
            } else {
                android.widget.Toast.makeText(requireContext(), R.string.faculty_access_error, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Formats to two decimals and appends the max when it is known. 42.5 of 50 gives "42.50 /
     * 50.00", 42.5 with no max gives "42.50", and missing marks give "-".
     */
    private static String marks(Double scored, Double max) {
        if (scored == null) return "-";
        String text = String.format(Locale.US, "%.2f", scored);
        return max == null ? text : text + String.format(Locale.US, " / %.2f", max);
    }
}

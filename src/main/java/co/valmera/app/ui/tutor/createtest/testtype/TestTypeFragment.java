/*
 * Offers three test types as separate radio buttons kept exclusive by hand, plus a name box, all
 * seeded from the test in the arguments. On view creation it also passes the batches and selected
 * batch from its arguments to the host. Picking a type updates the held test and the host, and
 * shows the name box only for offline and practice tests. Next checks the type and name, then
 * passes the test to onTestLoaded in edit mode or to onTestTypeSubmitted otherwise.
 */
package co.valmera.app.ui.tutor.createtest.testtype;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/**
 * First step of the assign/edit-test wizard: online, offline or practice, and the name of an
 * offline or practice test (an online test is named after its topic). In edit mode the type is
 * fixed.
 */
public class TestTypeFragment extends Fragment {

    public static final String TAG = "TestTypeFragment";
    private static final String PARAM_TEST = "param_test";
    private static final String PARAM_BATCHES = "param_batches";
    private static final String PARAM_SELECTED_BATCH = "param_selected_batch";
    private static final String PARAM_IS_EDIT = "PARAM_IS_EDIT";
    private static final String PARAM_STUDENTS_COUNT = "param_students_count";

    /** Implemented by the host; every method has a no-op default so each host overrides what it uses. */
    public interface TestTypeListener {
        default void setTestType(int type) {
        }

        default void onTestTypeSubmitted(TestBaseModel test) {
        }

        /** Editing: the test as the type step leaves it, to go on with. */
        default void onTestLoaded(TestBaseModel test) {
        }

        default void setBatches(ArrayList<BatchBaseModel> batches) {
        }

        default void setSelectedBatch(BatchBaseModel selectedBatch) {
        }
    }

    private TestTypeListener listener;
    /**
     * The test being built or edited: the argument's test when one was sent, otherwise a fresh
     * TestBaseModel. Type and name changes go straight into it.
     */
    private TestBaseModel test;
    private boolean isEdit;
    public RadioButton rbOnline;
    public RadioButton rbOffline;
    public RadioButton rbPractice;
    public EditText etTestName;

    public static TestTypeFragment newInstance(TestBaseModel test, ArrayList<BatchBaseModel> batches, BatchBaseModel selectedBatch,
                                               boolean isEdit, int studentsCount) {
        TestTypeFragment fragment = new TestTypeFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_TEST, test);
        args.putParcelableArrayList(PARAM_BATCHES, batches);
        args.putParcelable(PARAM_SELECTED_BATCH, selectedBatch);
        args.putBoolean(PARAM_IS_EDIT, isEdit);
        args.putInt(PARAM_STUDENTS_COUNT, studentsCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails here when the host activity does not implement the listener, rather than at the
        // first callback.
        if (context instanceof TestTypeListener) {
            listener = (TestTypeListener) context;
        } else {
            throw new RuntimeException(context + " must implement TestTypeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        TestBaseModel sent = args.getParcelable(PARAM_TEST);
        test = sent == null ? new TestBaseModel() : sent;
        isEdit = args.getBoolean(PARAM_IS_EDIT);
        ArrayList<BatchBaseModel> batches = args.getParcelableArrayList(PARAM_BATCHES);
        BatchBaseModel selectedBatch = args.getParcelable(PARAM_SELECTED_BATCH);
        // Batch data goes to the host on each view creation, and only when the arguments contain
        // it.
        if (batches != null) listener.setBatches(batches);
        if (selectedBatch != null) listener.setSelectedBatch(selectedBatch);

        rbOnline = view.findViewById(R.id.rb_online);
        rbOffline = view.findViewById(R.id.rb_offline);
        rbPractice = view.findViewById(R.id.rb_practice);
        etTestName = view.findViewById(R.id.et_test_name);
        // The radios are set from the test's type before their listeners exist, so seeding the
        // screen neither calls the host nor unchecks the other radios.
        int type = test.getTestType();
        rbOnline.setChecked(type == AppConstants.TEST_TYPE.Online.getValue());
        rbOffline.setChecked(type == AppConstants.TEST_TYPE.Offline.getValue());
        rbPractice.setChecked(type == AppConstants.TEST_TYPE.Practice.getValue());
        if (test.getTestName() != null) etTestName.setText(test.getTestName());
        rbOnline.setEnabled(!isEdit);
        rbOffline.setEnabled(!isEdit);
        rbPractice.setEnabled(!isEdit);
        // Each radio reports its own type constant together with its new checked state.
        rbOnline.setOnCheckedChangeListener((b, checked) -> onTypeChecked(checked, AppConstants.TEST_TYPE.Online.getValue()));
        rbOffline.setOnCheckedChangeListener((b, checked) -> onTypeChecked(checked, AppConstants.TEST_TYPE.Offline.getValue()));
        rbPractice.setOnCheckedChangeListener((b, checked) -> onTypeChecked(checked, AppConstants.TEST_TYPE.Practice.getValue()));
        updateNameField();

        Button bNext = view.findViewById(R.id.b_next);
        bNext.setOnClickListener(v -> onNextClicked());
    }

    private void onTypeChecked(boolean checked, int type) {
        // Unchecks arrive here too, from the setChecked(false) calls below, and stop at this
        // guard. Checking Practice unchecks Online and Offline, whose calls return here, and then
        // the test and the host get the Practice type.
        if (!checked) return;
        // Every radio except the chosen one is unchecked.
        if (type != AppConstants.TEST_TYPE.Online.getValue()) rbOnline.setChecked(false);
        if (type != AppConstants.TEST_TYPE.Offline.getValue()) rbOffline.setChecked(false);
        if (type != AppConstants.TEST_TYPE.Practice.getValue()) rbPractice.setChecked(false);
        test.setTestType(type);
        listener.setTestType(type);
        updateNameField();
    }

    private void updateNameField() {
        // Visible only for offline or practice; online or any other type value hides it.
        etTestName.setVisibility(test.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()
                || test.getTestType() == AppConstants.TEST_TYPE.Practice.getValue() ? View.VISIBLE : View.GONE);
    }

    private void onNextClicked() {
        int type = test.getTestType();
        // A type not equal to any of the three constants is refused with select_test_type.
        if (type != AppConstants.TEST_TYPE.Online.getValue() && type != AppConstants.TEST_TYPE.Offline.getValue()
                && type != AppConstants.TEST_TYPE.Practice.getValue()) {
            showMessage(getString(R.string.select_test_type));
            return;
        }
        // Offline and practice tests need a non-blank name, stored trimmed, so "  Unit 3 " is
        // saved as "Unit 3". An online test keeps whatever name it already had.
        if (type != AppConstants.TEST_TYPE.Online.getValue()) {
            String name = etTestName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showMessage(getString(R.string.enter_test_name));
                return;
            }
            test.setTestName(name);
        }
        // The same test object goes to the host either way; edit mode only chooses which callback
        // receives it.
        if (isEdit) listener.onTestLoaded(test);
        else listener.onTestTypeSubmitted(test);
    }

    private void showMessage(String message) {
        // Shown only when the host is a BaseActivity; otherwise the step stays put with no
        // feedback.
        if (getActivity() instanceof co.valmera.app.ui.base.BaseActivity) {
            ((co.valmera.app.ui.base.BaseActivity) getActivity()).showMessage(message);
        }
    }
}

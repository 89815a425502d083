package co.valmera.app.ui.student.cms.instructions;

import android.content.Intent;
import android.os.Bundle;

import co.valmera.app.databinding.ActivityInstructionsBinding;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.student.cms.taketest.TestTakingActivity;
import co.valmera.vs.R;

/**
 * The instructions of an in-app test ("PARAM_TEST_ID"); its start button opens the test in
 * TestTakingActivity. Callers also pass the test's CMS access token ("PARAM_CMS_ACT").
 */
public class InstructionsActivity extends BaseActivity {

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInstructionsBinding binding = ActivityInstructionsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        int testId = getIntent().getIntExtra("PARAM_TEST_ID", -1);
        binding.tvInstructionsTitle.setText(getString(R.string.label_test_instructions_title, testId));
        binding.bStartTest.setOnClickListener(v -> {
            startActivity(new Intent(this, TestTakingActivity.class).putExtra("PARAM_TEST_ID", testId));
            finish();
        });
    }
}

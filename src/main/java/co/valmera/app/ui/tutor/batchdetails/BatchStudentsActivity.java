package co.valmera.app.ui.tutor.batchdetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment;
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity;

/**
 * The tutor's students screen of a batch: hosts a BatchStudentFragment for the batch in the extras
 * and shows it (onVisible) once it is laid out. PARAM_IS_BATCH_PREMIUM says whether the batch may
 * be changed; "Add students" opens AddStudentsActivity for the batch.
 */
public class BatchStudentsActivity extends BaseActivity implements StudentsFragment.StudentsFragmentListener {

    public BatchStudentFragment fragment;

    public static Intent newIntent(Context context, BatchBaseModel batch, boolean canModifyBatch) {
        return new Intent(context, BatchStudentsActivity.class).putExtra("PARAM_BATCH_CODE", batch.getBatchCode())
                .putExtra("PARAM_BATCH_ID", batch.getBatchId()).putExtra("PARAM_BATCH_OWNER_ID", batch.getOwnerId())
                .putExtra("PARAM_BATCH_SHARE_MESSAGE", batch.getShareMessage()).putExtra("PARAM_IS_ONLINE_BATCH", batch.getIsOnline() == 1)
                .putExtra("PARAM_IS_BATCH_PREMIUM", canModifyBatch);
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        int containerId = savedInstanceState != null ? savedInstanceState.getInt("STATE_CONTAINER_ID", View.NO_ID) : View.NO_ID;
        container.setId(containerId != View.NO_ID ? containerId : View.generateViewId());
        setContentView(container);
        setTitle(getIntent().getStringExtra("PARAM_BATCH_CODE"));
        if (savedInstanceState != null) {
            fragment = (BatchStudentFragment) getSupportFragmentManager().findFragmentById(container.getId());
        }
        if (fragment == null) {
            fragment = BatchStudentFragment.newBatchInstance(getIntent().getStringExtra("PARAM_BATCH_SHARE_MESSAGE"),
                    getIntent().getStringExtra("PARAM_BATCH_CODE"), getIntent().getIntExtra("PARAM_BATCH_ID", -1),
                    getIntent().getIntExtra("PARAM_BATCH_OWNER_ID", -1), getIntent().getBooleanExtra("PARAM_IS_ONLINE_BATCH", false), null);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATE_CONTAINER_ID", fragment.getId());
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Shown once laid out, when its pager has made the two lists (as a selected tab would be).
        View root = fragment.getView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                fragment.onVisible();
            }
        });
    }

    @Override
    public boolean canModifyBatch() {
        return getIntent().getBooleanExtra("PARAM_IS_BATCH_PREMIUM", false);
    }

    /** "Add students" was pressed: students are added to this batch. */
    @Override
    public void onBatchChanged() {
        startActivity(new Intent(this, AddStudentsActivity.class).putExtra("PARAM_BATCH_ID", getIntent().getIntExtra("PARAM_BATCH_ID", -1))
                .putExtra("PARAM_BATCH_CODE", getIntent().getStringExtra("PARAM_BATCH_CODE")).putExtra("param_add_type", 4));
    }

    // The two below come only from join-request lists (RequestedStudentsActivity), which this screen does not show.
    @Override
    public void updateStudentCount(int count) {
    }

    @Override
    public void setShareButtonVisible(boolean visible) {
    }
}

package co.valmera.app.ui.tutor.batchdetails;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment;
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment;
import co.valmera.vs.R;

/**
 * Stands in for the tutor's batch screen (not in this build) around its students tab: hosts a
 * BatchStudentFragment for the batch in the extras and shows it (onVisible) once it is laid out.
 */
public class BatchStudentsHost extends BaseActivity implements StudentsFragment.StudentsFragmentListener {

    public BatchStudentFragment fragment;
    public int batchChangedCalls;

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        fragment = BatchStudentFragment.newBatchInstance(getIntent().getStringExtra("PARAM_BATCH_SHARE_MESSAGE"),
                getIntent().getStringExtra("PARAM_BATCH_CODE"), getIntent().getIntExtra("PARAM_BATCH_ID", -1),
                getIntent().getIntExtra("PARAM_BATCH_OWNER_ID", -1), false, null);
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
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
        return true;
    }

    @Override
    public void onBatchChanged() {
        batchChangedCalls++;
    }

    @Override
    public void updateStudentCount(int count) {
    }

    @Override
    public void setShareButtonVisible(boolean visible) {
    }
}

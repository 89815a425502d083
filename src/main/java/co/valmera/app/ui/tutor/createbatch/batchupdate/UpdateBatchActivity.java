/*
 * Takes the batch from param_batch_details and closes at once without it. On save it sends the
 * trimmed subject as the name property to addBatchSubject for that batch's id. On success it
 * returns the batch object it received under its own result code rather than RESULT_OK, so a
 * caller has to check for RESULT_BATCH_UPDATED. On failure it stays open and shows the server's
 * message or a generic one.
 */
package co.valmera.app.ui.tutor.createbatch.batchupdate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.JsonObject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The batch details a test needs: its owner adds a subject. A saved change returns
 * RESULT_BATCH_UPDATED with the batch ("param_batch_details").
 */
public class UpdateBatchActivity extends BaseActivity {

    /**
     * The result code for a saved subject; a caller that tests only for RESULT_OK will not see
     * this result.
     */
    public static final int RESULT_BATCH_UPDATED = 12311;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private BatchBaseModel batch;

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_batch_subjects);
        batch = getIntent().getParcelableExtra("param_batch_details");
        // Without a batch there is no id to send, so the screen ends before the save button is
        // wired.
        if (batch == null) {
            finish();
            return;
        }
        findViewById(R.id.b_save).setOnClickListener(v -> save());
    }

    private void save() {
        EditText etSubject = findViewById(R.id.et_subject);
        String subject = etSubject.getText().toString().trim();
        // A subject of only spaces is trimmed to empty and refused.
        if (TextUtils.isEmpty(subject)) {
            showMessageRes(R.string.please_select_subject);
            return;
        }
        DataManager dataManager = userRepository;
        JsonObject body = new JsonObject();
        body.addProperty("name", subject);
        SchedulerProvider schedulers = schedulerProvider;
        // batch is non-null here, because onCreate returns before the listener is set when it is
        // null.
        disposables.add(dataManager.addBatchSubject(batch.getBatchId(), body)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.ui())
                .subscribe(response -> {
                    // The batch goes back as it came in; the new subject is not put into it here.
                    setResult(RESULT_BATCH_UPDATED, new Intent().putExtra("param_batch_details", batch));
                    finish();
                }, throwable -> {
                    RetrofitException error = RetrofitException.from(throwable);
                    showMessage(error.getError() != null ? error.getError() : getString(R.string.some_error));
                }));
    }

    @Override
    public void onDestroy() {
        // Disposing stops pending callbacks, so setResult and finish never run after destruction.
        disposables.dispose();
        super.onDestroy();
    }
}

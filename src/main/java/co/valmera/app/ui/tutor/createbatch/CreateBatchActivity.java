/*
 * Takes a batch name, validates it after trimming and posts it as the name property through the
 * user repository. When the server answers, the screen closes; the response body is not read and
 * no result code is set. On failure it stays open and shows the server's message or a generic one.
 * Requests live in one CompositeDisposable that is disposed in onDestroy.
 */
package co.valmera.app.ui.tutor.createbatch;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.JsonObject;

import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;

/** A new batch of the tutor: its name, sent to the server, which gives it a code. */
public class CreateBatchActivity extends BaseActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_batch);
        findViewById(R.id.b_save).setOnClickListener(v -> save());
    }

    private void save() {
        String name = ((EditText) findViewById(R.id.et_batch_name)).getText().toString().trim();
        // Trimming first means a name of only spaces is refused and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            showMessageRes(R.string.please_enter_batch_name);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        disposables.add(userRepository.createBatch(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> finish(), throwable -> {
                    RetrofitException error = RetrofitException.from(throwable);
                    // A RetrofitException without an error text falls back to the generic
                    // some_error message.
                    showMessage(error.getError() != null ? error.getError() : getString(R.string.some_error));
                }));
    }

    @Override
    public void onDestroy() {
        // Disposing stops pending callbacks, so finish or showMessage never run on a destroyed
        // screen.
        disposables.dispose();
        super.onDestroy();
    }
}

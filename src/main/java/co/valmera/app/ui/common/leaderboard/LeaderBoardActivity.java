/*
 * Shows a test's leaderboard from the server. onCreate reads the ids, type and row limit from the
 * intent and starts one request. On success, showLeaderboard inflates one row per entry into a
 * LinearLayout and shows an empty-state label when there are none. On failure, the error text, if
 * any, goes to onError. The request's subscription is held in disposables until onDestroy.
 */
package co.valmera.app.ui.common.leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A batch test's leaderboard: rank, name and marks of its best students (PARAM_LIMIT rows).
 * Extras: PARAM_BATCH_TEST_ID, PARAM_TEST_ID, PARAM_TYPE, PARAM_LIMIT.
 */
public class LeaderBoardActivity extends BaseActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.leaderboard);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Missing ids fall back to -1, a missing limit to 10, and a missing type stays null; all
        // are passed on unchanged.
        int batchTestId = getIntent().getIntExtra("PARAM_BATCH_TEST_ID", -1);
        int testId = getIntent().getIntExtra("PARAM_TEST_ID", -1);
        int limit = getIntent().getIntExtra("PARAM_LIMIT", 10);
        String type = getIntent().getStringExtra("PARAM_TYPE");
        showProgress();
        // Progress is hidden on both outcomes, and the response's "data" object is what
        // showLeaderboard reads.
        disposables.add(userRepository.fetchTestLeaderboard(batchTestId, testId, type, limit)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    hideProgress();
                    showLeaderboard(response.getAsJsonObject("data"));
                }, throwable -> {
                    hideProgress();
                    RetrofitException error = RetrofitException.from(throwable);
                    // When the throwable can't be turned into a RetrofitException, onError gets
                    // null.
                    onError(error == null ? null : error.getError());
                }));
    }

    private void showLeaderboard(JsonObject data) {
        LinearLayout list = findViewById(R.id.ll_leaderboard);
        LayoutInflater inflater = LayoutInflater.from(this);
        // maxMarks is optional: if it is absent or JSON null, rows show marks alone instead of
        // "marks / max".
        boolean hasMax = data.has("maxMarks") && !data.get("maxMarks").isJsonNull();
        for (JsonElement element : data.getAsJsonArray("leaderboard")) {
            JsonObject row = element.getAsJsonObject();
            View item = inflater.inflate(R.layout.item_test_student_stat, list, false);
            // A JSON-null name shows as "-", so a row still reads as e.g. "3. -".
            String name = row.get("name").isJsonNull() ? "-" : row.get("name").getAsString();
            ((TextView) item.findViewById(R.id.tv_stat_name)).setText(row.get("rank").getAsInt() + ". " + name);
            // Locale.US keeps a dot as the decimal separator whatever the device locale; e.g.
            // marks 45.5 with maxMarks 60 give "45.50 / 60.00".
            String marks = String.format(Locale.US, "%.2f", row.get("marks").getAsDouble());
            if (hasMax) marks += String.format(Locale.US, " / %.2f", data.get("maxMarks").getAsDouble());
            ((TextView) item.findViewById(R.id.tv_stat_marks)).setText(marks);
            list.addView(item);
        }
        // The list only ever gets these rows, so a zero child count means the leaderboard array
        // was empty.
        findViewById(R.id.tv_leaderboard_empty).setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Disposing stops a pending request from calling back into a destroyed activity.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }
}

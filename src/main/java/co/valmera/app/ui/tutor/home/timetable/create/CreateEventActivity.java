package co.valmera.app.ui.tutor.home.timetable.create;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Locale;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.databinding.ActivityCreateEventBinding;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.DateUtils2;
import co.valmera.vs.R;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Creates a timetable event, or edits one ("PARAM_IS_UPDATING" with "PARAM_EVENT_ID"), from its
 * name, date (yyyy-MM-dd), time (HH:mm) and batch name. A saved event finishes with RESULT_OK.
 */
public class CreateEventActivity extends BaseActivity {

    private ActivityCreateEventBinding binding;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean isUpdating;
    private int eventId = -1;
    private String date;
    private String time;

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCreateEventBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        isUpdating = getIntent().getBooleanExtra("PARAM_IS_UPDATING", false);
        setTitle(isUpdating ? R.string.label_edit_details : R.string.label_create_event);
        if (isUpdating) {
            eventId = getIntent().getIntExtra("PARAM_EVENT_ID", -1);
            binding.etEventName.setText(getIntent().getStringExtra("PARAM_EVENT_NAME"));
            binding.etBatchName.setText(getIntent().getStringExtra("PARAM_BATCH_NAME"));
            date = getIntent().getStringExtra("PARAM_EVENT_DATE");
            time = getIntent().getStringExtra("PARAM_EVENT_TIME");
        }
        binding.tvEventDate.setText(date);
        binding.tvEventTime.setText(time);
        binding.tvEventDate.setOnClickListener(v -> pickDate());
        binding.tvEventTime.setOnClickListener(v -> pickTime());
        binding.btnSaveEvent.setOnClickListener(v -> save());
    }

    private void pickDate() {
        Calendar calendar = date != null ? DateUtils2.parseDate(date, "yyyy-MM-dd") : Calendar.getInstance();
        new DatePickerDialog(this, (view, year, month, day) -> {
            date = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day);
            binding.tvEventDate.setText(date);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime() {
        Calendar calendar = Calendar.getInstance();
        if (time != null) calendar.setTime(DateUtils2.parseTime(time));
        new TimePickerDialog(this, (view, hour, minute) -> {
            time = DateUtils2.padTime(String.valueOf(hour)) + ":" + DateUtils2.padTime(String.valueOf(minute));
            binding.tvEventTime.setText(time);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }

    private void save() {
        String name = binding.etEventName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showSnackbar(getString(R.string.label_enter_event_name));
            return;
        }
        if (date == null || time == null) {
            showSnackbar(getString(R.string.label_pick_event_date_time));
            return;
        }
        JsonObject event = new JsonObject();
        event.addProperty("name", name);
        event.addProperty("date", date);
        event.addProperty("time", time);
        event.addProperty("batchName", binding.etBatchName.getText().toString().trim());
        Single<BaseResponseModel> call = isUpdating
                ? userRepository.updateTimetableEvent(eventId, event)
                : userRepository.createTimetableEvent(event);
        showProgress();
        disposables.add(call.subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    hideProgress();
                    setResult(RESULT_OK);
                    finish();
                }, throwable -> {
                    hideProgress();
                    RetrofitException error = RetrofitException.from(throwable);
                    onError(error.getError() != null ? error.getError() : getString(R.string.api_default_error));
                }));
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}

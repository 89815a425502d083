/*
 * Screen that keeps one inflated row per grade inside gradesLayout, and those rows are the only
 * copy of the scale while it is edited. fetchGrading fills them from the server when the screen is
 * created. saveGrading reads the rows back in screen order into a JSON body, and the server's
 * reply replaces every row through showGrades. Both requests share onRequestFailed for errors, and
 * their subscriptions are held in disposables until onDestroy.
 */
package co.valmera.app.ui.common.customgrading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import co.valmera.app.data.model.grading.GradingResponse;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The org's grading scale, which a tutor admin edits: each grade's name and the lowest percentage
 * that earns it, highest grade first.
 */
public class CustomGradingActivity extends BaseActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private LinearLayout gradesLayout;

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_grading);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings_custom_grading);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        gradesLayout = findViewById(R.id.ll_grades);
        // A new row starts with an empty name and a blank percentage.
        findViewById(R.id.btn_add_grade).setOnClickListener(v -> addGradeRow("", null));
        findViewById(R.id.btn_save_grading).setOnClickListener(v -> saveGrading());
        fetchGrading();
    }

    private void fetchGrading() {
        showProgress();
        disposables.add(userRepository.fetchGrading()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showGrades, this::onRequestFailed));
    }

    private void showGrades(GradingResponse response) {
        hideProgress();
        // The old rows are removed first, so a reload or a save reply does not duplicate them;
        // when the data or its grades are null the list is left empty.
        gradesLayout.removeAllViews();
        ArrayList<GradingResponse.Grade> grades = response.getData() == null ? null : response.getData().getGrades();
        if (grades == null) return;
        for (GradingResponse.Grade grade : grades) {
            addGradeRow(grade.getName(), grade.getMinPercentage());
        }
    }

    private void addGradeRow(String name, Integer minPercentage) {
        // Inflating with attachToRoot false gives the row the parent's layout params without
        // adding it; addView below adds it once.
        View row = LayoutInflater.from(this).inflate(R.layout.item_grade, gradesLayout, false);
        ((EditText) row.findViewById(R.id.et_grade_name)).setText(name);
        ((EditText) row.findViewById(R.id.et_grade_min)).setText(minPercentage == null ? "" : String.valueOf(minPercentage));
        gradesLayout.addView(row);
    }

    /**
     * Rows with no name are left out. Each kept grade needs a percentage from 0 to 100; the server
     * checks the order.
     */
    private void saveGrading() {
        JsonArray grades = new JsonArray();
        // Rows are read in on-screen order, which is the order the grades are sent.
        for (int i = 0; i < gradesLayout.getChildCount(); i++) {
            View row = gradesLayout.getChildAt(i);
            String name = ((EditText) row.findViewById(R.id.et_grade_name)).getText().toString().trim();
            String min = ((EditText) row.findViewById(R.id.et_grade_min)).getText().toString().trim();
            // A row with a blank name is skipped even if it has a percentage.
            if (name.isEmpty()) continue;
            int percentage;
            try {
                percentage = Integer.parseInt(min);
            } catch (NumberFormatException e) {
                // A blank or non-numeric entry, such as "" or "12.5", becomes -1 so the range
                // check below rejects it.
                percentage = -1;
            }
            if (percentage < 0 || percentage > 100) {
                // One bad row stops the whole save, and no request is sent.
                showMessageRes(R.string.grade_percentage_invalid);
                return;
            }
            JsonObject grade = new JsonObject();
            grade.addProperty("name", name);
            grade.addProperty("minPercentage", percentage);
            grades.add(grade);
        }
        // The body is {"grades":[{"name":…,"minPercentage":…},…]}; if every row was skipped, an
        // empty array is sent.
        JsonObject body = new JsonObject();
        body.add("grades", grades);
        showProgress();
        disposables.add(userRepository.updateGrading(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    showGrades(response);
                    showMessageRes(R.string.grading_saved);
                }, this::onRequestFailed));
    }

    private void onRequestFailed(Throwable throwable) {
        hideProgress();
        // Any other kind of throwable passes null to onError.
        onError(throwable instanceof RetrofitException ? ((RetrofitException) throwable).getError() : null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // dispose, unlike clear, also disposes anything added to the container afterwards.
        disposables.dispose();
        super.onDestroy();
    }
}

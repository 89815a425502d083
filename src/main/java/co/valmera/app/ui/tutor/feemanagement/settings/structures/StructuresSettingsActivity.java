/*
 * Lists the tutor's fee structures and lets the user add, edit or delete them. onCreate binds the
 * views, attaches the presenter, builds the adapter and asks the presenter for the structures. The
 * presenter answers through onStructuresLoaded or onLoadError. Deletes go through a confirmation
 * dialog, and a success comes back as onStructureDeleted, which removes that row locally. Adding
 * and editing open FeeStructureActivity with request code 7532, and a RESULT_OK from it triggers a
 * full reload.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.structures;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.model.payments.structure.FeeStructureModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.feemanagement.structure.FeeStructureActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.analytics.events.EventTracker;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import mobile.client.app.ui.tutor.fees.settings.structures.StructuresPresenter;
import mobile.client.app.ui.tutor.fees.settings.structures.StructuresView;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.CrashLogger;

import java.util.ArrayList;

import javax.inject.Inject;

public class StructuresSettingsActivity extends BaseActivity implements StructuresView, StructuresAdapter.StructureActionListener {
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.rv_structures)
    public RecyclerView recyclerStructures;

    @BindView(R.id.ll_no_structures)
    public View ll_no_structures;

    @Inject
    public StructuresPresenter<StructuresView> presenter;

    public StructuresAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_structures_settings);
        // The adapter must exist before the fetch starts, because onStructuresLoaded writes into
        // it.
        setupInjection();
        setupRecyclerView();
        presenter.fetchFeeStructures(presenter.getRequestContext());
    }

    public final void setupInjection() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().injectStructuresSettingsActivity(this);
        presenter.onAttach(this);
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.manage_fee_structures);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called by the presenter when a request begins. It records this screen and an analytics
     * event.
     */
    @Override
    public void onLoadingStarted() {
        AnalyticsManager.getInstance().trackActivity(this);
        AppConstants.trackEvent("Fee Structure Delete");
    }

    @Override
    public void onStructuresLoaded(FeeStructureModel feeStructureModel) {

        // The list is cleared before adding, so a repeated load replaces rows instead of
        // duplicating them.
        adapter.clearStructures();
        adapter.addStructures(feeStructureModel.getStructures());

        // The empty-state view is shown only when the loaded list has no entries, and hidden
        // otherwise.
        if (adapter.getItemCount() < 1)
            ll_no_structures.setVisibility(View.VISIBLE);
        else
            ll_no_structures.setVisibility(View.GONE);
    }

    public final void setupRecyclerView() {
        setupToolbar();
        // The adapter starts empty and owns this list. The activity itself handles edit and delete
        // taps.
        adapter = new StructuresAdapter(this, new ArrayList<>(), this);
        recyclerStructures.setAdapter(adapter);
        recyclerStructures.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onLoadError() {
        // A failed load closes the screen rather than showing an empty list.
        showMessageRes(R.string.error_load);
        finish();
    }

    @Override
    public void onDeleteStructure(FeeStructure feeStructure) {
        // The EzEMI flag is passed along so the analytics event for the delete can include it.
        showDeleteConfirmation(feeStructure.getId(), feeStructure.getEzEMIAllowed());
    }

    public final void showDeleteConfirmation(final int feeStructureId, final int ezEmiAllowed) {
        ConfirmDeleteDialog confirmDialog = ConfirmDeleteDialog.newInstance(
                getString(R.string.cancel),
                getString(R.string.delete),
                getString(R.string.delete_fee_template), null);
        confirmDialog.setDialogListener(new ConfirmDialogListener() {
            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                // An analytics failure is only logged, so the deletion request is still sent.
                try {
                    EventTracker.StructureDeleter.trackStructureDelete(StructuresSettingsActivity.this, ezEmiAllowed);
                } catch (Exception v) {
                    CrashLogger.logException(v);
                }
                showMessage(getString(R.string.deleting_template));
                // The row stays in the list until the presenter confirms the delete through
                // onStructureDeleted.
                presenter.deleteFeeStructure(feeStructureId, presenter.getRequestContext());
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show(getSupportFragmentManager(), ConfirmDeleteDialog.TAG);
    }

    @Override
    public void onStructureDeleted(int id) {
        showMessage(getString(R.string.structure_deleted_successfully));
        // Rows are removed by structure id, not by position, so a list that changed while the
        // request was running still loses the right row.
        adapter.removeStructure(id);
    }

    @OnClick(R.id.btn_add_structure)
    public void onAddStructureClicked() {
        // 7532 is the request code for both adding and editing a fee structure
        startActivityForResult(new Intent(this, FeeStructureActivity.class), 7532);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add or edit changes nothing. On success the list is cleared and fetched
        // again, because the edited or new structure is not returned here.
        if (requestCode == 7532 && resultCode == RESULT_OK) {
            adapter.clearStructures();
            presenter.fetchFeeStructures(presenter.getRequestContext());
        }
    }

    @Override
    public void onEditStructure(FeeStructure feeStructure) {
        // Editing opens the same activity as adding, with the structure under
        // "param_fee_structure" and the same request code, so both cases share one reload path.
        startActivityForResult(new Intent(this, FeeStructureActivity.class).putExtra("param_fee_structure", feeStructure), 7532);
    }

    @Override
    public ActivityComponent getViewModel() { return null; }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_single_option, menu);

        // The shared single-option menu is turned into an icon-only add button by giving it an
        // empty title.
        MenuItem option = menu.findItem(R.id.option_1);
        option.setIcon(R.drawable.ic_add_plus);
        option.setTitle("");

        return true;
    }

    @Override
    public void onDestroy() {
        // The presenter is null-checked in case destruction happens before injection completed.
        if (presenter != null)
            presenter.onDetach();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        // The toolbar add icon and the layout's add button both lead to the same add flow.
        if (id == R.id.option_1) {
            onAddStructureClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

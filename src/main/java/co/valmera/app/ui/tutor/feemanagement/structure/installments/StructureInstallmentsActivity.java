/*
 * Screen that reviews a fee structure's instalments before the structure is saved. onCreate
 * requires four intent extras, namely the structure, a tax percentage and two flags, then binds
 * the views, injects and attaches the presenter, and fills a summary header and the instalment
 * list. Editing a row opens EditInstallmentActivity with request code 782, and an OK result writes
 * the edited instalment into the adapter, sets the structure amount to the sum of all instalments
 * and redraws the summary. Save logs an analytics event and asks the presenter to update or create
 * the structure depending on isUpdating; the presenter's created and edited callbacks return the
 * structure to the caller and close the screen.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import shared.app.core.analytics.events.FeeStructureEvents;
import co.valmera.app.ui.base.ActivityComponent;
import shared.app.core.ui.tutor.fees.structure.installments.FeeStructureView;
import shared.app.core.ui.tutor.fees.structure.installments.InstalmentPresenter;
import shared.app.core.utils.ActivityTracker;
import shared.app.core.utils.ErrorReporter;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

public class StructureInstallmentsActivity extends BaseActivity implements FeeStructureView, StructureInstallmentAdapter.InstalmentEditListener {

    @Inject
    public InstalmentPresenter<FeeStructureView> mPresenter;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.tv_template_name)
    public TextView tv_template_name;

    @BindView(R.id.tv_fee_amount)
    public TextView tv_fee_amount;

    @BindView(R.id.tv_tax_amount_label)
    public TextView tv_tax_amount_label;

    @BindView(R.id.tv_tax_amount)
    public TextView tv_tax_amount;

    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;

    @BindView(R.id.tv_num_installments)
    public TextView tv_num_installments;

    @BindView(R.id.rv_structure_installments)
    public RecyclerView rv_structure_installments;

    // data
    public boolean isUpdating;
    /**
     * A tax percentage read from the intent; it is passed to the adapter and the edit screen and
     * drives the summary when the tax type excludes tax.
     */
    public float taxValue;
    public StructureInstallmentAdapter adapter;
    public FeeStructure feeStructure;
    /**
     * Read from the intent and used only as an argument to updateFeeStructure.
     */
    public boolean isAutoChanged;

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_structure_installments);
        // All four extras must be present; otherwise the screen shows an error and finishes
        // without binding views or attaching the presenter, which is why onDestroy checks
        // mPresenter for null.
        if (getIntent().hasExtra("param_fee_structure")
                && getIntent().hasExtra("PARAM_TAX_VALUE")
                && getIntent().hasExtra("PARAM_IS_UPDATING")
                && getIntent().hasExtra("PARAM_IS_AUTO_CHANGED")) {
            taxValue = getIntent().getFloatExtra("PARAM_TAX_VALUE", 0);
            isUpdating = getIntent().getBooleanExtra("PARAM_IS_UPDATING", false);
            feeStructure = getIntent().getParcelableExtra("param_fee_structure");
            isAutoChanged = getIntent().getBooleanExtra("PARAM_IS_AUTO_CHANGED", false);
            // This must run before setupViews, because setupViews uses the view fields that are
            // bound here.
            injectDependencies();
            setupViews();
        } else {
            showMessageRes(R.string.loading_error);
            finish();
        }
    }

    public final void injectDependencies() {
        // Views are bound before injection, and the Unbinder is handed to the base activity.
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        // Attaching lets the presenter call back into this view, and onDestroy detaches it.
        mPresenter.onAttach(this);
    }

    public final void setupViews() {
        setupToolbar();
        tv_template_name.setText(feeStructure.getName());
        updateSummary();
        setupRecyclerView();
    }

    public final void setupRecyclerView() {
        // This activity is the edit listener, so row edit taps arrive at onEditInstalment.
        adapter = new StructureInstallmentAdapter(feeStructure.getInstalments(), this, feeStructure.getTaxType(), taxValue, this, feeStructure.getEzEMIAllowed());
        rv_structure_installments.setAdapter(adapter);

        rv_structure_installments.setLayoutManager(new LinearLayoutManager(this));
        ViewCompat.setNestedScrollingEnabled(rv_structure_installments, false);
    }

    /**
     * Uses the same tax rules as the adapter rows, but applied to the whole structure amount; for
     * example, a taxValue of 18 and an amount of 5000 give a tax of 900.00 and a total of 5900.00,
     * with the total re-parsed from the formatted tax text.
     */
    public final void updateSummary() {
        tv_fee_amount.setText(String.format(Locale.ENGLISH, "%.2f", feeStructure.getAmount()));
        tv_num_installments.setText(String.valueOf(feeStructure.getInstalments().size()));

        if (feeStructure.getTaxType() == AppConstants.FEE_TAX.NO_TAX.getValue()) {
            tv_tax_amount.setText("0");

            tv_total_amount.setText(String.format(Locale.ENGLISH, "%.2f", feeStructure.getAmount()));
            tv_tax_amount_label.setText(R.string.tax_amount);
        } else if (feeStructure.getTaxType() == AppConstants.FEE_TAX.FEES_INCLUDING_TAX.getValue()) {
            tv_tax_amount.setText(R.string.taxes_included);

            tv_total_amount.setText(String.format(Locale.ENGLISH, "%.2f", feeStructure.getAmount()));
            tv_tax_amount_label.setText(R.string.tax_amount_inc);
        } else if (feeStructure.getTaxType() == AppConstants.FEE_TAX.FEES_EXCLUDING_TAX.getValue()) {
            tv_tax_amount.setText(String.format(Locale.ENGLISH, "%.2f", (taxValue / 100) * feeStructure.getAmount()));

            tv_total_amount.setText(String.format(Locale.ENGLISH, "%.2f", feeStructure.getAmount() + Float.valueOf(tv_tax_amount.getText().toString())));
            tv_tax_amount_label.setText(R.string.tax_amount_exc);
        }
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.instalment_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onEditInstalment(StructureInstalment installment, int position, int ezEmiAllowed) {
        // The edit screen receives the instalment, its row index, the tax settings and the pay-via
        // flag, and returns the index and the edited instalment.
        Intent editInstalmentIntent = new Intent(this, EditInstallmentActivity.class);
        editInstalmentIntent.putExtra("PARAM_INSTALLMENT", installment);
        editInstalmentIntent.putExtra("PARAM_INDEX", position);
        editInstalmentIntent.putExtra("PARAM_TAX_VALUE", taxValue);
        editInstalmentIntent.putExtra("PARAM_TAX_TYPE", feeStructure.getTaxType());
        editInstalmentIntent.putExtra("PARAM_EZ_EMI_ALLOWED", ezEmiAllowed);
        // The request code 782 must match the check in onActivityResult, or the edited instalment
        // is never applied.
        startActivityForResult(editInstalmentIntent, 782);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other codes and cancelled edits are ignored; an OK result is expected to
        // carry data.
        if (requestCode == 782
                && resultCode == RESULT_OK) {
            // If the index extra is missing, the default of -1 is outside the list and
            // updateInstalment would fail.
            int position = data.getIntExtra("PARAM_INDEX", -1);
            StructureInstalment installment = data.getParcelableExtra("PARAM_INSTALLMENT");
            adapter.updateInstalment(position, installment);

            recalculateAmount();
        }
    }

    public final void recalculateAmount() {
        // The structure amount becomes the plain sum of the instalment amounts before tax, and
        // updateSummary then derives tax and total from it again.
        feeStructure.setAmount(adapter.getTotalAmount());
        updateSummary();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        // The shared single-option menu is reused here as the Save action.
        menu.findItem(R.id.option_1).setTitle(R.string.save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.option_1:
                // A failure while logging analytics is reported but does not stop the save below.
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("structureId", String.valueOf(feeStructure.getId()));
                    map.put("amount", String.valueOf(feeStructure.getAmount()));
                    map.put("ezEMIAllowed", String.valueOf(feeStructure.getEzEMIAllowed()));
                    FeeStructureEvents.INSTANCE.logStructureSaved(this, map);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }

                // An existing structure is updated and a new one is created, both with the
                // presenter's own save params.
                if (isUpdating)
                    mPresenter.updateFeeStructure(feeStructure, mPresenter.getSaveParams(), isAutoChanged);
                else
                    mPresenter.createFeeStructure(feeStructure, mPresenter.getSaveParams());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // mPresenter is null when onCreate finished early because extras were missing.
        if (mPresenter != null)
            mPresenter.onDetach();
        super.onDestroy();
    }

    @Override
    public void onLoadingStarted() {
        ActivityTracker.getInstance().track(this);
        AppConstants.logEvent("Fee Structure Add");
    }


    @Override
    public void onStructureCreated(FeeStructure feeStructure) {
        // The saved structure is returned under the same key that onCreate reads, and the screen
        // closes.
        setResult(RESULT_OK, new Intent().putExtra("param_fee_structure", feeStructure));
        finish();
    }

    @Override
    public void onStructureEdited(FeeStructure feeStructure) {
        setResult(RESULT_OK, new Intent().putExtra("param_fee_structure", feeStructure));
        finish();
    }

    @Override
    public void onFeeLinkOn() {
        AppConstants.logEvent("Fee Structure Link ON");
        AppConstants.trackEvent(this, "Fee Structure Link ON");

    }
}

/*
 * Collects a fee template (name, amount, tax mode, instalment count, batches, auto-structure flag,
 * EzCredit opt-in), validates it and passes it to StructureInstallmentsActivity. The structure
 * arrives as the "param_fee_structure" intent extra when editing, and is absent when creating. The
 * injected presenter loads batches and fee settings and calls back through FeeStructureView
 * methods. onFeeSettingsFetching builds the tax bottom sheet from the tax percent, and
 * onFeeSettingsLoaded drives the EzCredit section. Results from the batch picker (request 1234)
 * update the batch selection. A confirmed instalment screen (request 69) is handed back to this
 * screen's caller before it finishes.
 */
package co.valmera.app.ui.tutor.feemanagement.structure;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Annotation;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.analytics.events.EventTracker;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BasePresenter2;
import co.valmera.app.ui.base.FeeRecordPresenterContract;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemActivity;
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.valmera.app.ui.tutor.feemanagement.structure.installments.StructureInstallmentsActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Screen for creating or editing one fee structure; it implements FeeStructureView so the
 * presenter can push batches, fee settings and the tax percent back into it.
 */
public class FeeStructureActivity extends BaseActivity implements FeeStructureView {

    @BindView(R.id.btn_create_installments)
    public Button btn_create_installments;

    @BindView(R.id.cbAllowEzCred)
    public CheckBox cbAllowEzCred;

    @BindView(R.id.et_fee_amount)
    public EditText et_fee_amount;

    @BindView(R.id.et_num_installments)
    public EditText et_num_installments;

    @BindView(R.id.et_template_name)
    public EditText et_template_name;

    @BindView(R.id.llEzCreditContainer)
    public LinearLayout llEzCreditContainer;

    @BindView(R.id.llEzCreditLearnMore)
    public LinearLayout llEzCreditLearnMore;

    @BindView(R.id.ll_batches)
    public View ll_batches;

    @BindView(R.id.ll_tax_option)
    public View ll_tax_option;

    @Inject
    public FeeStructurePresenter<FeeStructureView> presenter;

    @BindView(R.id.spinner_installment_number)
    public Spinner spinner_installment_number;

    @BindView(R.id.sw_auto_fee_structure)
    public SwitchCompat sw_auto_fee_structure;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.tvEmiSchemes)
    public TextView tvEmiSchemes;

    @BindView(R.id.tvEzCredStatus)
    public TextView tvEzCredStatus;

    @BindView(R.id.tvEzCreditLearnMore)
    public TextView tvEzCreditLearnMore;

    @BindView(R.id.tv_batches)
    public TextView tv_batches;

    @BindView(R.id.tv_installment_number_label)
    public TextView tv_installment_number_label;

    @BindView(R.id.tv_tax_option)
    public TextView tv_tax_option;

    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;
    /**
     * Cached batch list from the presenter or the picker result; null until the batch row is first
     * opened, and each item carries its own isSelected flag.
     */
    public ArrayList<BatchBaseModel> batches;
    /**
     * Structure being edited, read from the launch intent; null means a new structure is being
     * created, and several methods branch on this.
     */
    public FeeStructure feeStructure;
    /**
     * Current tax mode; set in setupViews and changed by the tax bottom sheet, and required
     * (non-null) before instalments can be opened.
     */
    public AppConstants.FEE_TAX feeTaxType;
    /**
     * Set by buildFeeStructure when an edited structure's auto-structure flag differs from the
     * switch, then forwarded as PARAM_IS_AUTO_CHANGED.
     */
    public boolean isAutoChanged = false;
    /**
     * Batches the structure applies to; comes from the edited structure or from
     * filterSelectedBatches after the picker returns.
     */
    public ArrayList<BatchBaseModel> selectedBatches;
    /**
     * Built only in showTaxBottomSheet, so it stays null until fee settings supply a tax percent;
     * onTaxOptionClicked guards against that.
     */
    public BottomSheetDialog taxBottomSheet;
    /**
     * Tax percent from the presenter; null until onFeeSettingsFetching runs, which blocks both
     * total updates and instalment creation.
     */
    public Float taxPercent;
    /**
     * Fee settings id from onFeeSettingsLoaded; stays -1 until settings arrive and is sent with
     * the EMI turn-on request.
     */
    public int feeSettingsId = -1;
    public int orgEmiAllowed = AppConstants.ORG_EMI_STATUS.DISABLED;
    /**
     * EzCredit availability from fee settings; -1 until loaded, and -1 after loading shows only
     * the learn-more row.
     */
    public int ezEmiAvailable = -1;

    /**
     * Builds a fresh FeeStructure from the form values rather than mutating the edited one. When
     * editing, it keeps the existing id and either regenerates instalments or reuses the old list,
     * depending on createInstalments. It also records whether the auto-structure flag changed. A
     * new structure always gets generated instalments and isAutoChanged false.
     */
    public final FeeStructure buildFeeStructure(String name, double amount, int taxType, int instalmentCount, int autoStructure, ArrayList<BatchBaseModel> batchIds, Integer paymentType, boolean createInstalments, int ezEmiAllowed) {
        ArrayList<StructureInstalment> instalments;
        FeeStructure feeStructure = new FeeStructure();
        FeeStructure currentStructure = this.feeStructure;
        if (currentStructure != null) {
            feeStructure.setId(currentStructure.getId());
            if (createInstalments) {
                instalments = buildInstalments(instalmentCount, amount);
            } else {
                instalments = this.feeStructure.getInstalments();
            }
            feeStructure.setInstalments(instalments);
            // Compared against the stored structure, so toggling the switch away and back again
            // leaves this false.
            this.isAutoChanged = this.feeStructure.getAutoStructure() != autoStructure;
        } else {
            this.isAutoChanged = false;
            feeStructure.setInstalments(buildInstalments(instalmentCount, amount));
        }
        feeStructure.setName(name);
        feeStructure.setAmount(amount);
        feeStructure.setTaxType(taxType);
        feeStructure.setAutoStructure(autoStructure);
        feeStructure.setBatchIds(batchIds);
        feeStructure.setPaymentType(paymentType);
        feeStructure.setEzEMIAllowed(ezEmiAllowed);
        return feeStructure;
    }

    /**
     * Binding must come before injection and attach, because the presenter may call back into
     * bound views as soon as it is attached.
     */
    public final void bindAndInject() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        this.presenter.onAttach(this);
    }

    /**
     * Used as the Cancel handler of the tax sheet; the view argument is ignored.
     */
    private void dismissTaxSheet(View view) {
        this.taxBottomSheet.dismiss();
    }

    /**
     * Returns a new list holding only the items flagged selected, in their original order; an
     * empty input or no flags gives an empty list.
     */
    public final ArrayList<BatchBaseModel> filterSelectedBatches(ArrayList<BatchBaseModel> batchList) {
        ArrayList<BatchBaseModel> selectedBatches = new ArrayList<>();
        for (BatchBaseModel batchBaseModel : batchList) {
            if (batchBaseModel.isSelected()) {
                selectedBatches.add(batchBaseModel);
            }
        }
        return selectedBatches;
    }

    // Splits the amount evenly; the first instalment also carries the remainder.
    public final ArrayList<StructureInstalment> buildInstalments(int count, double amount) {
        // Example with count 3 and amount 1000: remainder is (int)(1000 % 3) = 1 and each share is
        // (int)(333.33) = 333. The instalments become 334, 333, 333, with triggers of date of
        // joining (value 0), then 1 and 2 months after joining.
        ArrayList<StructureInstalment> arrayList = new ArrayList<>();
        double divisor = count;
        int remainder = (int) (amount % divisor);
        for (int index = 0; index < count; index++) {
            StructureInstalment structureInstalment = new StructureInstalment();
            if (index == 0) {
                structureInstalment.setAmount(((int) (amount / divisor)) + remainder);
                structureInstalment.setTrigger(AppConstants.STRUCTURE_TRIGGER.DATE_OF_JOINING.getValue());
                structureInstalment.setTriggerValue(0);
            } else {
                structureInstalment.setAmount((int) (amount / divisor));
                structureInstalment.setTrigger(AppConstants.STRUCTURE_TRIGGER.NUMBER_OF_MONTHS_AFTER_DOJ.getValue());
                structureInstalment.setTriggerValue(index);
            }
            arrayList.add(structureInstalment);
        }
        return arrayList;
    }

    /**
     * Flags cached batches whose id matches any already-selected batch, so the picker opens with
     * the current selection ticked. It only sets flags to true and never clears them. It expects
     * batches to be non-null and returns early when nothing is selected.
     */
    public final void markSelectedBatches() {
        if (this.selectedBatches == null) {
            return;
        }
        for (BatchBaseModel batchBaseModel : this.batches) {
            for (BatchBaseModel selectedBatch : this.selectedBatches) {
                if (selectedBatch.getBatchId() == batchBaseModel.getBatchId()) {
                    batchBaseModel.setIsSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * Snapshots the form into a structure and starts the instalment screen for request 69. The
     * EzCredit flag is YES only when the service is ON and the box is ticked. Payment type is 1
     * when the spinner shows FIRST; otherwise it is the instalment count, so LAST with 4
     * instalments gives 4. The numeric fields are parsed directly, so callers must validate them
     * first, as onCreateInstallmentClicked does.
     */
    public final void openInstalments(boolean createInstalments) {
        int value = this.ezEmiAvailable == AppConstants.EZ_EMI_STATUS.ON && this.cbAllowEzCred.isChecked() ? AppConstants.STATUS.YES.getValue() : AppConstants.STATUS.NO.getValue();
        EventTracker.structureDeleter.logEzEmiAllowed(this, value);
        // createInstalments false reuses the edited structure's instalments, so it is only valid
        // when feeStructure is non-null.
        FeeStructure structure = buildFeeStructure(this.et_template_name.getText().toString(), Double.parseDouble(this.et_fee_amount.getText().toString()), this.feeTaxType.getValue(), Integer.parseInt(this.et_num_installments.getText().toString()), this.sw_auto_fee_structure.isChecked() ? AppConstants.STATUS.YES.getValue() : AppConstants.STATUS.NO.getValue(), this.selectedBatches, (((AppConstants.INSTALMENT_NUMBER) this.spinner_installment_number.getSelectedItem()) == AppConstants.INSTALMENT_NUMBER.FIRST ? 1 : Integer.parseInt(this.et_num_installments.getText().toString())), createInstalments, value);
        startActivityForResult(new Intent(this, StructureInstallmentsActivity.class).putExtra("PARAM_TAX_VALUE", this.taxPercent).putExtra("PARAM_IS_UPDATING", this.feeStructure != null).putExtra("PARAM_IS_AUTO_CHANGED", this.isAutoChanged).putExtra("param_fee_structure", structure), 69);
    }

    /**
     * Maps the checked radio id to a tax mode, copies the button label into the tax row, then
     * recomputes the total, because the tax mode changes the displayed amount.
     */
    private void onTaxOptionSelected(RadioButton noTaxButton, RadioButton excludingTaxButton, RadioButton includingTaxButton, RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.radio_btn_fee_excluding_tax:
                this.tv_tax_option.setText(excludingTaxButton.getText());
                this.feeTaxType = AppConstants.FEE_TAX.FEES_EXCLUDING_TAX;
                break;
            case R.id.radio_btn_fee_including_tax:
                this.tv_tax_option.setText(includingTaxButton.getText());
                this.feeTaxType = AppConstants.FEE_TAX.FEES_INCLUDING_TAX;
                break;
            case R.id.radio_btn_no_tax:
                this.tv_tax_option.setText(noTaxButton.getText());
                this.feeTaxType = AppConstants.FEE_TAX.NO_TAX;
                break;
            default:
                break;
        }
        updateTotalAmount(this.et_fee_amount.getText().toString());
        // Also runs when showTaxBottomSheet pre-checks a button before the sheet is shown;
        // dismissing a dialog that is not showing has no visible effect.
        this.taxBottomSheet.dismiss();
    }

    /**
     * A null or empty message from fee settings falls back to two concatenated string resources;
     * tapping the text asks the presenter to open the EzCredit info with a null argument.
     */
    public final void setEzCreditLearnMore(String msg) {
        if (TextUtils.isEmpty(msg)) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.ezcred_allows_you_the_flexibility));
            sb.append(getString(R.string.student_upfront_while_they_pay_in_easy_instalments));
            msg = sb.toString();
        }
        this.tvEzCreditLearnMore.setText(msg);
        this.tvEzCreditLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeeStructureActivity.this.presenter.openEzCreditInfo(null);
            }
        });
    }

    /**
     * Fills the spinner from the INSTALMENT_NUMBER enum values, so positions follow enum order,
     * matching the getIndex() values used in setSelection. Any selection hides the keyboard.
     */
    public final void setupInstalmentSpinner() {
        this.spinner_installment_number.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, AppConstants.INSTALMENT_NUMBER.values()));
        this.spinner_installment_number.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                FeeStructureActivity.this.hideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                FeeStructureActivity.this.hideKeyboard();
            }
        });
    }

    public final void setupToolbar() {
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(R.string.fee_structure);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The toolbar and spinner are set up before the branch, because the edit branch calls
     * setSelection on the spinner. In create mode the tax mode defaults to NO_TAX. In edit mode
     * the fields are filled from the structure and the instalment count comes from the size of its
     * instalment list. The instalment-number label and spinner get visibility 8 (View.GONE) in
     * every branch.
     */
    public final void setupViews() {
        setupToolbar();
        setupInstalmentSpinner();
        if (this.feeStructure == null) {
            this.feeTaxType = AppConstants.FEE_TAX.NO_TAX;
            this.btn_create_installments.setText(R.string.activity_fee_structure_btn_create_installments_text);
            this.tv_batches.setText(R.string.select_batches);
            this.tv_installment_number_label.setVisibility(8);
            this.spinner_installment_number.setVisibility(8);
        } else {
            this.feeTaxType = AppConstants.FEE_TAX.valueOfTax(this.feeStructure.getTaxType());
            this.et_template_name.setText(this.feeStructure.getName());
            this.et_fee_amount.setText(String.valueOf(this.feeStructure.getAmount()));
            this.et_num_installments.setText(String.valueOf(this.feeStructure.getInstalments().size()));
            this.btn_create_installments.setText(R.string.view_instalments);
            this.sw_auto_fee_structure.setChecked(this.feeStructure.getAutoStructure() == AppConstants.STATUS.YES.getValue());
            this.selectedBatches = this.feeStructure.getBatchIds();
            if (this.selectedBatches == null) {
                this.tv_batches.setText(R.string.select_batches);
                this.tv_installment_number_label.setVisibility(8);
                this.spinner_installment_number.setVisibility(8);
            } else {
                this.tv_batches.setText(this.presenter.getBatchNames(this.selectedBatches));
                this.tv_installment_number_label.setVisibility(8);
                this.spinner_installment_number.setVisibility(8);
                Spinner spinner = this.spinner_installment_number;
                AppConstants.INSTALMENT_NUMBER instalment_number = AppConstants.INSTALMENT_NUMBER.FIRST;
                // Payment type 1 maps to FIRST; any other value, such as an instalment count,
                // selects LAST.
                spinner.setSelection(this.feeStructure.getPaymentType().intValue() == 1 ? instalment_number.getIndex() : AppConstants.INSTALMENT_NUMBER.LAST.getIndex());
            }
        }
        // Recomputes the tax-inclusive total on every edit of the fee amount.
        this.et_fee_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                FeeStructureActivity.this.updateTotalAmount(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        // Caps the instalment count at the max_fee_installments resource value. The setText call
        // re-enters this watcher, but the clamped value is no longer greater than the cap, so the
        // recursion stops after one pass. An empty field is skipped so the user can clear and
        // retype it.
        this.et_num_installments.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    return;
                }
                if (Integer.parseInt(editable.toString()) > Integer.parseInt(FeeStructureActivity.this.getString(R.string.max_fee_installments))) {
                    FeeStructureActivity.this.et_num_installments.setText(FeeStructureActivity.this.getString(R.string.max_fee_installments));
                    FeeStructureActivity feeStructureActivity = FeeStructureActivity.this;
                    StringBuilder sb = new StringBuilder();
                    sb.append(FeeStructureActivity.this.getString(R.string.max_installments_can_be));
                    sb.append(FeeStructureActivity.this.getString(R.string.max_fee_installments));
                    feeStructureActivity.showSnackbar(sb.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        this.tvEmiSchemes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.structureDeleter.logEmiSchemesClicked(FeeStructureActivity.this, "structure");
                FeeStructureActivity.this.startActivity(new Intent(FeeStructureActivity.this, EzCreditSchemesActivity.class));
            }
        });
    }

    /**
     * Shown when the organisation allows EMI but the service is OFF. The opt-in box is disabled,
     * and tapping the container or the status text offers to turn the service on. Parts of the
     * status string annotated with key "click" are drawn underlined in the link colour. Flag 33 is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public final void showEzCreditOffState() {
        this.llEzCreditLearnMore.setVisibility(8);
        this.llEzCreditContainer.setVisibility(0);
        this.cbAllowEzCred.setEnabled(false);
        this.llEzCreditContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeeStructureActivity.this.showEzCreditTurnOnDialog();
            }
        });
        SpannedString spanned = (SpannedString) getText(R.string.you_have_turned_off_ezcred_services);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        Annotation[] annotationArr = (Annotation[]) spanned.getSpans(0, spanned.length(), Annotation.class);
        if (annotationArr != null && annotationArr.length > 0) {
            // Style the parts of the text annotated as "click" like a link.
            for (Annotation annotation : annotationArr) {
                if (annotation.getKey().equals("click")) {
                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            super.updateDrawState(textPaint);
                            textPaint.setUnderlineText(true);
                            textPaint.setColor(ContextCompat.getColor(FeeStructureActivity.this, R.color.link));
                        }
                    }, spanned.getSpanStart(annotation), spanned.getSpanEnd(annotation), 33);
                }
            }
        }
        this.tvEzCredStatus.setText(spannableStringBuilder);
        this.tvEzCredStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeeStructureActivity.this.showEzCreditTurnOnDialog();
            }
        });
    }

    /**
     * Enables the opt-in box; when editing, it is ticked only if the stored structure allowed
     * EzCredit. A new structure leaves the box as it is.
     */
    public final void showEzCreditOnState() {
        this.llEzCreditLearnMore.setVisibility(8);
        boolean z = false;
        this.llEzCreditContainer.setVisibility(0);
        this.cbAllowEzCred.setEnabled(true);
        this.tvEzCredStatus.setText(R.string.not_applicable_on_fee_less_than_15000);
        FeeStructure feeStructure = this.feeStructure;
        if (feeStructure != null) {
            CheckBox checkBox = this.cbAllowEzCred;
            if (feeStructure.getEzEMIAllowed().intValue() == AppConstants.STATUS.YES.getValue()) {
                z = true;
            }
            checkBox.setChecked(z);
        }
    }

    /**
     * The confirm dialog appears only while ezEmiAvailable is exactly 0. Confirming asks the
     * presenter to set the status to ON for the stored feeSettingsId with the current auth token.
     */
    public final void showEzCreditTurnOnDialog() {
        if (this.ezEmiAvailable == 0) {
            new ConfirmDialog(this, 3, R.drawable.ic_publish_dialog, getString(R.string.ezcred_emi_services), getString(R.string.are_you_sure_ypu_want_to_turn_on_ezcrd_emi_services), getString(R.string.yes_turn_it_on), new ConfirmDialog.OnButtonClickListener() {
                @Override
                public void onNegativeClick(int viewId) {
                }

                @Override
                public void onPositiveClick(int viewId) {
                    FeeStructureActivity.this.presenter.updateEzEmiStatus(FeeStructureActivity.this.feeSettingsId, AppConstants.EZ_EMI_STATUS.ON, FeeStructureActivity.this.presenter.getAuthToken());
                }
            }, true, getString(R.string.cancel_caps), true).show();
        }
    }

    /**
     * Rebuilds the tax sheet with a new dialog on each call. The two tax buttons get the percent
     * appended through the s_f format under the English locale, so the decimal separator does not
     * depend on the device locale. The listener is attached before the current mode is
     * pre-checked, so that pre-check immediately runs onTaxOptionSelected and syncs the tax row
     * and total.
     */
    public final void showTaxBottomSheet() {
        this.taxBottomSheet = new BottomSheetDialog(this);
        View viewInflate = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_fee_tax, null);
        RadioGroup radioGroup = (RadioGroup) viewInflate.findViewById(R.id.radio_group_tax_options);
        RadioButton radioButton = (RadioButton) viewInflate.findViewById(R.id.radio_btn_no_tax);
        RadioButton radioButton2 = (RadioButton) viewInflate.findViewById(R.id.radio_btn_fee_excluding_tax);
        RadioButton radioButton3 = (RadioButton) viewInflate.findViewById(R.id.radio_btn_fee_including_tax);
        Locale locale = Locale.ENGLISH;
        radioButton.setText(String.format(locale, getString(R.string.s), radioButton.getText()));
        radioButton2.setText(String.format(locale, getString(R.string.s_f), radioButton2.getText(), this.taxPercent));
        radioButton3.setText(String.format(locale, getString(R.string.s_f), radioButton3.getText(), this.taxPercent));
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onTaxOptionSelected(radioButton, radioButton2, radioButton3, group, checkedId));
        AppConstants.FEE_TAX fee_tax = this.feeTaxType;
        if (fee_tax == AppConstants.FEE_TAX.NO_TAX) {
            radioButton.setChecked(true);
        } else if (fee_tax == AppConstants.FEE_TAX.FEES_EXCLUDING_TAX) {
            radioButton2.setChecked(true);
        } else if (fee_tax == AppConstants.FEE_TAX.FEES_INCLUDING_TAX) {
            radioButton3.setChecked(true);
        }
        ((TextView) viewInflate.findViewById(R.id.tv_cancel)).setOnClickListener(view -> dismissTaxSheet(view));
        this.taxBottomSheet.setContentView(viewInflate);
    }

    /**
     * Shows the amount plus tax only in the excluding-tax mode; no tax and including-tax show the
     * fee unchanged. Example: fee 1000 at 18 percent excluding tax gives 1000 + 0.18 × 1000 =
     * 1180.0. Empty or unparsable text, or missing settings, leave the previous total untouched.
     */
    public final void updateTotalAmount(String str) {
        if (this.taxPercent == null || this.feeTaxType == null || TextUtils.isEmpty(str)) {
            return;
        }
        float f2;
        try {
            f2 = Float.valueOf(str).floatValue();
        } catch (NumberFormatException e) {
            return;
        }
        if (this.feeTaxType == AppConstants.FEE_TAX.FEES_EXCLUDING_TAX) {
            f2 += (this.taxPercent.floatValue() / 100.0f) * f2;
        }
        this.tv_total_amount.setText(String.valueOf(f2));
    }

    /**
     * Does nothing unless the organisation has EMI enabled. ON and OFF select the matching state,
     * and -1 reveals only the learn-more row. Any other value changes nothing.
     */
    public final void updateEzCreditState(int orgEmiAllowed, int ezEmiAvailable) {
        if (orgEmiAllowed == AppConstants.ORG_EMI_STATUS.ENABLED) {
            if (ezEmiAvailable == AppConstants.EZ_EMI_STATUS.ON) {
                showEzCreditOnState();
            }
            if (ezEmiAvailable == AppConstants.EZ_EMI_STATUS.OFF) {
                showEzCreditOffState();
            }
            if (ezEmiAvailable == -1) {
                this.llEzCreditLearnMore.setVisibility(0);
            }
        }
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onActionIgnored() {
        finish();
    }

    /**
     * Caches the fetched list, ticks the already-selected batches, then opens the multi-select
     * picker for request 1234.
     */
    @Override
    public void onBatchesLoaded(GetBatchesModel.BatchesModel batchesModel) {
        ArrayList<BatchBaseModel> batchesList = batchesModel.getBatchesList();
        this.batches = batchesList;
        markSelectedBatches();
        startActivityForResult(new Intent(this, SelectMultiItemActivity.class).putParcelableArrayListExtra("param_selectable_list", batchesList), 1234);
    }

    /**
     * The first tap fetches batches through the presenter, which then calls onBatchesLoaded. Later
     * taps reopen the picker on the cached list, whose flags reflect the last picker result.
     */
    @OnClick(R.id.ll_batches)
    public void onBatchesListClicked() {
        if (this.batches == null) {
            FeeStructurePresenter<FeeStructureView> feeStructurePresenter = this.presenter;
            feeStructurePresenter.fetchBatches(feeStructurePresenter.getAuthToken());
        } else {
            startActivityForResult(new Intent(this, SelectMultiItemActivity.class).putParcelableArrayListExtra("param_selectable_list", this.batches), 1234);
        }
    }

    /**
     * The edited structure must be read before setupViews, which branches on it. A tax percent
     * other than -1 means the presenter already holds settings, so the tax sheet is built right
     * away instead of waiting for a fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_structure);
        if (getIntent().hasExtra("param_fee_structure")) {
            this.feeStructure = (FeeStructure) getIntent().getParcelableExtra("param_fee_structure");
        }
        bindAndInject();
        setupViews();
        if (this.presenter.getTaxPercent() != -1.0f) {
            onFeeSettingsFetching();
        }
    }

    /**
     * Checks, in order: a non-empty name, a fee of at least 1 (unparsable text counts as 0), and
     * an instalment count of at least 1. It then returns silently if tax settings have not loaded
     * yet.
     */
    @OnClick(R.id.btn_create_installments)
    public void onCreateInstallmentClicked() {
        if (TextUtils.isEmpty(this.et_template_name.getText().toString())) {
            showSnackbar(getString(R.string.please_enter_a_valid_template_name));
            return;
        }
        float fee;
        try {
            fee = Float.parseFloat(this.et_fee_amount.getText().toString());
        } catch (NumberFormatException e) {
            fee = 0f;
        }
        if (fee < 1.0f) {
            showSnackbar(getString(R.string.please_enter_a_valid_fee_amount));
            return;
        }
        if (TextUtils.isEmpty(this.et_num_installments.getText().toString()) || Integer.parseInt(this.et_num_installments.getText().toString()) < 1) {
            showSnackbar(getString(R.string.installments_should_be_more_than_0));
            return;
        }
        if (this.feeTaxType == null || this.taxPercent == null) {
            return;
        }
        // EzCred needs a fee of at least 15000 paid in a single instalment.
        if (this.ezEmiAvailable == AppConstants.EZ_EMI_STATUS.ON && this.cbAllowEzCred.isChecked()) {
            // With EzCredit ticked while the service is ON, the fee must be at least 15000 and the
            // instalment count exactly 1; for example, 20000 with 2 instalments is rejected.
            String string = this.et_fee_amount.getText().toString();
            if (TextUtils.isEmpty(string) || Float.parseFloat(string) < 15000.0f) {
                showSnackbarRes(R.string.ezcred_not_applicable_for_fees_than_15000);
                return;
            }
            String string2 = this.et_num_installments.getText().toString();
            if (TextUtils.isEmpty(string2) || Integer.parseInt(string2) != 1) {
                showSnackbarRes(R.string.ezcred_applicable_only_installment_is_1);
                return;
            }
        }
        // A new structure always gets generated instalments. An edited one regenerates only after
        // the user confirms, and only when the amount or count differs from the stored values;
        // otherwise its existing instalments are reused.
        FeeStructure feeStructure = this.feeStructure;
        if (feeStructure == null) {
            openInstalments(true);
            return;
        }
        // The comparison is numeric, so "1000" and a stored 1000.0 count as unchanged, while a
        // name-only edit keeps the old instalments.
        if (feeStructure.getAmount() != Double.parseDouble(this.et_fee_amount.getText().toString()) || this.feeStructure.getInstalments().size() != Integer.parseInt(this.et_num_installments.getText().toString())) {
            final ConfirmDeleteDialog confirmDeleteDialog = ConfirmDeleteDialog.newInstance(getString(R.string.cancel), getString(R.string.create), getString(R.string.create_new_instalments), getString(R.string.you_have_changed_accounts_of_instalments));
            confirmDeleteDialog.setListener(new ConfirmDialogListener() {
                @Override
                public void onPositiveClick() {
                    confirmDeleteDialog.dismiss();
                    FeeStructureActivity.this.openInstalments(true);
                }

                @Override
                public void onNegativeClick() {
                    confirmDeleteDialog.dismiss();
                }
            });
            confirmDeleteDialog.show(getSupportFragmentManager(), ConfirmDeleteDialog.TAG);
        } else {
            openInstalments(false);
        }
    }

    /**
     * Detaches the presenter before the activity is torn down, so it stops calling back into the
     * views.
     */
    @Override
    public void onDestroy() {
        BasePresenter2 basePresenter2 = this.presenter;
        if (basePresenter2 != null) {
            basePresenter2.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads fee settings on every resume, so EMI status changes made elsewhere, such as on the
     * schemes screen, are picked up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        FeeRecordPresenterContract feeRecordPresenterContract = this.presenter;
        feeRecordPresenterContract.fetchFeeSettings(feeRecordPresenterContract.getAuthToken());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 69 is the instalment screen and 1234 the batch picker; -1 is Activity.RESULT_OK.
        if (requestCode != 69) {
            if (requestCode == 1234 && resultCode == -1 && data != null) {
                // The picker returns the whole list with updated flags, which replaces the cache
                // so that the next picker launch keeps these choices.
                this.batches = data.getParcelableArrayListExtra("PARAM_ITEMS");
                this.selectedBatches = filterSelectedBatches(this.batches);
                if (this.selectedBatches.size() > 0) {
                    this.tv_batches.setText(this.presenter.getBatchNames(this.selectedBatches));
                    this.tv_installment_number_label.setVisibility(8);
                    this.spinner_installment_number.setVisibility(8);
                    this.spinner_installment_number.setSelection(AppConstants.INSTALMENT_NUMBER.FIRST.getIndex());
                } else {
                    // An empty selection resets the label but still leaves selectedBatches as an
                    // empty list.
                    showMessage(getString(R.string.select_at_least_one_branch));
                    this.tv_batches.setText(R.string.select_batches);
                    this.tv_installment_number_label.setVisibility(8);
                    this.spinner_installment_number.setVisibility(8);
                }
            }
        } else if (resultCode == -1) {
            // Forwards the structure confirmed on the instalment screen to this screen's caller,
            // then closes this screen.
            Intent intentPutExtra = new Intent().putExtra("param_fee_structure", (FeeStructure) data.getParcelableExtra("param_fee_structure"));
            setResult(-1, intentPutExtra);
            finish();
        }
    }

    @Override
    public void onFeeSettingsFetching() {
        // Stores the tax percent first, because showTaxBottomSheet formats it into the button
        // labels.
        this.taxPercent = this.presenter.getTaxPercent();
        showTaxBottomSheet();
    }

    @Override
    public void onFeeSettingsLoaded(FeeSettingsModel feeSettingsModel) {
        // The id is kept for the EMI turn-on request. The status pair drives updateEzCreditState,
        // and the settings message feeds the learn-more text.
        this.feeSettingsId = feeSettingsModel.getFeeSettings().getId();
        this.orgEmiAllowed = feeSettingsModel.getFeeSettings().getOrgEMIAllowed();
        this.ezEmiAvailable = feeSettingsModel.getFeeSettings().getEzEMIAvailable();
        setEzCreditLearnMore(feeSettingsModel.getFeeSettings().getEzEMIMsg());
        updateEzCreditState(this.orgEmiAllowed, this.ezEmiAvailable);
    }

    /**
     * The sheet is shown only once fee settings have built it; before that, a tap does nothing.
     */
    @OnClick(R.id.ll_tax_option)
    public void onTaxOptionClicked() {
        Dialog taxBottomSheet = this.taxBottomSheet;
        if (taxBottomSheet != null) {
            taxBottomSheet.show();
        }
    }
}

/*
 * Builds the toolbar and two tabs over one container that holds both fee lists. The lists are
 * added once and then shown or hidden rather than replaced. The role read from the user repository
 * decides whether both fragments are built for a student or parent. The unpaid fragment calls back
 * through UnpaidActionListener to ask for the tax rate, toggle the progress bar, start an
 * instalment payment and report loaded fee settings. reloadFeeData refreshes both lists.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.feemanagement.paid.PaidFragment;
import co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/**
 * The fee records: an "Unpaid" and a "Paid" tab. Tutors see their students' fees; students and
 * parents (the selected child) their own. Opened from the drawer with no extras.
 */
public class PaymentsActivity extends BaseActivity implements UnpaidFragment.UnpaidActionListener {

    /**
     * The tags let onCreate find fragments the FragmentManager restored after recreation instead
     * of adding them again.
     */
    static final String TAG_UNPAID = "unpaid";
    static final String TAG_PAID = "paid";

    public UnpaidFragment unpaidFragment;
    public PaidFragment paidFragment;
    public TabLayout tabLayout;
    public ProgressBar progressBar;

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.fee_records);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = findViewById(R.id.progress_bar);
        tabLayout = findViewById(R.id.tab_layout);

        int role = userRepository.getRoleType();
        // Any other role, a tutor included, gets false.
        boolean isStudentParent = role == AppConstants.ROLE_TYPE.STUDENT.getValue() || role == AppConstants.ROLE_TYPE.PARENT.getValue();
        unpaidFragment = (UnpaidFragment) getSupportFragmentManager().findFragmentByTag(TAG_UNPAID);
        paidFragment = (PaidFragment) getSupportFragmentManager().findFragmentByTag(TAG_PAID);
        // When either fragment is not found, fresh instances of both are added, with the paid list
        // hidden so the unpaid tab shows first.
        if (unpaidFragment == null || paidFragment == null) {
            unpaidFragment = UnpaidFragment.newInstance(isStudentParent);
            paidFragment = PaidFragment.newInstance(isStudentParent);
            // commitNow runs the transaction at once, so isHidden below already reflects it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_payments_container, unpaidFragment, TAG_UNPAID)
                    .add(R.id.fl_payments_container, paidFragment, TAG_PAID)
                    .hide(paidFragment)
                    .commitNow();
        }

        tabLayout.addTab(tabLayout.newTab().setText(R.string.unpaid));
        // After recreation the paid tab is selected when its fragment was left visible, keeping
        // tab and list in step; the listener is added afterwards, so these selections do not call
        // showTab.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.paid), !paidFragment.isHidden());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /** 0: unpaid, 1: paid. */
    public void showTab(int position) {
        // Any position other than 0 shows the paid list.
        Fragment shown = position == 0 ? unpaidFragment : paidFragment;
        Fragment hidden = position == 0 ? paidFragment : unpaidFragment;
        // Show and hide run in one transaction, so the two lists are never visible together.
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commitNow();
    }

    /** After fees were paid: both tabs and the outstanding total from the start. */
    public void reloadFeeData() {
        // Filters are reset first, so the unpaid list reloads unfiltered.
        unpaidFragment.resetFilters();
        unpaidFragment.reloadTransactions(true);
        paidFragment.reloadTransactions();
    }

    /** Paying an instalment with instalment credit (EzCred): its lead opens in the browser. */
    @Override
    public void onPayInstallment(int transactionId) {
        unpaidFragment.presenter.createLead(transactionId);
    }

    /** The unpaid tab has started: a tutor's amounts need the tax rate, fetched once if unknown. */
    @Override
    public void onRefreshRequested() {
        // -1 marks a rate not yet known; once a rate is stored, later refreshes skip the fetch.
        // Students and parents never fetch it, since their rows use each transaction's own tax
        // value.
        if (userRepository.getRoleType() == AppConstants.ROLE_TYPE.TUTOR.getValue() && userRepository.getTaxRate() == -1) {
            unpaidFragment.presenter.getTaxRate();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** The tax rate arrived: the unpaid amounts are drawn again with it. */
    @Override
    public void onFeeSettingsLoaded(FeeSettingsModel feeSettings) {
        // The null checks allow this to arrive before the unpaid fragment has built its adapter.
        if (unpaidFragment != null && unpaidFragment.adapter != null) unpaidFragment.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

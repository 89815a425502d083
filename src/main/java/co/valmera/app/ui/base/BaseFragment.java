package co.valmera.app.ui.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import app.core.common.ui.mvp.MvpView;
import butterknife.Unbinder;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.di.component.ActivityGraph;
import co.valmera.vs.R;
import rebus.permissionutils.PermissionEnum;

/**
 * Base for the app's fragments. It reaches its host BaseActivity for the injector, progress and
 * messages, keeps whether the page has loaded its data, and stands in as the MVP view for the
 * screen-wide callbacks a presenter sends.
 * <p>
 * View set-up: a page binds its views in onCreateView and hands the root to one of the set-up
 * methods; once the view is created the matching single-argument hook runs (setUp and setupUi:
 * onViewCreated(View); setupViews: onViewReady; setupRootView: setupView; setupChildViews:
 * initViews). A page that called none gets onViewCreated(View) and initViews(View).
 * <p>
 * Loading: hosts call onVisible, loadData, loadInitialData or onDataChanged when the page is
 * shown. Each by default passes on to the next, and the last runs the data loader a presenter
 * set, once the view exists.
 */
public abstract class BaseFragment extends Fragment implements MvpView {

    private static final int HOOK_NONE = 0;
    private static final int HOOK_VIEW_CREATED = 1;
    private static final int HOOK_VIEW_READY = 2;
    private static final int HOOK_SETUP_VIEW = 3;
    private static final int HOOK_INIT_VIEWS = 4;

    @Inject
    public ViewModelProvider.Factory vmFactory;

    /** Whether the page should fetch its data as soon as its view is ready. */
    public boolean performApiWork;

    private Unbinder unbinder;
    private ViewGroup rootView;
    private int setUpHook = HOOK_NONE;
    private boolean viewReady;
    private boolean dataLoaded;
    private Runnable dataLoader;
    private boolean loadPending;

    // region host and injection

    /** The host screen; null while detached. */
    public BaseActivity getHostActivity() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public BaseActivity getBaseActivity() {
        return getHostActivity();
    }

    /** The host screen's graph, for inject(this). */
    public ActivityGraph getActivityComponent() {
        BaseActivity host = getHostActivity();
        if (host == null) throw new IllegalStateException(getClass().getSimpleName() + " is not attached to a BaseActivity");
        return host.activityComponent;
    }

    public ActivityGraph getComponent() {
        return getActivityComponent();
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    // endregion

    // region view set-up

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    public void setUp(ViewGroup root) {
        setUpRoot(root, HOOK_VIEW_CREATED);
    }

    public void setupUi(ViewGroup root) {
        setUpRoot(root, HOOK_VIEW_CREATED);
    }

    public void setupViews(ViewGroup root) {
        setUpRoot(root, HOOK_VIEW_READY);
    }

    public void setupRootView(ViewGroup root) {
        setUpRoot(root, HOOK_SETUP_VIEW);
    }

    public void setupChildViews(ViewGroup root) {
        setUpRoot(root, HOOK_INIT_VIEWS);
    }

    private void setUpRoot(ViewGroup root, int hook) {
        rootView = root;
        setUpHook = hook;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int hook = view == rootView ? setUpHook : HOOK_NONE;
        switch (hook) {
            case HOOK_VIEW_CREATED:
                onViewCreated(view);
                break;
            case HOOK_VIEW_READY:
                onViewReady(view);
                break;
            case HOOK_SETUP_VIEW:
                setupView(view);
                break;
            case HOOK_INIT_VIEWS:
                initViews(view);
                break;
            default:
                onViewCreated(view);
                initViews(view);
                break;
        }
        viewReady = true;
        if (loadPending) {
            loadPending = false;
            runDataLoader();
        }
    }

    /** The view is created and its set-up has run; the page fills it. */
    public void onViewCreated(View view) {
    }

    public void onViewReady(View view) {
    }

    public void setupView(View view) {
    }

    public void initViews(View view) {
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        rootView = null;
        super.onDestroyView();
    }

    // endregion

    // region data loading

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public boolean isLoaded() {
        return dataLoaded;
    }

    public boolean hasLoadedData() {
        return dataLoaded;
    }

    /** Marks the page's first load as started (true) or undone (false). */
    public void setLoading(boolean loading) {
        dataLoaded = loading;
    }

    /** The page became the one shown. */
    public void onVisible() {
        loadData();
    }

    public void loadData() {
        loadInitialData();
    }

    public void loadInitialData() {
        onDataChanged();
    }

    /** Loads through the data loader; before the view exists the load waits for it. */
    public void onDataChanged() {
        if (viewReady) {
            runDataLoader();
        } else {
            loadPending = true;
        }
    }

    /** What loads the page's data, set by its presenter. */
    public void setDataLoader(Runnable dataLoader) {
        this.dataLoader = dataLoader;
    }

    private void runDataLoader() {
        if (dataLoader != null) dataLoader.run();
    }

    /** Tells the page it is shown to (or hidden from) the user; its options menu follows. */
    public void notifyVisibility(boolean visible) {
        setMenuVisibility(visible);
    }

    // endregion

    // region progress and messages

    @Override
    public void showProgress() {
        BaseActivity host = getHostActivity();
        if (host != null) host.showProgress();
    }

    @Override
    public void hideProgress() {
        BaseActivity host = getHostActivity();
        if (host != null) host.hideProgress();
    }

    /** The host's progress dialog (pages that override showProgress with their own bar call this). */
    public void showLoading() {
        BaseActivity host = getHostActivity();
        if (host != null) host.showProgress();
    }

    public void hideLoading() {
        BaseActivity host = getHostActivity();
        if (host != null) host.hideProgress();
    }

    public void showMessage(String message) {
        BaseActivity host = getHostActivity();
        if (host != null) host.showMessage(message);
        else if (getContext() != null) Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showMessageRes(int messageRes) {
        if (getContext() != null) showMessage(getString(messageRes));
    }

    public void showToast(int messageRes) {
        showMessageRes(messageRes);
    }

    public void showToast(String message) {
        showMessage(message);
    }

    @Override
    public void showToastMessage(int messageRes) {
        showMessageRes(messageRes);
    }

    public void showSnackbar(String message) {
        BaseActivity host = getHostActivity();
        if (host != null) host.showSnackbar(message);
    }

    public void showSnackbarRes(int messageRes) {
        if (getContext() != null) showSnackbar(getString(messageRes));
    }

    @Override
    public void onError(String error) {
        BaseActivity host = getHostActivity();
        if (host != null) host.onError(error);
    }

    @Override
    public void showError(String error) {
        onError(error);
    }

    public void showError(int messageRes) {
        if (getContext() != null) onError(getString(messageRes));
    }

    @Override
    public void showErrorMessage(int messageRes) {
        showError(messageRes);
    }

    @Override
    public void showRetryDialog(Bundle bundle, String tag) {
        showError(R.string.connection_error);
    }

    public boolean isNetworkAvailable() {
        return getContext() != null && co.valmera.app.utils.NetworkUtils.isConnected(getContext());
    }

    public void hideKeyboard() {
        View focus = getActivity() != null ? getActivity().getCurrentFocus() : null;
        if (focus == null) focus = getView();
        if (focus == null || getContext() == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    // endregion

    // region permissions

    public boolean hasPermission(String permission) {
        return getContext() != null
                && ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions; the answer comes back in onPermissionResult with the same code. */
    public void askPermissions(int requestCode, PermissionEnum... permissions) {
        String[] names = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            names[i] = permissions[i].toString();
        }
        requestPermissions(names, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        onPermissionResult(requestCode, allGranted);
    }

    public void onPermissionResult(int requestCode, boolean allGranted) {
    }

    // endregion

    // region screen-wide presenter callbacks

    @Override
    public String getOrganizationId() {
        BaseActivity host = getHostActivity();
        return host == null ? null : String.valueOf(host.userRepository.getOrgId());
    }

    @Override
    public void onTaxRateSaved() {
    }

    @Override
    public void showFeeSettings(FeeSettingsModel feeSettings) {
        BaseActivity host = getHostActivity();
        if (host != null) host.onFeeSettingsLoaded(feeSettings);
    }

    @Override
    public void onFeeSettingsFailed() {
    }

    @Override
    public void onOrgDetailsShown() {
    }

    @Override
    public void showLeadCreated(CreateLeadResponse response) {
        BaseActivity host = getHostActivity();
        if (host != null && response != null) host.openLeadLink(response);
    }

    @Override
    public void navigateToLogin() {
        BaseActivity host = getHostActivity();
        if (host != null) host.openLogin();
    }

    @Override
    public void clearViewState() {
    }

    @Override
    public void resetView() {
    }

    // endregion
}

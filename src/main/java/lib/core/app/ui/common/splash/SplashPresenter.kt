package lib.core.app.ui.common.splash

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Fetches the org's login settings for the splash screen. A logged-in user skips them: login
 * forwards them to their home.
 */
class SplashPresenter<V : SplashView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulers: SchedulerProvider,
    private val disposables: CompositeDisposable
) {
    private var view: V? = null

    fun onAttach(view: V) {
        this.view = view
    }

    fun onDetach() {
        disposables.dispose()
        view = null
    }

    fun shouldSkipOrgSettings(): Boolean = dataManager.isLoggedIn

    fun fetchOrgSettings(orgId: Int, orgCode: String) {
        disposables.add(dataManager.fetchOrgSettings(orgId, orgCode)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ response ->
                // Saved where the login sheet reads them (LoginBottomSheetActivityViewModel.getSavedOrgSettings).
                response.data?.let { dataManager.orgSettingsJson = Gson().toJson(it) }
                view?.onOrgSettingsReceived(response.data)
            }, { error ->
                // The error is shown, and login still opens with the default options.
                val retrofitError = RetrofitException.from(error)
                view?.onError(retrofitError.error)
                view?.showLoginScreen()
            }))
    }
}

package lib.core.app.ui.common.userprofile.editparent

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Adds a parent (name and mobile) to a student, or renames a parent, on the server. */
class AddEditParentPresenter<V : AddEditParentView> @Inject constructor(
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

    /** number is the 10-digit number; the view's calling code goes in front of it. */
    fun addParent(name: String, number: String, studentId: Int) {
        save(dataManager.addParent(studentId, body(name, number)))
    }

    /** roleType is the edited user's AppConstants.ROLE_TYPE, parentId their role id. */
    fun updateParent(name: String, number: String, parentId: Int, roleType: Int) {
        save(dataManager.updateRoleProfile(roleType, parentId, body(name, number)))
    }

    private fun body(name: String, number: String): JsonObject = JsonObject().apply {
        addProperty("name", name.trim())
        addProperty("mobile", (view?.getCountryZipCode2() ?: "") + number)
    }

    private fun save(request: Single<out BaseResponseModel>) {
        view?.showProgress()
        disposables.add(request
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({
                view?.hideProgress()
                view?.onParentSaved()
            }, { error ->
                view?.hideProgress()
                view?.onError(RetrofitException.from(error).error)
            }))
    }
}

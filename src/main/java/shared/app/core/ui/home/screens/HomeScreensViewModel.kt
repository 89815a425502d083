package shared.app.core.ui.home.screens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.tabs.HomeDataResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.rx.SchedulerProvider
import core.app.main.ui.home.drawer.DrawerViewModel
import lib.app.core.utils.wrappers.EventWrapper
import rebus.permissionutils.PermissionEnum
import shared.app.core.ui.base.Resource
import javax.inject.Inject

/**
 * The student and parent homes' data, on top of the drawer's and home's (DrawerViewModel): the
 * batches of the student (for a parent, of the selected child), joining a batch by its code, where
 * a batch link lands, and the survey named by a remote setting. The student home reads it under
 * one set of names and the parent home under another; each pair is the same data.
 */
class HomeScreensViewModel @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : DrawerViewModel(dataManager, schedulerProvider) {

    private val batchStatus = MutableLiveData<Resource<String>>()
    private val batches = MutableLiveData<Resource<ArrayList<BatchBaseModel>>>()
    private val remoteSurveyHash = MutableLiveData<String>()

    /** The home data's survey and the one a remote setting names, whichever came last. */
    private val surveyHash = MediatorLiveData<String>().apply {
        addSource(getSurveyHashLiveData()) { value = it }
        addSource(remoteSurveyHash) { value = it }
    }

    // region the student home's names

    fun tabsLiveData(): LiveData<Resource<BottomTabsResponse>> = getBottomTabsLiveData()

    fun categoryLiveData(): LiveData<Boolean> = getCategoryLiveData()

    /** Content: ArrayList of ToolbarItem. */
    fun toolbarItemsLiveData(): LiveData<EventWrapper<*>> = getToolbarItemsLiveData()

    /** Content: AppSharingData. */
    fun appSharingLiveData(): LiveData<EventWrapper<*>> = getAppSharingLiveData()

    /** After checkBatchCode: NAVIGATE_BATCH_DETAILS or NAVIGATE_HOME; an error carries the code. */
    fun batchStatusLiveData(): LiveData<Resource<String>> = batchStatus

    fun surveyHashLiveData(): LiveData<String> = surveyHash

    fun deeplinkLiveData(): LiveData<DeeplinkModel> = getDeeplinkLiveData()

    fun feedbackLiveData(): LiveData<Resource<HomeDataResponse.Data>> = getFeedbackLiveData()

    /** What the deeplink navigator is given with a home deeplink: the user's role. */
    fun deeplinkExtras(): Int? = getDeeplinkExtra()

    fun fetchTabs() = fetchBottomTabs()

    fun currentValmeraUser(): UserBaseModel = getCurrentUser()

    fun organizationDetails(): OrganizationDetails? = getOrganizationDetails()

    fun isTutorPremium(): Boolean = isPremium()

    fun dataManager(): DataManager = dataManager

    fun shouldShowSurvey(surveyHash: String): Boolean = shouldOpenSurvey(surveyHash)

    fun checkPermissions(vararg permissions: String?): Array<PermissionEnum> =
        getPermissionEnums(*permissions.filterNotNull().toTypedArray())

    /** Fetches the profile and, once shown, the batches again. The tabs are not fetched again. */
    fun refreshData() {
        fetchUserDetails()
        if (batches.value != null) loadBatches()
    }

    // endregion

    // region the parent home's names

    val bottomTabsResult: LiveData<Resource<BottomTabsResponse>>
        get() = getBottomTabsLiveData()

    val tabIndexResult: LiveData<Resource<String>>
        get() = batchStatus

    /** True once the home data asks for the chat categories. */
    val loadingResult: LiveData<Boolean>
        get() = getCategoryLiveData()

    val hashResult: LiveData<String>
        get() = surveyHash

    val deeplinkResult: LiveData<DeeplinkModel>
        get() = getDeeplinkLiveData()

    val feedbackResult: LiveData<Resource<HomeDataResponse.Data>>
        get() = getFeedbackLiveData()

    /** The profile the parent's home shows: the selected child, else the first, else the parent. */
    val selectedOrg: UserBaseModel
        get() = selectedChild() ?: getCurrentUser()

    fun getUserType(): Int? = getDeeplinkExtra()

    /** The declaration is accepted: the prompts held back for it may open. */
    fun dismissPermissionRequest() = onPermissionsGranted()

    fun fetchBatch(batchCode: String?) = checkBatchCode(batchCode)

    // endregion

    // region batches

    /** Resource of the batches; an error carries the server's message. */
    fun batchesLiveData(): LiveData<Resource<ArrayList<BatchBaseModel>>> = batches

    /** The batches of the student, or of the parent's selected child. */
    fun loadBatches() {
        val userId = batchesUserId()
        if (userId == null) {
            batches.value = Resource.success(ArrayList())
            return
        }
        batches.value = Resource.loading(batches.value?.data)
        disposables.add(dataManager.fetchUserBatches(userId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                batches.value = Resource.success(response.data?.batchesList ?: ArrayList())
            }, { throwable ->
                batches.value = Resource.error(errorMessage(throwable), null)
            }))
    }

    /**
     * Joins the student to the batch with this code. The server's answer (or its error, such as
     * an unknown code) is shown as a message, and the batches are fetched again after a join.
     */
    fun submitBatchCode(batchCode: String) {
        show(ActivityComponent.Event.Action.Progress(true))
        disposables.add(dataManager.joinBatch(batchCode)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                show(ActivityComponent.Event.Action.Progress(false))
                show(ActivityComponent.Event.Action.Message(response.message, null))
                loadBatches()
            }, { throwable ->
                show(ActivityComponent.Event.Action.Progress(false))
                show(ActivityComponent.Event.Action.Error(errorMessage(throwable)))
            }))
    }

    /**
     * Where a link to a batch lands: its details when the student (or the selected child) is in
     * it, else the home tab. A failed check keeps the code, so the user can enter it again.
     */
    fun checkBatchCode(batchCode: String?) {
        val userId = batchesUserId()
        if (batchCode.isNullOrBlank() || userId == null) {
            batchStatus.value = Resource.success(DrawerViewModel.NAVIGATE_HOME)
            return
        }
        batchStatus.value = Resource.loading(null)
        disposables.add(dataManager.fetchUserBatches(userId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                val member = response.data?.batchesList.orEmpty().any { batchCode.equals(it.batchCode, true) }
                batchStatus.value = Resource.success(if (member) DrawerViewModel.NAVIGATE_BATCH_DETAILS else DrawerViewModel.NAVIGATE_HOME)
            }, { throwable ->
                batchStatus.value = Resource.error(errorMessage(throwable), batchCode)
            }))
    }

    private fun batchesUserId(): Int? {
        return when (getRoleType()) {
            AppConstants.ROLE_TYPE.STUDENT.value -> dataManager.userId
            AppConstants.ROLE_TYPE.PARENT.value -> selectedChild()?.id
            else -> null
        }
    }

    private fun selectedChild(): StudentBaseModel? {
        if (getRoleType() != AppConstants.ROLE_TYPE.PARENT.value) return null
        val children = getCurrentParentDetails().children
        return children.firstOrNull { it.studentId == getSelectedStudentId() } ?: children.firstOrNull()
    }

    // endregion

    // region survey

    /** The survey hash held by the remote setting with this name, if one is set. */
    fun fetchSurveyHash(settingKey: String) {
        disposables.add(dataManager.fetchRemoteSetting(settingKey)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                val hash = response.data?.value
                if (!hash.isNullOrBlank()) remoteSurveyHash.value = hash
            }, { CrashLogger.logException(it) }))
    }

    // endregion

    /** Delivered at once (setValue on the main thread), so back-to-back actions all reach the screen. */
    private fun show(action: ActivityComponent.Event.Action) {
        actions.value = action
    }

    private fun errorMessage(throwable: Throwable): String? {
        val error = RetrofitException.from(throwable)
        return error.error ?: throwable.message
    }
}

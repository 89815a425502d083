/*
 * Presenter that holds its view between onAttach and onDetach and runs each server call through
 * dataManager, subscribing on io and observing on ui. Every subscription goes into
 * compositeDisposable, so onDetach drops pending replies along with the view. Member paging keeps
 * its state here (page, hasMore, loading), and participants accumulates the pages; each result is
 * copied from that list before it goes to the view. Removing a member or changing reply permission
 * reloads from the first page with the last search text. All failures pass through one onError,
 * which also clears loading.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Loads a group's members page by page (with a name search), renames the group, removes members
 * or changes whether they may reply, and creates new groups.
 */
class ChatPresenter<V : ChatView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) {

    /**
     * Null after onDetach; every view call uses ?. so late replies do nothing.
     */
    private var view: V? = null
    /**
     * True from a page request's start until its result or any error; the screen reads and sets it
     * through isLoading and setLoading.
     */
    private var loading = false
    private var hasMore = true
    /**
     * The next page to request, starting at 1; it only moves on once a page has arrived.
     */
    private var page = 1
    private var lastConversationId: String? = null
    private var lastQuery: String = ""
    /**
     * Stays false until a loaded page contains the logged-in user.
     */
    private var isConversationAdmin = false
    private val participants = ArrayList<ChatUser>()

    fun onAttach(view: V) {
        this.view = view
    }

    fun onDetach() {
        compositeDisposable.clear()
        view = null
    }

    fun isLoading(): Boolean = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun hasMoreItems(): Boolean = hasMore

    /** The logged-in user. */
    fun getUserProfile(): UserBaseModel = UserBaseModel().apply {
        id = dataManager.userId
        name = dataManager.userName
        type = dataManager.roleType
    }

    /** Whether the logged-in user administers the group whose members were loaded. */
    fun hasAdminAccess(): Boolean = isConversationAdmin

    fun hasTutorAccess(): Boolean = dataManager.roleType == AppConstants.ROLE_TYPE.TUTOR.value

    /** reset loads the first page again (e.g. for a new search); else the next page is added. */
    fun loadParticipants(reset: Boolean, conversationId: String, query: String) {
        // A reset rewinds to page 1. Without one, a call after the server reported no more pages
        // returns with nothing requested.
        if (reset) {
            page = 1
            hasMore = true
        } else if (!hasMore) {
            return
        }
        loading = true
        lastConversationId = conversationId
        lastQuery = query
        // The page is captured so the result sets page from the one actually asked for: requesting
        // page 2 leaves page at 3.
        val requestedPage = page
        compositeDisposable.add(
            dataManager.fetchParticipants(conversationId, requestedPage, query)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    loading = false
                    val list = response.participantsResponse?.participantList ?: ArrayList()
                    // A reply without participantsResponse counts as no more pages, so later
                    // non-reset calls stop.
                    hasMore = response.participantsResponse?.hasMore ?: false
                    page = requestedPage + 1
                    // The old list is only cleared when the reset result arrives, so it stays
                    // shown until then.
                    if (reset) participants.clear()
                    participants.addAll(list)
                    // The admin flag changes only when this page holds the logged-in user;
                    // otherwise it keeps its earlier value.
                    list.firstOrNull { it.userId == dataManager.userId }?.let {
                        isConversationAdmin = it.permissions?.isAdmin() == AppConstants.STATUS.YES.value
                    }
                    view?.onParticipantsLoaded(response, reset, ArrayList(participants))
                }, { error -> onError(error) })
        )
    }

    fun removeParticipant(conversationId: String, userId: Int) {
        compositeDisposable.add(
            dataManager.removeParticipant(conversationId, userId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    view?.showMessage(response.message)
                    // The list is reloaded from page 1 with the last search text, so the removed
                    // member drops out and isConversationAdmin is recomputed.
                    loadParticipants(true, conversationId, lastQuery)
                }, { error -> onError(error) })
        )
    }

    /** canReply 1 lets the member reply again, 0 stops it. */
    fun updateReplyPermission(conversationId: String, userId: Int, canReply: Int) {
        compositeDisposable.add(
            dataManager.updateReplyPermission(conversationId, userId, canReply)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    view?.showMessage(response.message)
                    loadParticipants(true, conversationId, lastQuery)
                }, { error -> onError(error) })
        )
    }

    fun updateGroupName(conversationId: String, name: String) {
        val trimmed = name.trim()
        // A blank or all-space name is rejected before any request.
        if (trimmed.isEmpty()) {
            view?.showMessageRes(co.valmera.vs.R.string.gp_name_required)
            return
        }
        compositeDisposable.add(
            dataManager.renameConversation(conversationId, trimmed)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    view?.onGroupNameUpdated(response.data?.conversationName ?: trimmed)
                }, { error -> onError(error) })
        )
    }

    /** A group of type conversationType named name, with the users (the creator is its admin). */
    fun createGroup(conversationType: Int, name: String, userIds: ArrayList<Int>) {
        val body = JsonObject()
        val ids = JsonArray()
        userIds.forEach { ids.add(it) }
        body.add("participantIds", ids)
        body.addProperty("conversationType", conversationType)
        // The source is always INDIVIDUAL here, whatever conversationType is.
        body.addProperty("conversationSource", AppConstants.CONVERSATION_SOURCE.INDIVIDUAL.value)
        body.addProperty("conversationName", name.trim())
        view?.showProgress()
        compositeDisposable.add(
            dataManager.createConversation(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    view?.hideProgress()
                    val id = response.data?.conversation?.conversationId
                    // A reply without a conversation id is shown as an error carrying the server's
                    // message.
                    if (id != null) view?.onConversationCreated(id) else view?.onError(response.message)
                }, { error ->
                    view?.hideProgress()
                    onError(error)
                })
        )
    }

    private fun onError(error: Throwable) {
        loading = false
        val failure = RetrofitException.from(error)
        // Network failures show the no-internet string; any other failure shows the error text
        // RetrofitException extracts.
        if (failure.kind == RetrofitException.Kind.NETWORK) {
            view?.showMessageRes(co.valmera.vs.R.string.no_internet1)
        } else {
            view?.onError(failure.error)
        }
    }
}

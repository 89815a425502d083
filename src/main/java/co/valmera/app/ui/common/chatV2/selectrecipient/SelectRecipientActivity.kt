/*
 * Screen that hosts a SelectContactsFragment and receives its picks through onContactsSelected,
 * which routes them by mode and count. Adding to a group calls userRepository and returns the
 * conversation id to the caller. A single pick builds a DbParticipant and opens
 * ChatWindowActivity. Several picks open CreateGroupActivity for a result, which either reports
 * the group as made, so this screen closes too, or hands back the picks and the name typed so far
 * to restore in the fragment. The mode is read from the intent each time through isUpdatingGroup.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity
import co.valmera.app.ui.common.selectcontacts.SelectContactsFragment
import co.valmera.vs.R
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_select_recipient.*

/**
 * Picks the people of a new chat, or people to add to a group. With extra_type
 * "update_group_chat" the picked people join the conversation PARAM_CONVERSATION_ID (only tutors
 * for a course chat, extra_is_course_chat) and the screen closes with RESULT_OK. Otherwise one
 * person opens a one-to-one chat and several go on to name a new group.
 */
class SelectRecipientActivity : BaseActivity(), SelectContactsFragment.Listener {

    private val disposables = CompositeDisposable()
    private var conversationId: String? = null
    private var groupName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_recipient)
        // Null when the extra is missing; onContactsSelected then ignores update mode and routes
        // by how many people were picked.
        conversationId = intent.getStringExtra(CreateGroupActivity.PARAM_CONVERSATION_ID)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing or empty title falls back to a default chosen by mode.
        supportActionBar?.title = intent.getStringExtra(EXTRA_TITLE)?.takeIf { it.isNotEmpty() }
            ?: getString(if (isUpdatingGroup()) R.string.label_add_participants else R.string.label_new_chat)
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one. The tag lets onActivityResult find it.
        if (savedInstanceState == null) {
            val fragment = SelectContactsFragment.newInstance(
                if (isUpdatingGroup()) conversationId else null,
                intent.getBooleanExtra(EXTRA_IS_COURSE_CHAT, false)
            )
            supportFragmentManager.beginTransaction().add(R.id.fl_contacts, fragment, TAG_CONTACTS).commit()
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun isUpdatingGroup() = intent.getStringExtra(EXTRA_TYPE) == TYPE_UPDATE_GROUP_CHAT

    override fun onContactsSelected(selected: HashMap<Int, ChatUser>) {
        val id = conversationId
        when {
            // The map's keys are sent as the user ids to add.
            isUpdatingGroup() && id != null -> addParticipants(id, ArrayList(selected.keys))
            // An empty selection is not size 1, so it takes the group route below.
            selected.size == 1 -> {
                val user = selected.values.first()
                val participant = DbParticipant().apply {
                    userId = user.userId
                    name = user.name
                    imageUrl = user.imageUrl
                }
                startActivity(Intent(this, ChatWindowActivity::class.java).putExtra("Participant_Parcel", participant))
                // Closing this picker means back from the chat does not return here.
                finish()
            }
            else -> {
                val intent = Intent(this, CreateGroupActivity::class.java)
                    .putExtra(CreateGroupActivity.PARAM_UI_TYPE, 1)
                    .putExtra(CreateGroupActivity.PARAM_PARTICIPANT_LIST, selected)
                // Set only after a previous trip to the group screen, so the typed name comes back
                // there.
                groupName?.let { intent.putExtra(CreateGroupActivity.PARAM_GROUP_NAME, it) }
                // The reply is handled in onActivityResult under the same request code.
                startActivityForResult(intent, REQUEST_NEW_GROUP)
            }
        }
    }

    private fun addParticipants(conversationId: String, userIds: ArrayList<Int>) {
        showProgress()
        disposables.add(
            userRepository.addParticipants(conversationId, userIds)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    hideProgress()
                    setResult(Activity.RESULT_OK, Intent().putExtra(CreateGroupActivity.PARAM_CONVERSATION_ID, conversationId))
                    finish()
                }, { error ->
                    hideProgress()
                    val failure = RetrofitException.from(error)
                    // Network failures show the no-internet string, any other failure the server's
                    // error text.
                    onError(if (failure.kind == RetrofitException.Kind.NETWORK) getString(R.string.no_internet1) else failure.error)
                })
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel, a different request or a missing intent leaves the current selection as it is.
        if (requestCode != REQUEST_NEW_GROUP || resultCode != Activity.RESULT_OK || data == null) return
        if (data.getIntExtra("extra_result_intent", 0) == 1) {
            // The group was made and its chat opened.
            finish()
            return
        }
        // Sent back to change the people: keep the picked ones and the name typed so far.
        groupName = data.getStringExtra(CreateGroupActivity.PARAM_GROUP_NAME)
        // The as? cast gives null when the extra is missing or of another type, and setSelected
        // then receives null.
        val selected = data.getSerializableExtra("extra_selected_items") as? HashMap<Int, ChatUser>
        (supportFragmentManager.findFragmentByTag(TAG_CONTACTS) as? SelectContactsFragment)?.setSelected(selected)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getViewModel(): ActivityComponent? = null

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_IS_COURSE_CHAT = "extra_is_course_chat"
        const val EXTRA_TYPE = "extra_type"
        const val TYPE_UPDATE_GROUP_CHAT = "update_group_chat"
        private const val TAG_CONTACTS = "contacts"
        private const val REQUEST_NEW_GROUP = 103
    }
}

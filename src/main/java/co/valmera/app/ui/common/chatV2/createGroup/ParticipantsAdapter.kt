package co.valmera.app.ui.common.chatV2.createGroup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ImageUtils
import co.valmera.vs.R

/**
 * A group's members: picture, name, role and whether their replies are off. A tap on the row
 * asks for the member's options, a tap on the picture for the member's profile. A new group's
 * selection (uiType 1) only lists the people.
 */
class ParticipantsAdapter(
    private val context: Context,
    private val participants: ArrayList<ChatUser>,
    private val listener: Listener,
    private val uiType: Int,
    private val isAdmin: Boolean
) : RecyclerView.Adapter<ParticipantsAdapter.Holder>() {

    interface Listener {
        fun onParticipantClick(user: ChatUser)

        /** The member's picture was tapped. */
        fun onUserUpdated(chatUser: ChatUser)

        /** The list should be loaded again with the current search. */
        fun onSearchRefresh()
    }

    /** The members to show: all of them after a reset, else the ones not shown yet are added. */
    fun updateList(list: ArrayList<ChatUser>, reset: Boolean) {
        if (reset) {
            participants.clear()
            participants.addAll(list)
        } else {
            list.filter { user -> participants.none { it.userId == user.userId } }.forEach { participants.add(it) }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = participants.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_participant, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = participants[position]
        holder.name.text = user.name
        ImageUtils.loadProfileImage(holder.image, user.imageUrl, user.name)
        val admin = user.permissions?.isAdmin() == AppConstants.STATUS.YES.value
        holder.role.text = context.getString(
            when {
                admin -> R.string.label_group_admin
                user.userType == AppConstants.ROLE_TYPE.TUTOR.value -> R.string.label_role_tutor
                user.userType == AppConstants.ROLE_TYPE.PARENT.value -> R.string.label_role_parent
                else -> R.string.label_role_student
            }
        )
        // Only admins see whose replies are off.
        holder.replyOff.visibility =
            if (isAdmin && user.permissions?.canReply == AppConstants.STATUS.NO.value) View.VISIBLE else View.GONE
        if (uiType == 1) {
            holder.itemView.setOnClickListener(null)
            holder.image.setOnClickListener(null)
        } else {
            holder.itemView.setOnClickListener { listener.onParticipantClick(user) }
            holder.image.setOnClickListener { listener.onUserUpdated(user) }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_participant_image)
        val name: TextView = view.findViewById(R.id.tv_participant_name)
        val role: TextView = view.findViewById(R.id.tv_participant_role)
        val replyOff: TextView = view.findViewById(R.id.tv_participant_reply_off)
    }
}

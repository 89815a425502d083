package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import app.core.common.ui.mvp.MvpView
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.data.model.notifications.NotificationRecipientsModel

interface RecipientsView : MvpView {

    /** type: "batch" or "course", the list that was asked for. */
    fun onRecipientsLoaded(recipients: NotificationRecipientsModel, type: String)

    /** null when the server sent no form. */
    fun onTemplateReady(form: TemplateForm?)
}

package core.app.main.ui.common.videostore.recommendcourse

import app.core.common.ui.mvp.MvpView

/** The recommend-a-course screen; a failed send is shown through showError. */
interface RecommendView : MvpView {

    /** The recommendation was sent. */
    fun onClose()
}

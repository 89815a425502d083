package module.app.base.ui.common.live

import app.core.common.ui.mvp.MvpView
import co.valmera.app.data.model.antmedia.createSessionRM.CreateData
import co.valmera.app.data.model.antmedia.getExistingSession.ExistingData
import co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.valmera.app.data.model.liveClasses.LiveDataResponseModel
import co.valmera.app.data.model.liveClasses.LiveSessionResponse

/** The go-live / schedule screen as LiveClassesPresenter drives it (Agora or Ant Media answers). */
interface LiveClassesView : MvpView {

    fun onLiveDataFetched(liveDataResponse: LiveDataResponseModel)

    /** Agora. */
    fun onLiveSessionCreated(data: CreateLiveSessionResponseModel)

    /** Ant Media. */
    fun onSessionCreated(data: CreateData)

    /** Agora. */
    fun onScheduleFetched(response: LiveSessionResponse)

    /** Ant Media. */
    fun onExistingSessionLoaded(existingData: ExistingData)

    fun onLiveClassDeleted()
}

package core.app.shared.ui.base

import co.valmera.app.ui.base.ActivityComponent

/** A view model a screen hands BaseActivity through getViewModel(), so its actions reach the screen. */
abstract class BaseViewModel : ActivityComponent()

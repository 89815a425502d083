package shared.app.core.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import co.valmera.app.ui.base.BaseFragment

/**
 * The page of a bottom tab this app version does not know: empty, so pages and menu items stay
 * aligned by index.
 */
class PlaceholderFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)
}

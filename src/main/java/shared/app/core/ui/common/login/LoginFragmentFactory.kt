/*
 * Each page is built with its position in the arguments. It shows the title and the description
 * found at that index of two string arrays.
 */
package shared.app.core.ui.common.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.vs.R

/** One page of the login landing's intro pager: the title and text of its position. */
class LoginFragmentFactory : Fragment() {

    companion object {
        private const val ARG_POSITION = "ARG_POSITION"

        fun newInstance(position: Int): LoginFragmentFactory = LoginFragmentFactory().apply {
            arguments = Bundle().apply { putInt(ARG_POSITION, position) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_login_intro, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titles = resources.getStringArray(R.array.login_intro_titles)
        val descriptions = resources.getStringArray(R.array.login_intro_descriptions)
        // A missing position reads as 0. It is clamped to the title array, e.g. 5 with 3 titles
        // shows index 2. The description array is indexed the same way, so it needs at least as
        // many entries as titles.
        val position = (arguments?.getInt(ARG_POSITION) ?: 0).coerceIn(0, titles.size - 1)
        view.findViewById<TextView>(R.id.tv_intro_title).text = titles[position]
        view.findViewById<TextView>(R.id.tv_intro_description).text = descriptions[position]
    }
}

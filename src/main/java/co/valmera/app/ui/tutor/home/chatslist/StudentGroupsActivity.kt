/*
 * Hosts a ChatsListFragment under a toolbar titled with the student-groups string, and serves as
 * that fragment's ChatsListListener with group selection turned off. The Up arrow acts as a back
 * press.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.os.Bundle
import android.view.MenuItem

import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R

import co.valmera.app.ui.base.ActivityComponent

import kotlinx.android.synthetic.main.activity_student_groups.*

class StudentGroupsActivity : BaseActivity(), ChatsListFragment.ChatsListListener {

    // The chats list is placed into R.id.frameLayout on the first creation of this activity; on
    // re-creation the restored fragment is kept.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_groups)
        setupToolbar()
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.frameLayout, ChatsListFragment.newInstance(true, 2)).commit()
    }

    // Tells the hosted chats list, through its listener interface, that group selection is off for
    // this screen.
    override fun isGroupSelectionEnabled(): Boolean {
        return false
    }

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.title_student_groups))
    }

    // The toolbar Up arrow (android.R.id.home) is consumed and treated as a back press; every
    // other item goes to the superclass.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}

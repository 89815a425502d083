/*
 * Shows the phone's contacts that have a number and returns the one tapped. Contacts are read off
 * the main thread once READ_CONTACTS is held, either straight from onCreate or after the
 * permission prompt answers through onPermissionResult. A tap goes to onContactPicked. Without a
 * student id extra, the contact is handed back at once as the result. With one, addParent first
 * posts it to the server and hands it back only on success. The contact read and the server call
 * share one disposable, so starting either cancels whichever is still running, and onDestroy
 * cancels the last.
 */
package co.valmera.app.ui.tutor.studentDetails.addparent

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.CrashLogger
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.PhoneNumbers
import com.google.gson.JsonObject
import co.valmera.vs.R
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import rebus.permissionutils.PermissionEnum

/**
 * Lists the phone's contacts that have a number; picking one hands back its "name" and "number"
 * (as stored on the phone) with RESULT_OK. Reading contacts needs the contacts permission, asked
 * for on opening.
 */
class AddParentFromContactsActivity : BaseActivity() {

    /**
     * Backs the adapter, which reads it directly; it is only replaced on the UI thread when a read
     * finishes.
     */
    private val contacts = ArrayList<Pair<String, String>>()
    /**
     * Holds the running contact read or add-parent call; each new start disposes the previous one
     * first, so only the latest result reaches the views.
     */
    private var loading: Disposable? = null
    private lateinit var emptyText: TextView
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_parent_from_contacts)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The parent title is used only when EXTRA_FOR_PARENT is true; the student-id createIntent
        // always sets it, while the plain one sets it from forParent.
        supportActionBar?.setTitle(if (intent.getBooleanExtra(EXTRA_FOR_PARENT, false)) R.string.add_parent_from_contacts else R.string.select_contact)

        emptyText = findViewById(R.id.tv_no_phone_contacts)
        list = findViewById(R.id.rv_phone_contacts)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = ContactsAdapter()

        // With the permission already held the list loads at once; otherwise the answer arrives
        // later in onPermissionResult under REQUEST_CONTACTS_PERMISSION.
        if (isPermissionGranted(Manifest.permission.READ_CONTACTS)) loadContacts()
        else requestPermissions(REQUEST_CONTACTS_PERMISSION, PermissionEnum.READ_CONTACTS)
    }

    override fun onPermissionResult(requestCode: Int, allGranted: Boolean) {
        super.onPermissionResult(requestCode, allGranted)
        // Results for other request codes are left to the base class alone.
        if (requestCode != REQUEST_CONTACTS_PERMISSION) return
        // Checks the permission itself rather than allGranted; on refusal the list stays empty and
        // the empty text says the permission is needed.
        if (isPermissionGranted(Manifest.permission.READ_CONTACTS)) {
            loadContacts()
        } else {
            emptyText.setText(R.string.contacts_permission_needed)
            emptyText.visibility = View.VISIBLE
        }
    }

    private fun loadContacts() {
        loading?.dispose()
        // readContacts runs on the io scheduler, and the result is applied on the UI thread
        // because it touches the list and the views.
        loading = Single.fromCallable { readContacts() }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ read ->
                contacts.clear()
                contacts.addAll(read)
                list.adapter?.notifyDataSetChanged()
                // Replaces any permission message with the no-contacts text, which is shown only
                // when nothing with a number was found.
                emptyText.setText(R.string.no_contacts_with_number)
                emptyText.visibility = if (contacts.isEmpty()) View.VISIBLE else View.GONE
            }, { error ->
                CrashLogger.logException(error)
                // A failed read is logged and reported with no specific error.
                onError(null)
            })
    }

    /** (name, number) of every phone number in the contacts, by name. */
    private fun readContacts(): List<Pair<String, String>> {
        val read = ArrayList<Pair<String, String>>()
        // Column order matters: index 0 is the display name and index 1 the number, as the cursor
        // reads them below.
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)
        // The phone table has one row per number, so a contact with two numbers appears twice, and
        // rows come sorted by name. A null cursor leaves the list empty, and use closes the cursor
        // when done.
        contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")?.use { cursor ->
            while (cursor.moveToNext()) {
                val number = cursor.getString(1)
                // Rows with a null or blank number are skipped, and a missing name becomes an
                // empty string, which addParent later rejects.
                if (!number.isNullOrBlank()) read.add(Pair(cursor.getString(0) ?: "", number))
            }
        }
        return read
    }

    private fun onContactPicked(contact: Pair<String, String>) {
        // 0 is the default when no student id was passed, and it means the screen only picks a
        // contact.
        val studentId = intent.getIntExtra(EXTRA_STUDENT_ID, 0)
        if (studentId != 0) {
            addParent(studentId, contact)
            return
        }
        // The number is handed back exactly as stored on the phone.
        setResult(Activity.RESULT_OK, Intent().putExtra("name", contact.first).putExtra("number", contact.second))
        finish()
    }

    // region add students

    /** Adds the picked contact as a parent of the student (a student id), then hands it back. */
    private fun addParent(studentId: Int, contact: Pair<String, String>) {
        val mobile = PhoneNumbers.fromContact(this, contact.second)
        if (contact.first.isBlank() || mobile == null) {
            // A blank name is reported before a bad number: a nameless contact with an unusable
            // number shows only the name message.
            showSnackbar(getString(if (contact.first.isBlank()) R.string.name_cant_be_empty else R.string.mobile_should_be_10_digits))
            return
        }
        val body = JsonObject()
        // The server gets the trimmed name and the number from fromContact, while the result below
        // still carries the contact's raw name and number.
        body.addProperty("name", contact.first.trim())
        body.addProperty("mobile", mobile)
        showProgress()
        loading?.dispose()
        loading = userRepository.addParent(studentId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                hideProgress()
                // The server's message is shown only when it sent one.
                response.message?.let { showMessage(it) }
                setResult(Activity.RESULT_OK, Intent().putExtra("name", contact.first).putExtra("number", contact.second))
                finish()
            }, { error ->
                hideProgress()
                // Progress is hidden and the converted server error shown; the screen stays open,
                // so another contact can be picked.
                onError(RetrofitException.from(error).error)
            })
    }

    // endregion

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Stops a running read or upload so its callback never touches this destroyed activity's
        // views.
        loading?.dispose()
        super.onDestroy()
    }

    override fun getViewModel(): ActivityComponent? = null

    private inner class ContactsAdapter : RecyclerView.Adapter<ContactHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder =
            ContactHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_phone_contact, parent, false))

        override fun onBindViewHolder(holder: ContactHolder, position: Int) {
            val contact = contacts[position]
            holder.name.text = contact.first
            holder.number.text = contact.second
            // The listener captures the pair bound here, and rebinding the row replaces it.
            holder.itemView.setOnClickListener { onContactPicked(contact) }
        }

        override fun getItemCount(): Int = contacts.size
    }

    private class ContactHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_phone_contact_name)
        val number: TextView = view.findViewById(R.id.tv_phone_contact_number)
    }

    companion object {
        private const val EXTRA_FOR_PARENT = "EXTRA_FOR_PARENT"
        /**
         * Tags the contacts permission request so onPermissionResult can tell its answer apart.
         */
        private const val REQUEST_CONTACTS_PERMISSION = 102

        /** forParent titles the list for picking a parent. */
        @JvmStatic
        fun createIntent(context: Context, forParent: Boolean): Intent =
            Intent(context, AddParentFromContactsActivity::class.java).putExtra(EXTRA_FOR_PARENT, forParent)

        // region add students
        private const val EXTRA_BATCH_CODE = "PARAM_BATCH_CODE"
        /**
         * Read by onContactPicked; when it is absent, the activity only returns the picked
         * contact.
         */
        private const val EXTRA_STUDENT_ID = "param_student_id"

        /** Picks a contact and adds it as a parent of the student (a student id) of the batch. */
        @JvmStatic
        fun createIntent(context: Context, batchCode: String?, studentId: Int): Intent =
            createIntent(context, true).putExtra(EXTRA_BATCH_CODE, batchCode).putExtra(EXTRA_STUDENT_ID, studentId)
        // endregion
    }
}

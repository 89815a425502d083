package co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.PhoneNumbers
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity
import co.valmera.vs.R
import com.google.gson.JsonObject
import io.reactivex.disposables.Disposable

/**
 * Adds a phone contact to the batch PARAM_BATCH_CODE as a student: the contact picker opens
 * first, and the picked name and number are sent. Returns RESULT_OK with the student under
 * param_added_students; backing out of the picker cancels.
 */
class AddStudentFromContactsActivity : BaseActivity() {

    private var request: Disposable? = null
    private var batchCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        if (batchCode == null) {
            showMessageRes(R.string.error_in_displaying_batch)
            finish()
            return
        }
        if (savedInstanceState == null) {
            startActivityForResult(AddParentFromContactsActivity.createIntent(this, false), REQUEST_PICK_CONTACT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK_CONTACT) return
        if (resultCode != Activity.RESULT_OK || data == null) {
            finish()
            return
        }
        val name = data.getStringExtra("name")?.trim()
        val mobile = PhoneNumbers.fromContact(this, data.getStringExtra("number"))
        if (name.isNullOrEmpty() || mobile == null) {
            showMessageRes(if (name.isNullOrEmpty()) R.string.name_cant_be_empty else R.string.mobile_should_be_10_digits)
            finish()
            return
        }
        addStudent(name, mobile)
    }

    private fun addStudent(name: String, mobile: String) {
        val body = JsonObject()
        body.addProperty("name", name)
        body.addProperty("mobile", mobile)
        showProgress()
        request = userRepository.addNewStudent(batchCode!!, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                hideProgress()
                response.message?.let { showMessage(it) }
                val added = ArrayList<StudentBaseModel>()
                response.data?.let { added.add(it) }
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("param_added_students", added))
                finish()
            }, { error ->
                hideProgress()
                showMessage(RetrofitException.from(error).error ?: getString(R.string.api_default_error))
                finish()
            })
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    override fun getViewModel(): ActivityComponent? = null

    companion object {
        private const val REQUEST_PICK_CONTACT = 301
    }
}

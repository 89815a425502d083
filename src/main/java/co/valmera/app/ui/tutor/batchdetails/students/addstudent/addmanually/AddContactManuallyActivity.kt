package co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.PhoneNumbers
import co.valmera.vs.R
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/**
 * Adds one student to a batch by name and mobile number, optionally with a parent's name and
 * number (param_add_type 4); or, with param_add_type 5, a parent for the student param_student_id.
 * An empty name or a number that is not 10 digits is refused before anything is sent. Returns
 * RESULT_OK, with the added student under param_added_students in student mode.
 */
class AddContactManuallyActivity : BaseActivity() {

    private val disposables = CompositeDisposable()
    private lateinit var etName: EditText
    private lateinit var etMobile: EditText
    private lateinit var etParentName: EditText
    private lateinit var etParentMobile: EditText
    private var batchCode: String? = null
    private var addType = ADD_STUDENT
    private var studentId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_contact_manually)
        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        addType = intent.getIntExtra("param_add_type", ADD_STUDENT)
        studentId = intent.getIntExtra("param_student_id", 0)
        if (batchCode == null || (addType == ADD_PARENT && studentId == 0)) {
            showMessageRes(R.string.error_in_displaying_batch)
            finish()
            return
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(if (addType == ADD_PARENT) R.string.add_parent else R.string.add_student)

        etName = findViewById(R.id.et_name)
        etMobile = findViewById(R.id.et_mobile)
        etParentName = findViewById(R.id.et_parent_name)
        etParentMobile = findViewById(R.id.et_parent_mobile)
        // The parent fields belong to a new student; in parent mode the name and number are the parent's.
        findViewById<View>(R.id.ll_parent_details).visibility = if (addType == ADD_PARENT) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.btn_add_contact).setOnClickListener { onAddClicked() }
    }

    private fun onAddClicked() {
        hideKeyboard()
        val name = etName.text.toString().trim()
        val mobile = etMobile.text.toString().trim()
        val parentName = etParentName.text.toString().trim()
        val parentMobile = etParentMobile.text.toString().trim()
        if (name.isEmpty()) {
            showSnackbar(getString(R.string.name_cant_be_empty))
            return
        }
        if (!PhoneNumbers.isValidMobile(mobile)) {
            showSnackbar(getString(R.string.mobile_should_be_10_digits))
            return
        }
        if (addType == ADD_PARENT) {
            addParent(name, mobile)
            return
        }
        if (parentName.isNotEmpty() || parentMobile.isNotEmpty()) {
            if (parentName.isEmpty()) {
                showSnackbar(getString(R.string.parent_name_cant_be_empty))
                return
            }
            if (!PhoneNumbers.isValidMobile(parentMobile)) {
                showSnackbar(getString(R.string.parent_mobile_should_be_10_digits))
                return
            }
            if (parentMobile == mobile) {
                showSnackbar(getString(R.string.parent_mobile_same_as_student))
                return
            }
        }
        val body = JsonObject()
        body.addProperty("name", name)
        body.addProperty("mobile", PhoneNumbers.withCountryCode(this, mobile))
        if (parentMobile.isNotEmpty()) {
            body.addProperty("parentName", parentName)
            body.addProperty("parentMobile", PhoneNumbers.withCountryCode(this, parentMobile))
        }
        showProgress()
        disposables.add(userRepository.addNewStudent(batchCode!!, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                hideProgress()
                response.message?.let { showMessage(it) }
                val added = ArrayList<StudentBaseModel>()
                response.data?.let { added.add(it) }
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("param_added_students", added))
                finish()
            }, ::onFailed))
    }

    private fun addParent(name: String, mobile: String) {
        val body = JsonObject()
        body.addProperty("name", name)
        body.addProperty("mobile", PhoneNumbers.withCountryCode(this, mobile))
        showProgress()
        disposables.add(userRepository.addParent(studentId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                hideProgress()
                response.message?.let { showMessage(it) }
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }, ::onFailed))
    }

    private fun onFailed(error: Throwable) {
        hideProgress()
        onError(RetrofitException.from(error).error)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    override fun getViewModel(): ActivityComponent? = null

    companion object {
        private const val ADD_STUDENT = 4
        private const val ADD_PARENT = 5
    }
}

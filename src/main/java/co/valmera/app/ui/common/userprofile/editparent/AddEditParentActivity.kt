/*
 * Lets the user add a parent for a student or edit an existing parent's name. A non-empty
 * EXTRA_USER_NUMBER switches to edit mode with the number locked; without it the screen is in add
 * mode and shows a contact picker whose result fills both fields. onSaveClicked validates the
 * fields and calls the presenter's updateParent or addParent. When onParentSaved is called back,
 * RESULT_OK goes to the caller and the screen closes.
 */
package co.valmera.app.ui.common.userprofile.editparent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import kotlinx.android.synthetic.main.activity_add_edit_parent.*
import lib.core.app.ui.common.userprofile.editparent.AddEditParentPresenter
import lib.core.app.ui.common.userprofile.editparent.AddEditParentView
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.utils.DateUtils2
import javax.inject.Inject

class AddEditParentActivity : BaseActivity(), AddEditParentView {

    companion object {
        /**
         * Ties the contact picker's result back to this screen in onActivityResult.
         */
        const val REQUEST_CODE_PICK_CONTACT = 101
    }

    @Inject
    lateinit var presenter: AddEditParentPresenter<AddEditParentView>

    /**
     * Chooses updateParent over addParent in onSaveClicked and is set only in onCreate.
     */
    private var editMode = false
    private var studentId: Int? = -1
    private var parentId: Int? = -1
    private var userName: String? = ""
    private var userNumber: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_edit_parent)
        // The presenter is attached before any extras are read or listeners are set.
        initDependencies()


        // Both ids stay -1 when the intent lacks them, since getIntExtra defaults to -1.
        studentId = intent.getIntExtra("EXTRA_STUDENT_ID", -1)
        parentId = intent.getIntExtra("EXTRA_PARENT_ID", -1)
        userName = intent.getStringExtra("EXTRA_USER_NAME")
        userNumber = intent.getStringExtra("EXTRA_USER_NUMBER")

        // setting up the toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // setting up name and mobile number fields
        etName?.setText(userName)
        if (!TextUtils.isEmpty(userNumber)) {
            // we have received mobile number and also we will be in edit mode
            userNumber = userNumber?.replace(Regex("[^0-9]"), "")?.trim()
            // Only a 12-digit value starting with "91" loses its first two digits; e.g. "+91
            // 98765-43210" becomes "919876543210" after stripping non-digits, then "9876543210".
            if (userNumber!!.length > 10 && userNumber!!.startsWith("91") && userNumber!!.length == 12) {
                userNumber = userNumber?.substring(2)
            }
            etNumber?.setText(userNumber)
            // The field is locked so that only the name can change in edit mode.
            etNumber?.isEnabled = false
            etNumber?.setBackgroundResource(R.drawable.shape_rectangle_disabled)
            editMode = true
            supportActionBar?.setTitle(getString(R.string.edit_parent))
        } else {
            editMode = false
            supportActionBar?.setTitle(getString(R.string.add_parent))
            etNumber?.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
            // The contacts option and the banner are made visible only in add mode.
            llAddFromContacts.visibility = View.VISIBLE
            tvBanner.visibility = View.VISIBLE
        }

        llAddFromContacts.setOnClickListener { onAddFromContactsClicked(it) }
        btnSave.setOnClickListener { onSaveClicked(it) }
        btnCancel.setOnClickListener { onCancelClicked(it) }
    }

    fun onAddFromContactsClicked(view: View) {
        val builder = AddParentFromContactsActivity
        startActivityForResult(builder.createIntent(this, true), REQUEST_CODE_PICK_CONTACT)
    }

    fun onSaveClicked(view: View) {
        hideKeyboard()
        // Checks run in order and stop at the first failure, so an empty name is reported before
        // any problem with the number.
        if (TextUtils.isEmpty(etName.text)) {
            showSnackbar(getString(R.string.name_cant_be_empty))
            return
        }
        if (TextUtils.isEmpty(etNumber.text)) {
            showSnackbar(getString(R.string.mobile_no_cant_be_empty))
            return
        }
        if (etName.text!!.length < 3) {
            showSnackbar(getString(R.string.name_should_be_at_least_3_char))
            return
        }
        // Length is checked on the raw text; e.g. "98765", with 5 characters, shows
        // mobile_should_be_10_digits.
        if (etNumber.text!!.length != 10) {
            showSnackbar(getString(R.string.mobile_should_be_10_digits))
            return
        }

        if (editMode) {
            // Null ids fall back to -1, and an update also sends the PARENT role value.
            presenter.updateParent(etName.text.toString(), etNumber.text.toString(), parentId
                    ?: -1, AppConstants.ROLE_TYPE.PARENT.value)
        } else {
            presenter.addParent(etName.text.toString(), etNumber.text.toString(), studentId ?: -1)
        }
    }

    fun onCancelClicked(view: View) {
        // Cancel and the toolbar up arrow both go through onBackPressed, so neither sets a result.
        onBackPressed()
    }

    private fun initDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    override fun onParentSaved() {
        // The result is set before finish so that the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getCountryZipCode2(): String {
        return DateUtils2.getCountryZipCode(this)
    }

    fun fillContactFields(contactName: String, contactNumber: String) {
        // Overwrites both fields, replacing anything the user has already typed.
        etName.setText(contactName)
        etNumber.setText(contactNumber)
    }

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                data?.apply {
                    // Both extras must be present. The number is normalised the same way as
                    // EXTRA_USER_NUMBER in onCreate, and nothing is filled if either value ends up
                    // null.
                    if (hasExtra("name") && hasExtra("number")) {
                        val contactName = getStringExtra("name")
                        var contactNumber = getStringExtra("number")?.replace(Regex("[^0-9]"), "")?.trim()
                        if (contactNumber != null) {
                            if (contactNumber.length > 10 && contactNumber.startsWith("91") && contactNumber.length == 12) {
                                contactNumber = contactNumber.substring(2)
                            }
                        }
                        if (contactName != null && contactNumber != null) {
                            fillContactFields(contactName, contactNumber)
                        }
                    }
                }
            }
        }
    }
}

/*
 * Searches the institute's students by the text in the search field and links the tapped one as
 * the parent's child after a confirm dialog. Each text change disposes the previous search and
 * starts a new one. onCreate also runs one search with an empty query. The adapter rows carry the
 * student id as their key, and that key maps a tapped row back to a student in the latest results.
 * A successful link shows a message and finishes the screen.
 */
package co.valmera.app.ui.parent.linkstudent

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.databinding.ActivitySearchStudentBinding
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import shared.app.core.ui.common.HomeRowsAdapter

/**
 * A parent finds a student of the institute by name or mobile and links them as a child. With
 * "param_can_go_back" false the screen can only be left by linking a student.
 */
class SearchStudentActivity : BaseActivity() {

    private lateinit var binding: ActivitySearchStudentBinding
    private val disposables = CompositeDisposable()
    /**
     * Only the in-flight search is held here, apart from disposables, so a new query can cancel it
     * without touching a running link request.
     */
    private var search: Disposable? = null
    private var students: List<StudentBaseModel> = emptyList()
    /**
     * A tap looks up the student whose id text equals the row key in the latest results. If no
     * student matches, nothing happens.
     */
    private val adapter = HomeRowsAdapter { row -> students.firstOrNull { it.studentId.toString() == row.key }?.let { confirmLink(it) } }

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchStudentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.link_a_student)
        binding.rvStudents.layoutManager = LinearLayoutManager(this)
        binding.rvStudents.adapter = adapter
        binding.etSearchStudent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                searchStudents(s?.toString().orEmpty())
            }
        })
        // Fills the list once with an empty query before anything is typed.
        searchStudents("")
    }

    override fun onDestroy() {
        search?.dispose()
        disposables.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (intent.getBooleanExtra("param_can_go_back", true)) super.onBackPressed()
    }

    private fun searchStudents(query: String) {
        // Disposing the previous query's subscription keeps a slower, older response from
        // overwriting newer results.
        search?.dispose()
        binding.pbStudents.visibility = View.VISIBLE
        search = userRepository.searchStudentsToLink(query.trim())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                binding.pbStudents.visibility = View.GONE
                students = response.data?.students ?: emptyList()
                adapter.setRows(students.map { HomeRowsAdapter.Row(it.name, it.mobile, it.studentId.toString()) })
                // The empty text is set again on every success because a failed search replaces it
                // with an error message.
                binding.tvStudentsEmpty.setText(R.string.no_students_found)
                binding.tvStudentsEmpty.visibility = if (students.isEmpty()) View.VISIBLE else View.GONE
            }, { throwable ->
                binding.pbStudents.visibility = View.GONE
                // Falls back to the generic error text when the parsed error carries no message.
                binding.tvStudentsEmpty.text = RetrofitException.from(throwable).error ?: getString(R.string.api_default_error)
                binding.tvStudentsEmpty.visibility = View.VISIBLE
            })
    }

    private fun confirmLink(student: StudentBaseModel) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.link_student_confirm, student.name))
            .setPositiveButton(R.string.link) { _, _ -> link(student) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun link(student: StudentBaseModel) {
        // The link goes into disposables rather than search, so typing after confirming does not
        // cancel it.
        disposables.add(userRepository.linkChild(student.studentId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                showMessage(getString(R.string.student_linked, student.name))
                finish()
            }, { throwable ->
                showMessage(RetrofitException.from(throwable).error ?: getString(R.string.api_default_error))
            }))
    }
}

/*
 * Lists the students returned for a batch by fetchBatchSignUps and adds one to the batch when
 * their row is tapped. The batch id comes from the PARAM_BATCH_ID extra and is used by both
 * requests; without it the screen shows an error and closes. Both requests run on the io
 * scheduler, deliver on the ui scheduler and are held in one CompositeDisposable cleared in
 * onDestroy. A successful add removes the student from the students list, which the inner adapter
 * reads directly, and sets RESULT_OK.
 */
package co.valmera.app.ui.tutor.signups

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/**
 * The students who signed up on the app but are not in the batch PARAM_BATCH_ID; tapping one adds
 * them to it. Returns RESULT_OK once anyone was added.
 */
class SignUpsActivity : BaseActivity() {

    /**
     * Holds both requests so onDestroy can drop any still running before their callbacks touch
     * views.
     */
    private val disposables = CompositeDisposable()
    private val students = ArrayList<StudentBaseModel>()
    private lateinit var emptyView: TextView
    private lateinit var list: RecyclerView
    /**
     * -1 means no batch was passed; onCreate stops when it stays -1.
     */
    private var batchId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_ups)
        batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
        // Returning here skips the view lookups and loadSignUps, so nothing below runs for a
        // screen that is closing.
        if (batchId == -1) {
            showMessageRes(R.string.error_in_displaying_batch)
            finish()
            return
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.add_from_app_sign_ups)
        emptyView = findViewById(R.id.tv_no_sign_ups)
        list = findViewById(R.id.rv_sign_ups)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = SignUpsAdapter()
        loadSignUps()
    }

    private fun loadSignUps() {
        showProgress()
        disposables.add(userRepository.fetchBatchSignUps(batchId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                hideProgress()
                // Replaces rather than appends, so a reload never duplicates rows; a response with
                // no data or no students leaves the list empty and shows the empty text.
                students.clear()
                response.data?.students?.let { students.addAll(it) }
                list.adapter?.notifyDataSetChanged()
                emptyView.visibility = if (students.isEmpty()) View.VISIBLE else View.GONE
            }, ::onFailed))
    }

    private fun addStudent(student: StudentBaseModel) {
        val body = JsonObject()
        // The request body is a JSON object with just the student's id; the batch goes in the
        // call's other argument.
        body.addProperty("studentId", student.studentId)
        showProgress()
        disposables.add(userRepository.addStudentToBatchById(batchId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                hideProgress()
                response.message?.let { showMessage(it) }
                // Set on every successful add, so the caller learns the batch changed even if the
                // user then backs out.
                setResult(Activity.RESULT_OK)
                // indexOf uses StudentBaseModel's equals; if the student is no longer listed,
                // index is -1 and only the empty-state check runs.
                val index = students.indexOf(student)
                if (index >= 0) {
                    students.removeAt(index)
                    // notifyItemRemoved with the old index animates just that row instead of
                    // redrawing the list.
                    list.adapter?.notifyItemRemoved(index)
                }
                emptyView.visibility = if (students.isEmpty()) View.VISIBLE else View.GONE
            }, ::onFailed))
    }

    /**
     * Shared error path for both requests: hides the progress shown before the call and passes the
     * error, converted by RetrofitException.from, to onError.
     */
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
        // clear disposes pending requests but leaves the container usable; here it keeps a late
        // response from updating a destroyed screen.
        disposables.clear()
        super.onDestroy()
    }

    override fun getViewModel(): ActivityComponent? = null

    private inner class SignUpsAdapter : RecyclerView.Adapter<SignUpHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignUpHolder =
            SignUpHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_batch_tab_row, parent, false))

        override fun onBindViewHolder(holder: SignUpHolder, position: Int) {
            val student = students[position]
            holder.name.text = student.name
            holder.mobile.text = student.mobile
            // The click captures the student object, not the position, so removing other rows
            // cannot make it add the wrong student.
            holder.itemView.setOnClickListener { addStudent(student) }
        }

        override fun getItemCount(): Int = students.size
    }

    private class SignUpHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_row_title)
        val mobile: TextView = view.findViewById(R.id.tv_row_subtitle)
    }
}

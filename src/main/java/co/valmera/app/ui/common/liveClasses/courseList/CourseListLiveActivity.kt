/*
 * Lets the user pick live courses from a paged, searchable list and hands the picked courses back
 * to the caller as the activity result. onCreate reads the entity id and any preselected courses
 * from the intent, then wires search, the list and the LiveData observer, in that order.
 * setupRecyclerView issues the first fetch. Later fetches come from scrolling or debounced search,
 * and every fetch goes through the view model. Successful results reach the adapter along with the
 * refresh flag carried in the result pair. On Proceed, the intent's selections are merged with the
 * adapter's rows into the returned list.
 */
package co.valmera.app.ui.common.liveClasses.courseList

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.model.liveClasses.courseList.CourseListModel
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.liveClasses.CourseListLiveViewModel
import co.valmera.app.ui.common.liveClasses.adapter.CourseListLiveAdapter
import co.valmera.app.ui.common.utils.isFalse
import co.valmera.app.ui.common.utils.isInvalidId
import co.valmera.app.ui.common.utils.isTrue
import co.valmera.app.ui.common.utils.isValidId
import co.valmera.vs.R

import kotlinx.android.synthetic.main.activity_course_list_live.*

import java.util.Timer
import java.util.TimerTask

class CourseListLiveActivity: BaseActivity(), CourseListLiveAdapter.CourseSelectListener {

    /**
     * Courses passed in by the caller; onCreate replaces a missing list with an empty one, so it
     * is non-null from then on.
     */
    private var courseList: ArrayList<LiveCourseModel>? = null
    /**
     * -1 means no entity; it stays -1 when the intent has no PARAM_ENTITY_ID extra.
     */
    private var entityId: Int = -1
    private lateinit var courseListAdapter: CourseListLiveAdapter

    /**
     * Replaced on every keystroke because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private var searchTimer = Timer()
    private lateinit var viewModel: CourseListLiveViewModel
    /**
     * Created on the main thread with the no-arg constructor, so it binds to the main looper;
     * Timer tasks post here to touch views and the view model.
     */
    private val handler = Handler()

    private val initialPage: Int = 1
    private fun setupToolbar() {
        toolbar_course_list.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar_course_list)
        supportActionBar?.let {
            it.title = getString(R.string.go_live)
            it.setDisplayHomeAsUpEnabled(true)
        }
        toolbar_course_list.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    override fun getViewModel(): ActivityComponent? {
        return viewModel.getComponent()
    }

    /**
     * Sends the ids currently selected in courseList, not the adapter's checked rows, with page 1.
     */
    private fun loadCourses(refresh: Boolean) {
        viewModel.fetchCourses(refresh, getSelectedCourseIds(), initialPage)
    }

    /**
     * Keeps only courses marked selected that have a non-null id, in courseList order.
     */
    private fun getSelectedCourseIds(): ArrayList<Int> {
        val selectedIds = ArrayList<Int>()

        courseList?.let {
            for (course in it) {
                if (course.isSelected.isTrue())
                    course.courseId?.let { id -> selectedIds.add(id) }
            }
        }

        return selectedIds
    }

    /**
     * Starts from the intent list's selected courses keyed by id, then lets adapter rows override
     * them. For example, intent picks 3 and 5, and the adapter shows 5 unchecked and 7 checked,
     * giving [3, 7]. LinkedHashMap keeps intent picks first and collapses duplicate ids.
     */
    private fun getSelectedCourses(): ArrayList<LiveCourseModel> {
        val selectedCourses = LinkedHashMap<Int, LiveCourseModel>()

        courseList?.let {
            for (course in it) {
                if (course.isSelected.isTrue())
                    course.courseId?.let { id -> selectedCourses.put(id, course) }
            }
        }

        for (course in courseListAdapter.getCourses()) {
            // A null id becomes -1 so the invalid-id check skips the row.
            val courseId = course.courseId?: -1
            if (courseId.isInvalidId()) continue

            if (!selectedCourses.containsKey(courseId) && course.isSelected.isTrue())
                selectedCourses.put(courseId, course)
            else if (selectedCourses.containsKey(courseId) && course.isSelected.isFalse())
                selectedCourses.remove(courseId)
        }

        return ArrayList(selectedCourses.values)
    }

    /**
     * Any toggle enables Proceed, even an uncheck; an empty selection is caught in the click
     * handler instead.
     */
    override fun onCourseSelected(liveCourseModel: LiveCourseModel, position: Int, checked: Boolean) {
        if (!btn_proceed.isEnabled)
            btn_proceed.isEnabled = true
    }

    /**
     * Clearing the loading flag here is what lets the scroll listener request the next page.
     */
    private fun onCoursesLoaded(refresh: Boolean, data: CourseListModel) {
        viewModel.setLoading(false)

        data.liveCourseListModel?.let {
            courseListAdapter.addCourses(refresh, it)
        }
    }

    private fun observeViewModel() {
        viewModel.getCoursesLiveData().observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    hideProgress()
                    // data is a pair of the refresh flag and the model; the !! throws if a SUCCESS
                    // result carries no data.
                    onCoursesLoaded(it.data?.first!!, it.data!!.second)
                }

                Status.LOADING -> {
                    showProgress()
                }

                Status.ERROR -> {
                    hideProgress()
                    // Uses the generic message when the error or its message is null.
                    it.error?.let {
                        onError(it.localizedMessage ?: getString(R.string.some_error_occurred))
                    } ?: run {
                        onError(getString(R.string.some_error_occurred))
                    }
                }
            }
        })
    }

    private fun initViewModel() {
        // Injection must run first because vmFactory comes from it.
        activityComponent?.inject(this)
        viewModel = ViewModelProvider(this, vmFactory)[CourseListLiveViewModel::class.java]
    }

    private fun setupRecyclerView() {
        rv_course_list.layoutManager = LinearLayoutManager(this)
        rv_course_list.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))

        courseListAdapter = CourseListLiveAdapter(ArrayList(), this, entityId)
        rv_course_list?.adapter = courseListAdapter

        // The entity id is moved to the front. For example, entityId 4 with selected [2, 4, 9]
        // yields [4, 2, 9]; remove drops only the first match.
        val selectedIds = getSelectedCourseIds()
        val newList = ArrayList<Int>()

        // The current entity always goes first in the requested id list
        if (entityId.isValidId()) {
            selectedIds.remove(entityId)
            newList.add(entityId)
        }

        newList.addAll(selectedIds)

        // The initial load passes refresh false, unlike search, which passes true.
        viewModel.fetchCourses(false, newList, initialPage)

        rv_course_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Fetches more only when the list cannot scroll further down, scrolling has
                // stopped, no fetch is running and the view model reports more pages.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE
                        && !viewModel.isLoading() && viewModel.hasMorePages())
                    loadCourses(false)
            }
        })
    }

    private fun onSearchFocusChanged(_view: View, isFocused: Boolean) {
        // Collapses the search field back to the label only when it loses focus with an empty
        // query.
        if (!isFocused && search_view.query.toString().isEmpty()) {
            search_view.onActionViewCollapsed()
            tv_search.visibility = View.VISIBLE
        }
    }

    private fun setupSearch() {
        search_view.findViewById<View>(androidx.appcompat.R.id.search_plate).setBackgroundColor(resources.getColor(R.color.white))
        // Both the container and the inner layout expand the iconified search view and hide the
        // label.
        layout_search_container.setOnClickListener {
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }

        layout_search.setOnClickListener {
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }

        search_view.setOnSearchClickListener {
            tv_search.visibility = View.GONE
        }

        search_view.setOnQueryTextFocusChangeListener { view, b ->
            onSearchFocusChanged(view, b)
        }

        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to SearchView's default handling; searching is
                // driven by text changes.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the text cancels any pending search. The reset and reload run only
                // while the search view has non-zero width.
                if (TextUtils.isEmpty(newText)) {
                    searchTimer.cancel()
                    if (search_view.width > 0) {
                        viewModel.setSearchQuery(null)
                        loadCourses(true)
                    }
                } else {
                    // Debounce typing: only search once input pauses for 500 ms
                    searchTimer.cancel()
                    // Each new Timer starts its own background thread, and only the latest
                    // scheduled task survives. A query therefore fires 500 ms after the last
                    // keystroke.
                    searchTimer = Timer()
                    searchTimer.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask.run executes on the Timer thread, so the work is posted
                            // back to the main thread.
                            handler.post {
                                viewModel.setSearchQuery(newText)
                                loadCourses(true)
                            }
                        }
                    }, 500)
                }
                // True marks the change as handled.
                return true
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_list_live)
        initViewModel()
        setupToolbar()

        entityId = intent.getIntExtra("PARAM_ENTITY_ID", -1)

        if (intent.hasExtra("PARAM_COURSE_LIST")) {
            courseList = intent.getParcelableArrayListExtra("PARAM_COURSE_LIST")
            // Proceed starts enabled only when a non-empty preselected list was passed.
            btn_proceed.isEnabled = !courseList.isNullOrEmpty()
        }

        if (courseList == null)
            courseList = ArrayList()

        setupSearch()
        setupRecyclerView()
        observeViewModel()

        btn_proceed.setOnClickListener {
            // Blocks an empty result with a toast and keeps the screen open.
            if (getSelectedCourses().isEmpty()) {
                Toast.makeText(this, getString(R.string.select_at_least_one_course_msg), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val intent = Intent()
            // The result reuses the input key, so a caller can pass it straight back in on the
            // next launch.
            intent.putParcelableArrayListExtra("PARAM_COURSE_LIST", getSelectedCourses())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    companion object
}

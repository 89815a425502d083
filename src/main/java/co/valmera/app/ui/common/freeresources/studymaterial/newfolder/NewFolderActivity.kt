/*
 * Lets the user create a folder or edit one, setting a name and a set of tags; the integer type
 * extra picks which of six create or update calls runs. onCreate copies the intent extras into
 * NewFolderViewModel, which holds the state this screen shares with it: type, ids, name, the
 * loaded tag list and the tags already on the folder. The toolbar menu action checks the name and
 * dispatches to the view model. LiveData observers then show progress and finish the screen with a
 * result. Picking tags goes through SelectTagsActivity, and its result replaces the view model's
 * tag list.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider

import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R

import co.valmera.app.databinding.NewFolderBinding
import co.valmera.app.ui.base.ActivityComponent
import edu.app.core.ui.common.resources.material.newfolder.NewFolderViewModel
import co.valmera.app.utils.DateUtils2

import java.util.ArrayList

class NewFolderActivity : BaseActivity() {

    /**
     * Both lateinit fields are assigned at the start of onCreate and must not be read before then.
     */
    lateinit var binding: NewFolderBinding
    lateinit var viewModel: NewFolderViewModel

    /**
     * The same keys are used both ways: name, type, tags, ids and parent come in with the intent;
     * PARAM_FOLDER_NAME and PARAM_FOLDER_TAGS carry the edit result back; PARAM_ITEMS is read from
     * the tag selector's result.
     */
    companion object {
        const val PARAM_NAME = "PARAM_NAME"
        const val PARAM_TYPE = "PARAM_TYPE"
        const val PARAM_TAGS = "PARAM_TAGS"
        const val PARAM_ID = "PARAM_ID"
        const val PARAM_PARENT_FOLDER = "PARAM_PARENT_FOLDER"
        const val PARAM_BATCH_RESOURCE = "PARAM_BATCH_RESOURCE"
        const val PARAM_BATCH_RESOURCE_ID = "PARAM_BATCH_RESOURCE_ID"
        const val PARAM_FOLDER_NAME = "PARAM_FOLDER_NAME"
        const val PARAM_FOLDER_TAGS = "PARAM_FOLDER_TAGS"
        const val PARAM_SHOW_ADD_OPTION = "PARAM_SHOW_ADD_OPTION"
        const val PARAM_ITEMS = "PARAM_ITEMS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NewFolderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, vmFactory)[NewFolderViewModel::class.java]

        injectDependencies()

        // Without a type, no mode can be chosen, so the screen reports an error and closes; the
        // return stops the remaining setup from running.
        if(!intent.hasExtra(PARAM_TYPE)) {
            showMessageRes(R.string.error_loading)
            finish()
            return
        }
        viewModel.type = intent.getIntExtra(PARAM_TYPE, -1)
        // Edit data is copied only when the name, tags and id are all present. A null tag list
        // becomes an empty list, so selectedTags is never null after this point.
        if (intent.hasExtra(PARAM_NAME) && intent.hasExtra(PARAM_TAGS) && intent.hasExtra(PARAM_ID)) {
            viewModel.folderId = intent.getIntExtra(PARAM_ID, -1)
            viewModel.folderName = intent.getStringExtra(PARAM_NAME)
            viewModel.selectedTags =
                    intent.getParcelableArrayListExtra<NameId>(PARAM_TAGS) as ArrayList<NameId>? ?: arrayListOf()
        }
        // -1 marks an absent parent or resource id. finishAfterVideoFolderAdded checks
        // parentFolderId against -1 to choose its event name.
        viewModel.parentFolderId = intent.getIntExtra(PARAM_PARENT_FOLDER, -1)
        viewModel.batchResource = intent.getStringExtra(PARAM_BATCH_RESOURCE)
        viewModel.batchResourceId = intent.getIntExtra(PARAM_BATCH_RESOURCE_ID, -1)

        setupViews()
        observeViewModel()

    }

    override fun getViewModel(): ActivityComponent? {
        return viewModel.getActivityComponent()
    }

    private fun setupViews(){
        setupToolbar()

        if(viewModel.folderName != null){
            binding.etFolderName.setText(viewModel.folderName)
        }
        // Flagging the existing tags as selected means finishWithEditedFolder returns them even if
        // the selector is never opened.
        viewModel.selectedTags.forEach {
            it.setIsSelected(true)
        }

        binding.tvCategories.setText(DateUtils2.joinNames(viewModel.selectedTags))

        // On the first tap, no tags are loaded, so loadTags runs and the tagsResult observer opens
        // the selector. Later taps reuse viewModel.tags, so earlier picks stay flagged.
        binding.btnAddTags.setOnClickListener {
            if(viewModel.tags.size > 0) {
                openTagSelector()
            } else {
                viewModel.loadTags()
            }
        }
    }

    private fun observeViewModel() {
        // The create, subfolder and edit observers follow one pattern: progress while loading,
        // then hide progress and the keyboard when done, and finish only on success. The subfolder
        // and edit observers also pass the error message to onError.
        viewModel.addFolderResult.observe(this) {
            when (it.status) {
                Status.LOADING -> showProgress()

                Status.SUCCESS -> {
                    hideProgress()
                    hideKeyboard()
                    finishAfterAddFolder()
                }

                Status.ERROR -> {
                    hideProgress()
                    hideKeyboard()
                }
            }

        }

        viewModel.addVideoFolderResult.observe(this) {
            when (it.status) {
                Status.LOADING -> showProgress()

                Status.SUCCESS -> {
                    hideProgress()
                    hideKeyboard()
                    finishAfterVideoFolderAdded()
                }

                Status.ERROR -> {
                    hideProgress()
                    hideKeyboard()
                }
            }

        }

        viewModel.addSubfolderResult.observe(this) {
            when (it.status) {
                Status.LOADING -> showProgress()

                Status.SUCCESS -> {
                    hideProgress()
                    hideKeyboard()
                    finishAfterAddSubfolder()
                }

                Status.ERROR -> {
                    hideProgress()
                    hideKeyboard()

                    onError(it.error?.localizedMessage)
                }
            }

        }

        viewModel.editFolderResult.observe(this) {
            when (it.status) {
                Status.LOADING -> showProgress()

                Status.SUCCESS -> {
                    hideProgress()
                    hideKeyboard()
                    finishWithEditedFolder()
                }

                Status.ERROR -> {
                    hideProgress()
                    hideKeyboard()

                    onError(it.error?.localizedMessage)
                }
            }

        }

        // A successful load with null data is treated as an empty list. applySelectedTags then
        // opens the selector either way.
        viewModel.tagsResult.observe(this) {
            when (it.status) {
                Status.LOADING -> showProgress()

                Status.SUCCESS -> {
                    hideProgress()

                    applySelectedTags(it.data ?: arrayListOf())
                }

                Status.ERROR -> {
                    hideProgress()

                    onError(it.error?.localizedMessage)
                }
            }

        }
    }

    private fun applySelectedTags(list: ArrayList<NameId>){
        // Types 1-3 create a new folder, so there are no earlier tags to mark
        if(viewModel.type == 1 || viewModel.type == 2 || viewModel.type == 3) {
            viewModel.tags = list
            openTagSelector()
            return
        }

        // Mark the tags already on the folder as selected
        list.forEach { subTag ->
            viewModel.selectedTags.forEach { tag ->
                if(tag.id == subTag.id) {
                    subTag.setIsSelected(true)
                    // This returns from the inner lambda call only, so the inner loop goes on
                    // comparing the remaining selected tags.
                    return@forEach
                }
            }
        }

        viewModel.tags = list
        openTagSelector()
    }

    private fun setupToolbar() {
        val toolbar = binding.toolbar
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        // Types 1 to 3 get the new-folder title; every other type, including 4 to 6, gets the edit
        // title.
        if (viewModel.type == 1 || viewModel.type == 2 || viewModel.type == 3) {
            supportActionBar?.setTitle(getString(R.string.new_folder))
        }
        else {
            supportActionBar?.setTitle(getString(R.string.edit_folder))
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)

        val option1 = menu?.findItem(R.id.option_1)
        // Types 4 to 6 label the action "save"; every other type labels it "add".
        if (viewModel.type == 4 || viewModel.type == 5 || viewModel.type == 6) {
            option1?.setTitle(R.string.save)
        } else {
            option1?.setTitle(R.string.add)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            R.id.option_1 -> {
                // An empty name stops the request here, and the snackbar asks for one.
                if (binding.etFolderName.text.isEmpty()) {
                    showSnackbar(getString(R.string.enter_folder_name))
                    return true
                }

                // The typed name goes into the view model first, because the save and update calls
                // read it from there.
                viewModel.folderName = binding.etFolderName.text.toString()

                // 1-3 create a folder, 4-6 edit an existing one
                when (viewModel.type) {
                    1 -> {
                        viewModel.saveFolder()
                    }

                    2 -> {
                        viewModel.saveVideoFolder()
                    }

                    3 -> {
                        viewModel.saveSubfolder()
                    }

                    4 -> {
                        // The flag says whether viewModel.tags has entries. In this class that
                        // list is filled only by applySelectedTags or by the selector's result.
                        // The same check is used for types 5 and 6.
                        if(viewModel.tags.size > 0) {
                            viewModel.updateFolder(true)
                        } else {
                            viewModel.updateFolder(false)
                        }
                    }

                    5 -> {
                        if(viewModel.tags.size > 0) {
                            viewModel.updateVideoFolder(true)
                        } else {
                            viewModel.updateVideoFolder(false)
                        }
                    }

                    6 -> {
                        if(viewModel.tags.size > 0) {
                            viewModel.updateSubfolder(true)
                        } else {
                            viewModel.updateSubfolder(false)
                        }
                    }
                }

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun hideKeyboard() {
        // The keyboard is hidden only when some view has focus; otherwise nothing happens.
        val focusedView = currentFocus
        if (focusedView != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
    }

    /**
     * Ends with RESULT_OK and no data, so the caller learns only that the create call succeeded.
     * Both trackEvent overloads get the same event name.
     */
    private fun finishAfterAddFolder() {
        AppConstants.trackEvent("Batch videos subfolder added")
        AppConstants.trackEvent(this, "Batch videos subfolder added")

        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun finishAfterAddSubfolder() {
        AppConstants.trackEvent("Batch videos subfolder added")
        AppConstants.trackEvent(this, "Batch videos subfolder added")

        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun finishWithEditedFolder() {
        // Only tags flagged as selected go back to the caller. If no tag list was held here, the
        // tags the folder came with are returned.
        val list = arrayListOf<NameId>().apply {
            // Example: if tags holds A (selected) and B (unselected), only A is returned. If tags
            // is empty, every existing tag is returned, because setupViews flagged them all.
            viewModel.tags.ifEmpty { viewModel.selectedTags }.forEach {
                if(it.isSelected)
                add(it)
            }
        }
        setResult(
            Activity.RESULT_OK, Intent()
                .putExtra(PARAM_FOLDER_NAME, viewModel.folderName)
                .putParcelableArrayListExtra(PARAM_FOLDER_TAGS, list)
        )
        finish()
    }

    private fun finishAfterVideoFolderAdded() {
        // A parent id of -1 (no parent extra) logs the top-level video folder event; any other id
        // logs the subfolder event.
        if (viewModel.parentFolderId == -1) {
            AppConstants.trackEvent("Study material Video folder added")
            AppConstants.trackEvent(this, "Study material Video folder added")
        } else {
            AppConstants.trackEvent("Video subfolder added")
            AppConstants.trackEvent(this, "Video subfolder added")
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun openTagSelector() {
        // The selector receives viewModel.tags with their current isSelected flags, and the add
        // option is switched on.
        val intent = Intent(this, SelectTagsActivity::class.java)
                .putExtra(PARAM_SHOW_ADD_OPTION,true)
                .putParcelableArrayListExtra("param_selectable_list", viewModel.tags)

        tagsLauncher.launch(intent)
    }

    /**
     * Registered in a property initializer, so registration happens when the activity is
     * constructed, before it starts, as the Activity Result API requires. On RESULT_OK, the
     * returned PARAM_ITEMS list replaces the tags (an empty list if it is missing) and the label
     * is redrawn from getTagsText. Any other result leaves the tags as they were.
     */
    private var tagsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val resultIntent: Intent? = result.data
            viewModel.tags = resultIntent?.getParcelableArrayListExtra<NameId>(PARAM_ITEMS) as ArrayList<NameId>? ?: arrayListOf()
            binding.tvCategories.setText(viewModel.getTagsText())
        }
    }

    private fun injectDependencies() {
        // The component comes from BaseActivity; this call runs after the view model has already
        // been obtained in onCreate.
        activityComponent.inject(this)
    }
}

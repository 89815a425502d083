/*
 * Shows one announcement taken from the launching intent, with its text, a details line built by
 * the presenter and its attachments, and lets the user edit or delete it. onCreate reads either
 * batch extras or online-course extras and finishes the screen if neither is present. Otherwise it
 * injects dependencies, binds views and fills them. Edit and delete come from menu items guarded
 * by checkPremiumAccess and hasEditPermission: online courses edit through an in-screen dialog,
 * while batches open the compose screen. The view callbacks onAnnouncementEdited and
 * onAnnouncementDeleted hand the item back to the caller with result code 767 or 768.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.view.ViewCompat;

import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.detail.AttachmentsAdapter;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BasePresenter2;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import co.valmera.app.ui.common.utils.listeners.InputDialogListener;
import e.a.a.x.h.c.v.c.AnnouncementPreviewView;
import e.a.a.x.h.c.v.c.MvpPresenter;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.CrashLogger;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * Serves as the AnnouncementPreviewView for the presenter, which is attached in initDependencies
 * and detached in onDestroy.
 */
public class AnnouncementPreviewActivity extends BaseActivity implements AnnouncementPreviewView {

    /**
     * Set by getActivityComponent().inject in initDependencies, so it is null until then;
     * onDestroy checks for null because onCreate can finish before injection.
     */
    @Inject
    public MvpPresenter<AnnouncementPreviewView> presenter;

    @BindView(R.id.rv_attachments)
    public RecyclerView rv_attachments;
    @BindView(R.id.tv_no_attachments)
    public TextView tv_no_attachments;
    @BindView(R.id.ll_attachment_status)
    public LinearLayout ll_attachment_status;
    @BindView(R.id.ll_item_announcement)
    public LinearLayout ll_item_announcement;
    @BindView(R.id.tv_announcement_text)
    public TextView tv_announcement_text;
    @BindView(R.id.tv_announcement_details)
    public TextView tv_announcement_details;
    @BindView(R.id.common_layout_footer)
    public View common_layout_footer;

    /**
     * The announcement being shown, from the param_notice_item extra; a successful edit updates
     * its description before it is sent back to the caller.
     */
    public NoticeHistoryItem noticeItem;
    public AttachmentsAdapter attachmentsAdapter;
    public ConfirmDeleteDialog deleteDialog;
    public EditAnnouncementDialog editDialog;
    public String batchName;
    public String batchCode;
    /**
     * Read with -1 as the default when batch extras are present, but left at 0 for online courses;
     * -1 switches off the owner checks in checkPremiumAccess and hasEditPermission.
     */
    public int batchOwnerId, batchOwnerProStatus;
    /**
     * Stays -1 for batches, which makes the creator test in onCreateOptionsMenu pass for any user.
     */
    public int courseId = -1;
    /**
     * YES for batches; for online courses it is copied from the item's own editable flag, and any
     * other value hides the edit and delete menu.
     */
    public int editableStatus = AppConstants.STATUS.YES.getValue();
    public boolean isOnlineCourse = false;
    public BatchCoownerSettings coownerSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_history_preview);

        // Without a notice item there is nothing to show, so the screen closes.
        if (getIntent() != null && getIntent().getParcelableExtra("param_notice_item") != null) {
            noticeItem = getIntent().getParcelableExtra("param_notice_item");

            // A batch code marks the batch case and wins over the online-course flag if both
            // extras are sent.
            if (getIntent().getStringExtra("PARAM_BATCH_CODE") != null) {
                batchName = getIntent().getStringExtra("PARAM_BATCH_NAME");
                batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
                batchOwnerId = getIntent().getIntExtra("PARAM_BATCH_OWNER_ID", -1);
                batchOwnerProStatus = getIntent().getIntExtra("PARAM_BATCH_OWNER_PRO_STATUS", -1);
                coownerSettings = getIntent().getParcelableExtra("param_coowner_settings");
            } else if (getIntent().getBooleanExtra("PARAM_IS_ONLINE_COURSE", false)) {
                courseId = getIntent().getIntExtra("PARAM_COURSE_ID", -1);
                isOnlineCourse = getIntent().getBooleanExtra("PARAM_IS_ONLINE_COURSE", false);
                editableStatus = noticeItem.getIsEditable();

            } else {
                // With neither batch nor course context, return right after finish so no views are
                // set up.
                finish();
                return;
            }

            // initDependencies must run first because setupViews uses the injected presenter and
            // the bound view fields.
            initDependencies();
            setupViews();
        } else {
            finish();
        }
    }

    public final void initDependencies() {
        getActivityComponent().inject(this);
        // Fills the @BindView fields through the generated binding class; the returned Unbinder is
        // handed to the base activity.
        setUnbinder(ButterKnife.bind(this));
        presenter.attachView(this);
    }

    public final void setupViews() {
        setupToolbar();


        ViewCompat.setNestedScrollingEnabled(ll_item_announcement, false);
        ViewCompat.setNestedScrollingEnabled(rv_attachments, false);

        populateDetails();

        // The list and adapter are built only when attachments exist; otherwise attachmentsAdapter
        // stays null and the empty-state text shows.
        if (noticeItem.getAttachments().size() > 0) {
            setupAttachments();
            tv_no_attachments.setVisibility(View.GONE);
        } else {
            tv_no_attachments.setVisibility(View.VISIBLE);
        }

        setupDeleteDialog();
        setupEditDialog();

        // Called here only for its side effect: a pro user viewing a batch whose owner lacks pro
        // status sees the upgrade sheet or snackbar on opening, and the returned flag is ignored.
        checkPremiumAccess();
    }

    public final void setupToolbar() {
        Toolbar mActionBarToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        mActionBarToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setTitle(R.string.announcement_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupAttachments() {
        rv_attachments.setHasFixedSize(true);
        rv_attachments.setLayoutManager(new LinearLayoutManager(this));
        // The presenter is passed to the adapter along with the attachment list.
        attachmentsAdapter = new AttachmentsAdapter(AnnouncementPreviewActivity.this, noticeItem.getAttachments(), presenter, false, false);
        rv_attachments.setAdapter(attachmentsAdapter);
    }

    public final void populateDetails() {
        tv_announcement_text.setText(noticeItem.getDescription());
        tv_announcement_details.setText(presenter.formatDetails(noticeItem.getTime(), noticeItem.getTutorName()));
        if (noticeItem.getAttachments().size() > 0)
            ll_attachment_status.setVisibility(View.VISIBLE);
        else
            ll_attachment_status.setVisibility(View.GONE);

        common_layout_footer.setVisibility(View.GONE);
    }

    public final void setupDeleteDialog() {
        deleteDialog = ConfirmDeleteDialog.newInstance(getString(R.string.cancel), getString(R.string.delete),
                getString(R.string.delete_announcement), getString(R.string.are_you_sure_delete_announcement));
        // Confirming picks the course call, keyed by courseId, or the batch call, keyed by
        // batchCode, according to isOnlineCourse.
        deleteDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onPositiveClick() {
                hideKeyboard();
                if (isOnlineCourse)
                    presenter.deleteAnnouncement(courseId, noticeItem.getId());
                else
                    presenter.deleteBatchAnnouncement(batchCode, noticeItem.getId());
            }

            @Override
            public void onNegativeClick() {
                deleteDialog.dismiss();
            }
        });
    }

    public final void setupEditDialog() {
        editDialog = EditAnnouncementDialog.newInstance(getString(R.string.edit_announcement), getString(R.string.cancel),
                getString(R.string.done), getString(R.string.enter_your_message), true, noticeItem.getDescription());
        editDialog.setListener(new InputDialogListener() {
            @Override
            public void onSave(String desc) {
                // Null or empty text is rejected with a message, and no presenter call is made.
                if (TextUtils.isEmpty(desc)) {
                    showMessage(getString(R.string.empty_announcement_desc));
                } else {
                    hideKeyboard();
                    if (isOnlineCourse)
                        presenter.editAnnouncement(courseId, noticeItem.getId(), desc);
                    else
                        presenter.editBatchAnnouncement(batchCode, noticeItem.getId(), desc);
                }
            }

            @Override
            public void onCancel(String desc) {
                // Resets the dialog text to the saved description so a discarded draft does not
                // show up the next time the dialog opens.
                editDialog.setDescription(noticeItem.getDescription());
                editDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        // The menu needs a pro user and an editable item; for courses the current user must also
        // be the creator. Example: a course item created by user 7 and viewed by user 9 gets no
        // menu, while for batches courseId is -1, so the creator test passes.
        if (presenter.isProUser() && editableStatus == AppConstants.STATUS.YES.getValue() && (presenter.getCurrentUser().getId() == noticeItem.getCreatedByUser() || courseId == -1))
            menuInflater.inflate(R.menu.menu_edit_delete, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        // The presenter may be null if onCreate finished before injection.
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_edit) {

            // Online-course edits use the in-screen dialog and skip the premium and permission
            // checks.
            if (isOnlineCourse) {
                editDialog.show(getSupportFragmentManager(), EditAnnouncementDialog.TAG);

                return true;
            }

            if (!checkPremiumAccess()) return true;

            if (!hasEditPermission()) {
                showSnackbarRes(R.string.faculty_access_error);
                return true;
            }

            // Batch edits go to the compose screen with the item and batch context, and this
            // screen then finishes.
            if (noticeItem != null) {
                Intent intent = new Intent(AnnouncementPreviewActivity.this, CreateMessageActivity.class);
                intent.putExtra("PARAM_BATCH_CODE", batchCode);
                intent.putExtra("param_message_type", "type_announcement_edit");
                intent.putExtra("PARAM_NOTICE", noticeItem);
                intent.putExtra("PARAM_BATCH_NAME", batchName);
                startActivityForResult(intent, 555);
                finish();
            }
            return true;
        } else if (item.getItemId() == R.id.option_delete) {
            // An analytics failure is only logged and does not stop the delete flow; tracking runs
            // before the access checks, so it fires even when access is then refused.
            try {
                HashMap<String, Object> props = new HashMap<>();
                props.put("ACTION", "Announcement deleted");
                props.put("batchCode", batchCode);
                AnalyticsTracker.INSTANCE.track(props, this);
            } catch (Exception e) {
                CrashLogger.logException(e);
            }
            if (!checkPremiumAccess()) return true;

            if (!hasEditPermission()) {
                showSnackbarRes(R.string.faculty_access_error);
                return true;
            }

            deleteDialog.show(getSupportFragmentManager(), ConfirmDeleteDialog.TAG);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public BasePresenter2 getPresenter() {
        return null;
    }

    // Blocks the action and prompts for an upgrade when the batch owner is not on a pro plan
    public final boolean checkPremiumAccess() {
        boolean hasAccess = true;
        // Applies only to batches with a known owner id, only when the current user is pro, and
        // only when the owner's pro status is NO. If the presenter reports the owner's premium
        // expired, the upgrade sheet opens; otherwise a dismissable snackbar shows.
        if (presenter.isProUser() && batchOwnerId != -1 && !isOnlineCourse && batchOwnerProStatus == AppConstants.STATUS.NO.getValue()) {
            hasAccess = false;
            if (presenter.isPremiumExpired(batchOwnerId))
                new UpgradeProTutorFragment().show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);
            else
                showDismissableSnackbarRes(R.string.premium_expired_purchase_again, false);
        }
        return hasAccess;
    }

    public final boolean hasEditPermission() {
        boolean hasPermission = true;
        // Coowner settings decide only when an owner id is known, settings were passed and the
        // owner's premium has not expired; otherwise permission defaults to true. Example: owner
        // 12 with active premium and announcementPermission NO gives false, and callers show
        // faculty_access_error.
        if (batchOwnerId != -1 && coownerSettings != null && !presenter.isPremiumExpired(batchOwnerId))
            hasPermission = coownerSettings.getAnnouncementPermission() == AppConstants.STATUS.YES.getValue();
        return hasPermission;
    }

    @Override
    public String getBatchOrCourseLabel() {
        // Example: course 42 gives "Online Course 42", and a batch gives its raw code.
        return isOnlineCourse ? "Online Course " + courseId : batchCode;
    }

    @Override
    public void onAnnouncementEdited(String desc) {
        showMessage(getString(R.string.announcement_edited));
        // Updates the held item so the caller receives the new text in the result intent.
        noticeItem.setDescription(desc);
        finishWithResult(false);
    }

    @Override
    public void onAnnouncementDeleted() {
        showMessage(getString(R.string.announcement_deleted));
        finishWithResult(true);
    }

    @Override
    public void trackEditAnnouncement() {
        AnalyticsManager.getInstance().trackScreen(this);
        AppConstants.logEvent("Announcement Edit");
    }

    @Override
    public void trackDeleteAnnouncement() {
        AnalyticsManager.getInstance().trackScreen(this);
        AppConstants.logEvent("Announcement Delete");
    }

    /**
     * 768 marks a deletion and 767 an edit; both carry the item under param_notice_item, the same
     * key the screen is launched with.
     */
    public final void finishWithResult(boolean isDeletedEvent) {
        Intent intent = new Intent();
        intent.putExtra("param_notice_item", noticeItem);
        if (isDeletedEvent)
            setResult(768, intent);
        else
            setResult(767, intent);

        finish();
    }
}

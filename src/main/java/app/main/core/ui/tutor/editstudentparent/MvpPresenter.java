/*
 * The presenter for the student and parent editor. The view is attached with onAttach. The
 * profile, batch code, name and mobile are then set, and updateProfile sends them in one request,
 * while deleteParent removes a parent from a student. Both requests show progress, run on the io
 * scheduler and deliver on the ui scheduler. Replies are dropped if the view has been detached
 * meanwhile, and failures go to onFailed. onDetach disposes the CompositeDisposable. In RxJava, a
 * disposed composite disposes anything added to it later straight away, so this presenter is not
 * reused after detaching.
 */
package app.main.core.ui.tutor.editstudentparent;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.user.StudentParentProfile;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the student or parent being edited and saves the tutor's changes: the name, and the
 * mobile while they have not signed up. Also takes a parent off a student.
 */
public class MvpPresenter<V extends MvpView> {

    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    private final CompositeDisposable compositeDisposable;
    /**
     * This is null after onDetach. Callbacks check it, but updateProfile and deleteParent call the
     * view directly, so a view must be attached when they start.
     */
    private V view;
    /**
     * This must be set before updateProfile, which reads its type, ids and mobile.
     */
    private StudentParentProfile profile;
    private String batchCode;
    private String name;
    private String mobile;

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    public void onAttach(V view) {
        this.view = view;
    }

    public void onDetach() {
        compositeDisposable.dispose();
        view = null;
    }

    public void setProfile(StudentParentProfile profile) {
        this.profile = profile;
    }

    public StudentParentProfile getProfile() {
        return profile;
    }

    /** The batch the tutor is editing from; the server checks the student (or a child) is in it. */
    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Country code and number, or null to leave the mobile as it is. */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void updateProfile() {
        // Any type other than student is treated as a parent. Example: for a parent profile,
        // roleType is PARENT and roleId is getParentId().
        boolean isStudent = profile.getType() == AppConstants.ROLE_TYPE.STUDENT.getValue();
        int roleType = isStudent ? AppConstants.ROLE_TYPE.STUDENT.getValue() : AppConstants.ROLE_TYPE.PARENT.getValue();
        int roleId = isStudent ? profile.getStudentId() : profile.getParentId();
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        // With no mobile set, the key is left out of the body altogether.
        if (mobile != null) body.addProperty("mobile", mobile);
        if (batchCode != null) body.addProperty("batchCode", batchCode);
        // updateProfile calls onLoadingStarted before progress, while deleteParent only shows
        // progress.
        view.onLoadingStarted();
        view.showProgress();
        compositeDisposable.add(dataManager.updateRoleProfile(roleType, roleId, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // A reply that arrives after onDetach is ignored.
                    if (view == null) return;
                    view.hideProgress();
                    // The server's data wins. Without it, the name falls back to the one sent, but
                    // the mobile falls back to the profile's earlier value, not to the mobile
                    // sent.
                    String savedName = response.getData() != null ? response.getData().getName() : name;
                    String savedMobile = response.getData() != null ? response.getData().getMobile() : profile.getMobile();
                    view.onProfileUpdated(savedName, savedMobile);
                }, this::onFailed));
    }

    public void deleteParent(int studentId, int parentId) {
        view.showProgress();
        compositeDisposable.add(dataManager.deleteParent(studentId, parentId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    if (view == null) return;
                    view.hideProgress();
                    view.onParentDeleted();
                }, this::onFailed));
    }

    private void onFailed(Throwable throwable) {
        if (view == null) return;
        view.hideProgress();
        // Any throwable is converted by RetrofitException.from, and its error goes to the view.
        view.onError(RetrofitException.from(throwable).getError());
    }
}

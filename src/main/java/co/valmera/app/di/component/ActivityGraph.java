/*
 * Lists the types that one screen's Dagger graph can fill. Each inject method sets the @Inject
 * fields of its argument from ActivityModule, from the modules that module includes, and from the
 * objects AppGraph exposes. Dagger injects only the fields declared on the parameter's type and
 * its supertypes. A class whose own @Inject fields are declared in a subclass therefore needs a
 * method of its own, or those fields stay null. @PerActivity bindings are built once per graph
 * instance.
 */
package co.valmera.app.di.component;

import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ValmeraBuildInfo;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.di.scope.PerActivity;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment;
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment;
import com.app.core.ui.common.profile.ProfileTabFragment;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.app.ui.common.settings.SettingsActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import dagger.Component;

/**
 * One screen's graph, built by BaseActivity.onCreate.
 */
@PerActivity
@Component(dependencies = AppGraph.class, modules = ActivityModule.class)
public interface ActivityGraph {

    /**
     * Fills the fields BaseActivity declares, such as activityComponent's companions and
     * userRepository. A subclass passed here gets only those fields, not any it declares itself.
     */
    void inject(BaseActivity activity);

    /**
     * Splash screen.
     */
    void inject(KSplashActivity activity);

    void inject(ValmeraBuildInfo activity);

    void inject(UserProfileActivity activity);

    /** Every profile tab (InfoFragment, BatchesFragment, ...). */
    void inject(ProfileTabFragment fragment);

    void inject(StudentsFragment fragment);

    void inject(BatchStudentFragment fragment);

    /**
     * Home screens for the tutor, student and parent roles each get their own method because each
     * one is a separate type.
     */
    void inject(HomeActivity activity);

    void inject(StudentHomeActivity activity);

    void inject(ParentHomeActivity activity);

    void inject(ChatWindowActivity activity);

    void inject(CreateGroupActivity activity);

    /**
     * The timetable list's presenter comes from TimeTableModule, which ActivityModule includes.
     */
    void inject(TimeTableFragment fragment);

    void inject(SettingsActivity activity);

    /**
     * NotificationPanelModule, which ActivityModule includes, supplies the panel's presenter
     * binding.
     */
    void inject(NotificationPanelActivity activity);

    void inject(SmsRechargeActivity activity);

    /**
     * Types from any package can be listed here, provided everything they inject can be reached
     * from ActivityModule or AppGraph.
     */
    void inject(co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity activity);

    void inject(co.valmera.app.ui.common.edituserprofile.EditUserProfile activity);

    void inject(co.valmera.app.ui.tutor.editstudentparent.EditStudentParentActivity activity);

    // region batch students, attendance, class timings, announcements and a student's batch

    void inject(co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity activity);

    /**
     * Attendance screen.
     */
    void inject(co.valmera.app.ui.tutor.attendance.AttendanceActivity activity);

    void inject(co.valmera.app.ui.tutor.createclass.CreateClassActivity activity);

    void inject(co.valmera.app.ui.tutor.createclass.UpdateClassActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity activity);

    void inject(co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity activity);

    // endregion

    // region notification recipients

    void inject(co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity activity);

    // endregion

    // region study material

    void inject(co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment fragment);

    /**
     * The new-folder screen reads its view model through vmFactory, and ViewModelModule binds that
     * view model.
     */
    void inject(co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity activity);

    // endregion

    // region fee records and payments

    void inject(co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment fragment);

    void inject(co.valmera.app.ui.tutor.feemanagement.paid.PaidFragment fragment);

    /**
     * Fee payment recording screen.
     */
    void inject(co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity activity);

    // endregion

    // region login sheet and sign-up

    void inject(co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity activity);

    void inject(co.valmera.app.ui.common.loginV2.OtpFragment fragment);

    /**
     * CredentialsFragment lives in another package, but it is injected through this graph like the
     * fragments of the login sheet.
     */
    void inject(shared.app.core.ui.common.login.CredentialsFragment fragment);

    /**
     * The sign-up screen's view model is one of the entries in ViewModelModule.
     */
    void inject(co.valmera.app.ui.common.signup.SignUpActivityV2 activity);

    void inject(co.valmera.app.ui.common.signupType.SignUpTypeActivity activity);

    // endregion

    // region tests

    void inject(co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity activity);

    // endregion
    void injectPaymentNotificationsActivity(co.valmera.app.ui.tutor.feemanagement.settings.notifications.PaymentNotificationsActivity activity);
    /**
     * Caretaker settings screen under fee settings.
     */
    void inject(co.valmera.app.ui.tutor.feemanagement.settings.caretaker.CaretakerSettingsActivity activity);
    /**
     * Installment editing and the installments list are two separate screens, so each has its own
     * method.
     */
    void inject(co.valmera.app.ui.tutor.feemanagement.structure.installments.EditInstallmentActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.structure.installments.StructureInstallmentsActivity activity);

    /**
     * The credit schemes screen.
     */
    void inject(co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity activity);
    /**
     * Dagger treats any void method with one parameter as members injection, whatever its name, so
     * callers must use this exact name for this screen and injectPaymentNotificationsActivity for
     * the payment notifications screen.
     */
    void injectStructuresSettingsActivity(co.valmera.app.ui.tutor.feemanagement.settings.structures.StructuresSettingsActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.structure.FeeStructureActivity activity);

    // region coupon details and online player
    void inject(co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails activity);

    /**
     * Online video player screen.
     */
    void inject(co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity activity);
    // endregion

    // region test performance and update
    void inject(co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity activity);

    /**
     * Separate methods cover the tutor's test update screen and the student's test performance
     * screen, although the tutor's performance screen has one as well.
     */
    void inject(co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity activity);

    void inject(co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity activity);

    // endregion

    // region course store

    void inject(co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity activity);

    /**
     * Course store filter screen.
     */
    void inject(co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity activity);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.ContentActivity activity);

    void inject(co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity activity);

    // endregion

    // region live classes
    void inject(co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity activity);

    /**
     * The live course list's view model is bound in ViewModelModule.
     */
    void inject(co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity activity);
    // endregion

    // region homework review and YouTube resources
    void inject(co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity activity);

    /**
     * YouTube player screen for batch resources.
     */
    void inject(co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity activity);

    // endregion

    // region course edit and recommend
    void inject(co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity activity);

    void inject(co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity activity);

    /**
     * Receipt selection screen within course recommending.
     */
    void inject(co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity activity);
    // endregion

    // region grow videos
    void inject(co.valmera.app.ui.tutor.grow.videos.GrowVideoPlayActivity activity);

    /**
     * The grow video screens read their view models from vmFactory.
     */
    void inject(co.valmera.app.ui.tutor.grow.videos.MyVideosActivity activity);
    // endregion
    // region create test

    void inject(co.valmera.app.ui.tutor.createtest.CreateTestActivity activity);

    /**
     * The chapter, topic and timing steps of test creation are fragments, injected through their
     * host screen's graph.
     */
    void inject(co.valmera.app.ui.tutor.createtest.selectchapter.SelectChapterFragment fragment);

    void inject(co.valmera.app.ui.tutor.createtest.selecttopic.SelectTopicFragment fragment);

    void inject(co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment fragment);

    // endregion
}

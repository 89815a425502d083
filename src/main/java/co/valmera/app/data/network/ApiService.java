package co.valmera.app.data.network;

import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.login_signup_otp.GenerateOtp;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.splash.OrgSettingsResponse;

import com.google.gson.JsonObject;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import co.valmera.app.data.model.attachment.AttachmentResponse;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.data.model.studentprofile.ProfileTabDataModel;
import co.valmera.app.data.model.studentprofile.TabsResponseModel;
import retrofit2.http.DELETE;
import retrofit2.http.PUT;

/**
 * The server's API. Paths are relative to the configured base URL. authorization is the whole
 * header value, "Bearer &lt;access token&gt;". Login, sign-up and profile calls answer a JsonObject
 * that UserLoginDetails' parsers read.
 */
public interface ApiService {

    // region organization

    @GET("v1/organizations/{orgId}/settings")
    Single<OrgSettingsResponse> fetchOrgSettings(@Path("orgId") int orgId, @Query("orgCode") String orgCode);

    @GET("v1/organizations/current")
    Single<OrgDetailsResponse> requestOrganizationDetails(@Header("Authorization") String authorization);

    // endregion

    // region login and sign-up

    /** {mobile or email, countryCode, orgId}. */
    @POST("v1/auth/otp/generate")
    Single<GenerateOtp> generateOtp(@Body JsonObject body);

    /**
     * {mobile or email, countryCode, otp, sessionId}. A signed-up user gets the login payload
     * (parseLoginDetails); anyone else gets data.user and data.countryList to sign up with
     * (parseUser, parseCountryList).
     */
    @POST("v1/auth/otp/verify")
    Single<JsonObject> verifyOtp(@Body JsonObject body);

    /** {orgId} -> the login payload of a new guest. */
    @POST("v1/auth/guest")
    Single<JsonObject> guestLogin(@Body JsonObject body);

    /** {type, name, countryCode, mobile, email, otpToken, sessionId} -> the login payload. */
    @POST("v1/auth/register")
    Single<JsonObject> registerUser(@Body JsonObject body);

    /** {refreshToken, orgId}. */
    @POST("v1/auth/token/refresh")
    Single<AuthTokenModel> refreshToken(@Body JsonObject body);

    @POST("v1/auth/logout")
    Single<BaseResponseModel> logoutUser(@Header("Authorization") String authorization);

    // endregion

    // region user

    /** The profile payload (parseUserDetails). */
    @GET("v1/users/me")
    Single<JsonObject> fetchUserDetails(@Header("Authorization") String authorization);

    /** {deviceType, deviceToken}; deviceType only for a new registration. */
    @POST("v1/users/me/device-token")
    Single<BaseResponseModel> registerDeviceToken(@Header("Authorization") String authorization, @Body JsonObject body);

    /** {utm_source, utm_medium, utm_campaign, utm_term, utm_content, referrer}. */
    @POST("v1/users/me/utm")
    Single<BaseResponseModel> postUtm(@Header("Authorization") String authorization, @Body JsonObject utm);

    // endregion

    // region tracking

    @POST("v1/tracking/events")
    Single<BaseResponseModel> sendTrackingEvent(@Body JsonObject event);

    /** {"deeplink": {screen, paramOne..paramFour, paramTracking}}. */
    @POST("v1/deeplinks")
    Single<BaseResponseModel> logDeeplink(@Header("Authorization") String authorization, @Body JsonObject body);

    // endregion

    // region payments

    /** tutorId null asks for the caller's own settings. */
    @GET("v1/fees/settings")
    Single<FeeSettingsModel> fetchFeeSettingsRemote(@Header("Authorization") String authorization, @Query("tutorId") Integer tutorId);

    /** {instalmentId}, or {} without one. */
    @POST("v1/ezcredit/leads")
    Single<CreateLeadResponse> createLead(@Header("Authorization") String authorization, @Body JsonObject body);

    // endregion

    // region user profile and batch students

    /** The profile's header (metaData) and the tabs of the user's role. */
    @GET("v1/users/{userId}/profile")
    Single<TabsResponseModel> fetchProfileTabs(@Header("Authorization") String authorization, @Path("userId") int userId);

    /** One profile tab's rows: info, courses, payments, performance or assignments. */
    @GET("v1/users/{userId}/profile/{tabName}")
    Single<ProfileTabDataModel> fetchProfileTab(@Header("Authorization") String authorization, @Path("userId") int userId, @Path("tabName") String tabName);

    /** The batches a student is in, or a tutor teaches. */
    @GET("v1/users/{userId}/batches")
    Single<GetBatchesModel> fetchUserBatches(@Header("Authorization") String authorization, @Path("userId") int userId);

    /** {imageUrl}; an empty imageUrl removes the picture. */
    @PUT("v1/users/{userId}/profile-picture")
    Single<BaseResponseModel> updateProfilePicture(@Header("Authorization") String authorization, @Path("userId") int userId, @Body JsonObject body);

    /** {isActive}: the student's status in the org. */
    @PUT("v1/students/{studentId}/status")
    Single<BaseResponseModel> updateStudentStatus(@Header("Authorization") String authorization, @Path("studentId") int studentId, @Body JsonObject body);

    /** Removes the user from the org (and from every batch). */
    @DELETE("v1/users/{userId}")
    Single<BaseResponseModel> removeUser(@Header("Authorization") String authorization, @Path("userId") int userId);

    /** {fileName, fileType, content (base64)} -> the stored attachment with its url. */
    @POST("v1/attachments")
    Single<AttachmentResponse> uploadAttachment(@Header("Authorization") String authorization, @Body JsonObject body);

    /** The batches the logged-in tutor teaches. */
    @GET("v1/batches")
    Single<GetBatchesModel> fetchTutorBatches(@Header("Authorization") String authorization);

    /** {name}: a new batch of the logged-in tutor, with a new code. */
    @POST("v1/batches")
    Single<BaseResponseModel> createBatch(@Header("Authorization") String authorization, @Body JsonObject body);

    /**
     * One page of a batch's students: type CURRENT (members, active or not by isActive) or
     * REQUESTED (pending join requests); search matches name or mobile, null for all.
     */
    @GET("v1/batches/{batchCode}/students")
    Single<StudentListModel> fetchBatchStudents(@Header("Authorization") String authorization, @Path("batchCode") String batchCode,
                                                @Query("type") String type, @Query("isActive") int isActive,
                                                @Query("page") int page, @Query("limit") int limit, @Query("search") String search);

    /** One page of an online course's students, as fetchBatchStudents. */
    @GET("v1/courses/{courseId}/students")
    Single<StudentListModel> fetchCourseStudents(@Header("Authorization") String authorization, @Path("courseId") int courseId,
                                                 @Query("type") String type, @Query("isActive") int isActive,
                                                 @Query("page") int page, @Query("limit") int limit, @Query("search") String search);

    /** {studentId, accept}; studentId -1 answers every pending request. */
    @POST("v1/batches/{batchCode}/requests")
    Single<BaseResponseModel> handleJoinRequest(@Header("Authorization") String authorization, @Path("batchCode") String batchCode, @Body JsonObject body);

    /** {studentId}: the student joins the batch, active. */
    @POST("v1/batches/{batchCode}/students")
    Single<BaseResponseModel> addStudentToBatch(@Header("Authorization") String authorization, @Path("batchCode") String batchCode, @Body JsonObject body);

    @DELETE("v1/batches/{batchCode}/students/{studentId}")
    Single<BaseResponseModel> removeBatchStudent(@Header("Authorization") String authorization, @Path("batchCode") String batchCode, @Path("studentId") int studentId);

    /** {isActive}: the student's status in the batch. */
    @PUT("v1/batches/{batchCode}/students/{studentId}/status")
    Single<BaseResponseModel> updateBatchStudentStatus(@Header("Authorization") String authorization, @Path("batchCode") String batchCode,
                                                       @Path("studentId") int studentId, @Body JsonObject body);

    // endregion

    // region drawer and home

    /** Whether versionName is the org's current app version, and how to update when it is not. */
    @GET("v1/app/version")
    Single<co.valmera.app.data.model.base.ForceUpdateModel> checkForceUpdate(@Query("orgCode") String orgCode, @Query("versionName") String versionName);

    @GET("v1/notifications/unread-count")
    Single<co.valmera.app.data.model.notification.NotificationCountResponse> fetchNotificationCount(@Header("Authorization") String authorization);

    /** The drawer options of the caller's role. */
    @GET("v1/drawer/options")
    Single<co.valmera.app.data.model.drawer.DrawerOptionsResponse> fetchDrawerOptions(@Header("Authorization") String authorization);

    /** The caller's home tabs, with the tutor's help line and the current subscription offer. */
    @GET("v1/home/tabs")
    Single<co.valmera.app.data.model.tabs.BottomTabsResponse> fetchHomeTabs(@Header("Authorization") String authorization);

    /** Toolbar icons, sharing card, survey and prompts of the caller's home. */
    @GET("v1/home")
    Single<co.valmera.app.data.model.tabs.HomeDataResponse> fetchHomeData(@Header("Authorization") String authorization);

    /** The signed-up students of the caller's org, not yet linked to the calling parent, matching query (name or mobile). */
    @GET("v1/parents/me/students")
    Single<co.valmera.app.data.model.linkstudent.StudentSearchResponse> searchStudentsToLink(@Header("Authorization") String authorization, @Query("query") String query);

    /** {studentId}: links the student to the calling parent. */
    @POST("v1/parents/me/children")
    Single<BaseResponseModel> linkChild(@Header("Authorization") String authorization, @Body JsonObject body);

    // endregion

    // region student and parent homes

    /** {batchCode}: the calling student joins the batch with this code (case ignored). */
    @POST("v1/batches/join")
    Single<BaseResponseModel> joinBatch(@Header("Authorization") String authorization, @Body JsonObject body);

    /** One remote setting of the caller's org, e.g. the survey to ask. */
    @GET("v1/config/{key}")
    Single<co.valmera.app.data.model.remoteconfig.RemoteSettingResponse> fetchRemoteSetting(@Header("Authorization") String authorization, @Path("key") String key);

    /** {rating (1-5), comment}: the user's feedback on the app. */
    @POST("v1/feedback")
    Single<BaseResponseModel> sendFeedback(@Header("Authorization") String authorization, @Body JsonObject body);

    // endregion

    // region chat

    /** Where the chat socket listens. */
    @retrofit2.http.GET("v1/chat/socket")
    Single<co.valmera.app.data.model.chatV2.SocketInfoResponse> fetchChatSocketInfo(@Header("Authorization") String authorization);

    /** The caller's conversations, most recently active first; type (CONVERSATION_TYPE) filters. */
    @GET("v1/chat/conversations")
    Single<co.valmera.app.data.model.chatV2.ConversationsResponse> fetchConversations(@Header("Authorization") String authorization, @Query("type") Integer type, @Query("query") String query);

    /** The caller's one-to-one conversation with the user; data is null when there is none yet. */
    @GET("v1/chat/conversations/with/{userId}")
    Single<co.valmera.app.data.model.chatV2.ConversationResponse> fetchConversationWithUser(@Header("Authorization") String authorization, @Path("userId") int userId);

    /**
     * {participantIds, conversationType, conversationSource, conversationSourceId, conversationName?,
     * message?}: a one-to-one conversation (the existing one when there is one) or a group the
     * caller administers; message is sent as its first message.
     */
    @POST("v1/chat/conversations")
    Single<co.valmera.app.data.model.chatV2.CreateConversationResponse> createConversation(@Header("Authorization") String authorization, @Body JsonObject body);

    @GET("v1/chat/conversations/{conversationId}")
    Single<co.valmera.app.data.model.chatV2.ConversationResponse> fetchConversation(@Header("Authorization") String authorization, @Path("conversationId") String conversationId);

    /** A page of messages older than cursor (a message id; null for the newest), newest first. */
    @GET("v1/chat/conversations/{conversationId}/messages")
    Single<co.valmera.app.data.model.chatV2.MessagesResponse> fetchMessages(@Header("Authorization") String authorization, @Path("conversationId") String conversationId, @Query("cursor") String cursor);

    /** {messageIds}. */
    @POST("v1/chat/conversations/{conversationId}/messages/delete")
    Single<BaseResponseModel> deleteMessages(@Header("Authorization") String authorization, @Path("conversationId") String conversationId, @Body JsonObject body);

    /** {action, value}: 1 delete the conversation, 3 clear it for the caller, 5 replies off (value 1) or on. */
    @POST("v1/chat/conversations/{conversationId}/actions")
    Single<BaseResponseModel> sendConversationAction(@Header("Authorization") String authorization, @Path("conversationId") String conversationId, @Body JsonObject body);

    /** {value}: 1 mutes the conversation for the caller, 0 unmutes. */
    @POST("v1/chat/conversations/{conversationId}/mute")
    Single<BaseResponseModel> muteConversation(@Header("Authorization") String authorization, @Path("conversationId") String conversationId, @Body JsonObject body);

    @POST("v1/chat/conversations/{conversationId}/leave")
    Single<BaseResponseModel> leaveConversation(@Header("Authorization") String authorization, @Path("conversationId") String conversationId);

    /** {name}. */
    @POST("v1/chat/conversations/{conversationId}/name")
    Single<co.valmera.app.data.model.chatV2.ConversationResponse> renameConversation(@Header("Authorization") String authorization, @Path("conversationId") String conversationId, @Body JsonObject body);

    /** A page (from 1) of the members whose name contains query. */
    @GET("v1/chat/conversations/{conversationId}/participants")
    Single<co.valmera.app.data.model.chatV2.ParticipantsResponseModel> fetchParticipants(@Header("Authorization") String authorization, @Path("conversationId") String conversationId, @Query("page") int page, @Query("query") String query);

    /** {userIds}: adds members to a group. */
    @POST("v1/chat/conversations/{conversationId}/participants")
    Single<BaseResponseModel> addParticipants(@Header("Authorization") String authorization, @Path("conversationId") String conversationId, @Body JsonObject body);

    @DELETE("v1/chat/conversations/{conversationId}/participants/{userId}")
    Single<BaseResponseModel> removeParticipant(@Header("Authorization") String authorization, @Path("conversationId") String conversationId, @Path("userId") int userId);

    /** {canReply}: 1 lets the member reply, 0 stops it. */
    @POST("v1/chat/conversations/{conversationId}/participants/{userId}/reply")
    Single<BaseResponseModel> updateReplyPermission(@Header("Authorization") String authorization, @Path("conversationId") String conversationId, @Path("userId") int userId, @Body JsonObject body);

    /** The people the caller can chat with whose name contains query, without the members of excludeConversationId. */
    @GET("v1/chat/contacts")
    Single<co.valmera.app.data.model.chatV2.ContactsResponse> fetchChatContacts(@Header("Authorization") String authorization, @Query("query") String query, @Query("excludeConversationId") String excludeConversationId);

    @GET("v1/chat/report-reasons")
    Single<co.valmera.app.data.model.chatV2.ReportChatModel> fetchReportReasons(@Header("Authorization") String authorization);

    @POST("v1/chat/reports")
    Single<BaseResponseModel> reportConversation(@Header("Authorization") String authorization, @Body co.valmera.app.data.model.chatV2.ReportAbusiveChat report);

    // endregion

    // region login landing and timetable

    /** {type}: the logged-in user's player subscription changed (type names the cause). */
    @POST("v1/users/me/subscriber")
    Single<BaseResponseModel> updateSubscriber(@Header("Authorization") String authorization, @Body JsonObject body);

    /**
     * One page of the caller's timetable for a date (yyyy-MM-dd): types "1,2,3" (classes, events,
     * tests; null for all), search on name or batch name, myClasses 1 for the caller's own classes.
     */
    @GET("v1/timetable")
    Single<co.valmera.app.data.model.timetable.TimetableResponse> fetchTimetable(@Header("Authorization") String authorization,
            @Query("date") String date, @Query("search") String search, @Query("types") String types,
            @Query("myClasses") int myClasses, @Query("page") int page, @Query("limit") int limit);

    /** {name, date, time, batchName}. */
    @POST("v1/timetable/events")
    Single<BaseResponseModel> createTimetableEvent(@Header("Authorization") String authorization, @Body JsonObject body);

    @PUT("v1/timetable/events/{eventId}")
    Single<BaseResponseModel> updateTimetableEvent(@Header("Authorization") String authorization, @Path("eventId") int eventId, @Body JsonObject body);

    @DELETE("v1/timetable/events/{eventId}")
    Single<BaseResponseModel> deleteTimetableEvent(@Header("Authorization") String authorization, @Path("eventId") int eventId);

    // endregion

    // region settings, registered users and grading

    @GET("v1/users/me/settings")
    Single<co.valmera.app.data.model.settings.UserSettingsResponse> fetchUserSettings(@Header("Authorization") String authorization);

    /** Any of {sms, emails, notifications}, each 0 or 1. */
    @PUT("v1/users/me/settings")
    Single<co.valmera.app.data.model.settings.UserSettingsResponse> updateUserSettings(@Header("Authorization") String authorization, @Body JsonObject body);

    /** Any of {isStoreEnabled, isGroupStudyEnabled}, each 0 or 1; tutor admins only. */
    @PUT("v1/organizations/current/features")
    Single<co.valmera.app.data.model.settings.UserSettingsResponse> updateOrgFeatures(@Header("Authorization") String authorization, @Body JsonObject body);

    /** The org's signed-up students and parents. */
    @GET("v1/organizations/current/users")
    Single<co.valmera.app.data.model.user.DeleteUserApiModel> fetchRegisteredUsers(@Header("Authorization") String authorization);

    @DELETE("v1/organizations/current/users/{userId}")
    Single<BaseResponseModel> deleteRegisteredUser(@Header("Authorization") String authorization, @Path("userId") int userId);

    @GET("v1/organizations/current/grading")
    Single<co.valmera.app.data.model.grading.GradingResponse> fetchGrading(@Header("Authorization") String authorization);

    /** {grades: [{name, minPercentage}]}. */
    @PUT("v1/organizations/current/grading")
    Single<co.valmera.app.data.model.grading.GradingResponse> updateGrading(@Header("Authorization") String authorization, @Body JsonObject body);

    // endregion

    // region notification panel

    /** type: RECEIVED, SENT or SCHEDULED. */
    @GET("v1/notifications")
    Single<co.valmera.app.data.model.notification.NotificationListResponse> fetchNotifications(@Header("Authorization") String authorization, @Query("type") String type);

    @POST("v1/notifications/{id}/read")
    Single<BaseResponseModel> markNotificationRead(@Header("Authorization") String authorization, @Path("id") int id);

    /** {message, batchIds, courseIds, scheduledAt?}: scheduledAt (epoch ms) holds it until then. */
    @POST("v1/notifications")
    Single<BaseResponseModel> createNotification(@Header("Authorization") String authorization, @Body JsonObject body);

    // endregion

    // region SMS and live-class credits

    @GET("v1/sms/details")
    Single<co.valmera.app.data.model.sms.SmsDetailsModel> fetchSmsDetails(@Header("Authorization") String authorization);

    /** {paymentId, amount, units}: credits units once the payment is charged. */
    @POST("v1/sms/recharge")
    Single<BaseResponseModel> rechargeSms(@Header("Authorization") String authorization, @Body JsonObject body);

    @GET("v1/live/details")
    Single<co.valmera.app.data.model.liveClasses.LiveStreamResponseModel> fetchLiveStreamDetails(@Header("Authorization") String authorization);

    /** {paymentId, amount, units}. */
    @POST("v1/live/recharge")
    Single<BaseResponseModel> rechargeLiveStream(@Header("Authorization") String authorization, @Body JsonObject body);

    /** {amount (paise), referenceId, referenceType, ...}: a payment order, signed for the gateway. */
    @POST("v1/payments/orders")
    Single<co.valmera.app.data.model.bundlerecommendation.PaymentOrderResponse> createPaymentOrder(@Header("Authorization") String authorization, @Body JsonObject body);

    @GET("v1/payments/orders/{orderId}/status")
    Single<co.valmera.app.data.model.bundlerecommendation.OrderStatusResponse> fetchOrderStatus(@Header("Authorization") String authorization, @Path("orderId") String orderId);

    // endregion

    // region profile sections, parents and deleting several users

    /** {items: [{key, value}]}: the values of the user's profile-section fields. */
    @PUT("v1/users/{userId}/profile/sections")
    Single<BaseResponseModel> updateProfileSections(@Header("Authorization") String authorization, @Path("userId") int userId, @Body JsonObject body);

    /** {name, mobile}: a new or existing parent of the student (a student id). */
    @POST("v1/students/{studentId}/parents")
    Single<co.valmera.app.data.model.user.UserResponseModel> addParent(@Header("Authorization") String authorization, @Path("studentId") int studentId, @Body JsonObject body);

    /** {name, mobile?, batchCode?}: a student or parent, by role type and role id. */
    @PUT("v1/profiles/{roleType}/{roleId}")
    Single<co.valmera.app.data.model.user.UserResponseModel> updateRoleProfile(@Header("Authorization") String authorization, @Path("roleType") int roleType,
                                                                               @Path("roleId") int roleId, @Body JsonObject body);

    /** Takes the parent (a parent id) off the student (a student id). */
    @DELETE("v1/students/{studentId}/parents/{parentId}")
    Single<BaseResponseModel> deleteParent(@Header("Authorization") String authorization, @Path("studentId") int studentId, @Path("parentId") int parentId);

    /** {userIds}: deletes the registered users and answers those left. */
    @POST("v1/organizations/current/users/delete")
    Single<co.valmera.app.data.model.user.DeleteUserApiModel> deleteRegisteredUsers(@Header("Authorization") String authorization, @Body JsonObject body);

    // endregion

    // region batch details, students, attendance, class timings and announcements

    /** A batch by its code, with its course and class timings, for a member, a member's parent or a tutor of the org. */
    @GET("v1/batches/{batchCode}")
    Single<co.valmera.app.data.model.batch.list.BatchList.DetailResponse> fetchBatchDetails(@Header("Authorization") String authorization, @Path("batchCode") String batchCode);

    /** A batch of the calling tutor's org by its id, with its class timings. */
    @GET("v1/batches/by-id/{batchId}")
    Single<co.valmera.app.data.model.batch.list.BatchList.DetailResponse> fetchBatchById(@Header("Authorization") String authorization, @Path("batchId") int batchId);

    /** The tabs of the batch's screen in the org's order. */
    @GET("v1/batches/{batchCode}/tabs")
    Single<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> fetchBatchTabs(@Header("Authorization") String authorization, @Path("batchCode") String batchCode);

    /** Whether the batch video with this link can be played. */
    @GET("v1/batches/{batchCode}/resources/status")
    Single<co.valmera.app.data.model.batch.list.ResourceStatusResponseModel> fetchResourceStatus(@Header("Authorization") String authorization, @Path("batchCode") String batchCode, @Query("url") String url);

    @GET("v1/batches/{batchCode}/resources")
    Single<co.valmera.app.data.model.batch.details.BatchResource.ListResponse> fetchBatchResources(@Header("Authorization") String authorization, @Path("batchCode") String batchCode);

    @GET("v1/batches/{batchCode}/tests")
    Single<co.valmera.app.data.model.batch.details.BatchTestsResponse> fetchBatchTests(@Header("Authorization") String authorization, @Path("batchCode") String batchCode);

    /** studentId: whose homework status to show (a parent's child); null for the caller. */
    @GET("v1/batches/{batchCode}/homework")
    Single<co.valmera.app.data.model.batch.details.BatchHomework.ListResponse> fetchBatchHomework(@Header("Authorization") String authorization, @Path("batchCode") String batchCode, @Query("studentId") Integer studentId);

    /** entityType: AppConstants.ENTITY_TYPE (batch or course). */
    @GET("v1/live-classes")
    Single<co.valmera.app.data.model.batch.details.BatchLiveClass.ListResponse> fetchLiveClasses(@Header("Authorization") String authorization, @Query("entityType") int entityType, @Query("entityId") int entityId);

    /** A student's attendance in the batch; studentId null for the calling student. */
    @GET("v1/batches/{batchCode}/attendance/student")
    Single<co.valmera.app.data.model.batch.details.StudentAttendance.ListResponse> fetchStudentAttendance(@Header("Authorization") String authorization, @Path("batchCode") String batchCode, @Query("studentId") Integer studentId);

    /** {name, mobile, parentName?, parentMobile?}: a new student (or one of the org with that mobile) joins the batch. */
    @POST("v1/batches/{batchCode}/students/new")
    Single<co.valmera.app.data.model.studentlist.StudentResponseModel> addNewStudent(@Header("Authorization") String authorization, @Path("batchCode") String batchCode, @Body JsonObject body);


    /** The org's signed-up students who are not in the batch. */
    @GET("v1/batches/by-id/{batchId}/signups")
    Single<co.valmera.app.data.model.studentlist.StudentListModel> fetchBatchSignUps(@Header("Authorization") String authorization, @Path("batchId") int batchId);

    /** {studentId}: the student joins the batch, active. */
    @POST("v1/batches/by-id/{batchId}/students")
    Single<BaseResponseModel> addStudentToBatchById(@Header("Authorization") String authorization, @Path("batchId") int batchId, @Body JsonObject body);

    /** The batch's subjects and the org's faculty, for a class timing. */
    @GET("v1/batches/{batchCode}/class-options")
    Single<co.valmera.app.data.model.batch.details.ClassOptionsResponse> fetchClassOptions(@Header("Authorization") String authorization, @Path("batchCode") String batchCode);

    /** {subjectId, facultyId, days: [{dayNumber, timings: [{start, end}]}]}: new class timings. */
    @POST("v1/batches/by-id/{batchId}/timings")
    Single<BaseResponseModel> saveClassTimings(@Header("Authorization") String authorization, @Path("batchId") int batchId, @Body JsonObject body);

    /** {subjectId, facultyId, start, end}: changes one class timing. */
    @PUT("v1/batches/by-id/{batchId}/timings/{timingId}")
    Single<BaseResponseModel> updateClassTiming(@Header("Authorization") String authorization, @Path("batchId") int batchId, @Path("timingId") int timingId, @Body JsonObject body);

    /** The batch's attendance for a date (yyyy-MM-dd) and class (-1: no scheduled class). */
    @GET("v1/batches/by-id/{batchId}/attendance")
    Single<co.valmera.app.data.model.attendance.AttendanceResponse> fetchAttendance(@Header("Authorization") String authorization, @Path("batchId") int batchId, @Query("date") String date, @Query("classId") int classId);

    /** {date, classId, topic, sendSms, attendance: [{studentId, isPresent}]}: marks a date's attendance. */
    @POST("v1/batches/by-id/{batchId}/attendance")
    Single<BaseResponseModel> markAttendance(@Header("Authorization") String authorization, @Path("batchId") int batchId, @Body JsonObject body);

    /** {date, classId, sendSms, attendance: [{studentId, isPresent}]}: changes marked attendance. */
    @PUT("v1/batches/by-id/{batchId}/attendance")
    Single<BaseResponseModel> updateAttendance(@Header("Authorization") String authorization, @Path("batchId") int batchId, @Body JsonObject body);

    /** {date, classId, topic}. */
    @PUT("v1/batches/by-id/{batchId}/attendance/topic")
    Single<BaseResponseModel> updateAttendanceTopic(@Header("Authorization") String authorization, @Path("batchId") int batchId, @Body JsonObject body);

    @GET("v1/batches/{batchCode}/announcements")
    Single<co.valmera.app.data.model.notices.history.NoticeHistoryItem.ListResponse> fetchBatchAnnouncements(@Header("Authorization") String authorization, @Path("batchCode") String batchCode);

    /** {description}. */
    @PUT("v1/batches/{batchCode}/announcements/{id}")
    Single<BaseResponseModel> editBatchAnnouncement(@Header("Authorization") String authorization, @Path("batchCode") String batchCode, @Path("id") int id, @Body JsonObject body);

    @DELETE("v1/batches/{batchCode}/announcements/{id}")
    Single<BaseResponseModel> deleteBatchAnnouncement(@Header("Authorization") String authorization, @Path("batchCode") String batchCode, @Path("id") int id);

    /** {description}. */
    @PUT("v1/courses/{courseId}/announcements/{id}")
    Single<BaseResponseModel> editCourseAnnouncement(@Header("Authorization") String authorization, @Path("courseId") int courseId, @Path("id") int id, @Body JsonObject body);

    @DELETE("v1/courses/{courseId}/announcements/{id}")
    Single<BaseResponseModel> deleteCourseAnnouncement(@Header("Authorization") String authorization, @Path("courseId") int courseId, @Path("id") int id);

    // endregion

    // region notification recipients and video template forms

    /** type: "batch" or "course" -> the caller's batches (data.responseData.batchData) or courses (courseData). */
    @GET("v1/notifications/recipients")
    Single<co.valmera.app.data.model.notifications.NotificationRecipientsModel> fetchNotificationRecipients(@Header("Authorization") String authorization, @Query("type") String type);

    /** The template's edit form, prefilled for the course or batch given (either, or neither). */
    @GET("v1/grow/templates/{templateId}/form")
    Single<co.valmera.app.data.model.grow.videos.GrowVideoTemplateFormModel> fetchTemplateForm(@Header("Authorization") String authorization, @Path("templateId") String templateId,
                                                                                               @Query("courseId") String courseId, @Query("batchId") String batchId);

    // endregion

    // region grow videos and posters

    /** category: null for all. */
    @GET("v1/grow/posters")
    Single<co.valmera.app.data.model.grow.posters.PostersModel> fetchGrowPosters(@Header("Authorization") String authorization, @Query("category") String category);

    /** category: null for all. */
    @GET("v1/grow/templates")
    Single<co.valmera.app.data.model.grow.videos.VideoTemplatesModel> fetchVideoTemplates(@Header("Authorization") String authorization, @Query("category") String category);

    /** {templateId, categoryType, variables: {name: value}} -> the video made. */
    @POST("v1/grow/videos")
    Single<co.valmera.app.data.model.grow.videos.CreatedVideoModel> createGrowVideo(@Header("Authorization") String authorization, @Body JsonObject body);

    /** The caller's videos, newest first; page from 1. */
    @GET("v1/grow/videos")
    Single<co.valmera.app.data.model.grow.videos.MyVideosTemplatesModel> fetchMyVideos(@Header("Authorization") String authorization, @Query("page") int page, @Query("limit") int limit);

    @DELETE("v1/grow/videos/{videoId}")
    Single<BaseResponseModel> deleteGrowVideo(@Header("Authorization") String authorization, @Path("videoId") String videoId);

    // endregion

    // region study material

    /**
     * One page of a folder's subfolders and files. resourceType 0 free (the org's), 1 a batch's
     * (batchId); folderId 0 is the root. tags: selected tag ids "3,7"; sort CREATED_AT, NAME or
     * TITLE. A batch root also carries the batch's link.
     */
    @GET("v1/study-material/folders")
    Single<co.valmera.app.data.model.freeresources.MultilevelFolderResponse> fetchStudyMaterial(@Header("Authorization") String authorization, @Query("resourceType") int resourceType, @Query("batchId") Integer batchId, @Query("folderId") int folderId, @Query("page") int page, @Query("limit") int limit, @Query("tags") String tags, @Query("search") String search, @Query("sort") String sort);

    /** The org's study-material tags; batchCode ("" for free material) is only for the log. */
    @GET("v1/study-material/tags")
    Single<co.valmera.app.data.model.freeresources.TagsListModel> fetchStudyMaterialTags(@Header("Authorization") String authorization, @Query("batchCode") String batchCode);

    /** {name} -> {data: the new tag}; a name the org has already answers that tag. */
    @POST("v1/study-material/tags")
    Single<co.valmera.app.data.model.freeresources.TagsListModel.TagResponse> createStudyMaterialTag(@Header("Authorization") String authorization, @Body JsonObject body);

    /** {name, tags: [id], parentFolderId (0 root), resourceType, batchId, folderType (1 material, 2 videos), batchResource}. */
    @POST("v1/study-material/folders")
    Single<BaseResponseModel> createStudyMaterialFolder(@Header("Authorization") String authorization, @Body JsonObject body);

    /** {name, tags: [id] (left as they are when absent)}. */
    @PUT("v1/study-material/folders/{folderId}")
    Single<BaseResponseModel> updateStudyMaterialFolder(@Header("Authorization") String authorization, @Path("folderId") int folderId, @Body JsonObject body);

    /** Removes the folder with its subfolders and files. */
    @DELETE("v1/study-material/folders/{folderId}")
    Single<BaseResponseModel> deleteStudyMaterialFolder(@Header("Authorization") String authorization, @Path("folderId") int folderId);

    /** {resourceType, batchId, folderId, attachments: [{url, fileName, fileType, size}]} (uploaded files). */
    @POST("v1/study-material/attachments")
    Single<BaseResponseModel> addStudyMaterialAttachments(@Header("Authorization") String authorization, @Body JsonObject body);

    /** {fileName}. */
    @PUT("v1/study-material/attachments/{attachmentId}")
    Single<BaseResponseModel> renameStudyMaterialAttachment(@Header("Authorization") String authorization, @Path("attachmentId") int attachmentId, @Body JsonObject body);

    @DELETE("v1/study-material/attachments/{attachmentId}")
    Single<BaseResponseModel> deleteStudyMaterialAttachment(@Header("Authorization") String authorization, @Path("attachmentId") int attachmentId);

    /** {url}: sets the batch's study-material link; an empty url removes it. */
    @PUT("v1/batches/{batchCode}/study-material/link")
    Single<BaseResponseModel> updateStudyMaterialLink(@Header("Authorization") String authorization, @Path("batchCode") String batchCode, @Body JsonObject body);

    // endregion

    // region login sheet and sign-up

    /** {mobile | email, countryCode, orgId, name, appVersion} -> the login payload of a new tutor. */
    @POST("v1/auth/register/tutor")
    Single<JsonObject> registerTutor(@Body JsonObject body);

    // endregion

    // region fee records and payments

    /**
     * One page of fee instalments: status UNPAID or PAID; userId whose fees (a tutor: the students'
     * of their records); startDate/endDate (yyyy-MM-dd) on the due date (unpaid) or receipt date
     * (paid); batchIds comma-separated; search on the fee or student name.
     */
    @GET("v1/fees/transactions")
    Single<co.valmera.app.data.model.payments.transactions.FeeTransactionsModel> fetchFeeTransactions(@Header("Authorization") String authorization, @Query("status") String status, @Query("userId") int userId, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("batchIds") String batchIds, @Query("search") String search, @Query("page") int page, @Query("limit") int limit);

    @GET("v1/fees/summary/unpaid")
    Single<co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel> fetchUnpaidSummary(@Header("Authorization") String authorization, @Query("userId") int userId);

    /** Filtered as the paid list. */
    @GET("v1/fees/summary/paid")
    Single<co.valmera.app.data.model.payments.transactions.PaidSummaryModel> fetchPaidSummary(@Header("Authorization") String authorization, @Query("userId") int userId, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("batchIds") String batchIds);

    /** The batches the fee lists filter by (the tutor's). */
    @GET("v1/batches")
    Single<co.valmera.app.data.model.payments.transactions.FeeBatchesModel> fetchFeeBatches(@Header("Authorization") String authorization);

    /** {userFeeId}: reminds the student of an unpaid instalment. */
    @POST("v1/fees/transactions/{transactionId}/reminder")
    Single<BaseResponseModel> sendFeeReminder(@Header("Authorization") String authorization, @Path("transactionId") int transactionId, @Body JsonObject body);

    /** {type, amount (rupees), paymentMode, receiptDate (yyyy-MM-dd), notes, sendSMS, sendInvoice}: an offline payment. */
    @POST("v1/fees/transactions/{transactionId}/payments")
    Single<BaseResponseModel> recordFeePayment(@Header("Authorization") String authorization, @Path("transactionId") int transactionId, @Body JsonObject body);

    /** {paymentId, amount (paise), transactionIds}: pays the instalments with a charged payment order. */
    @POST("v1/fees/online-payments")
    Single<BaseResponseModel> payFeesOnline(@Header("Authorization") String authorization, @Body JsonObject body);

    @GET("v1/fees/records/{recordId}")
    Single<co.valmera.app.data.model.payments.feerecord.FeeRecordModel> fetchFeeRecord(@Header("Authorization") String authorization, @Path("recordId") int recordId);

    /** {instalments: [...]}: the record's instalments as the tutor left them; paid ones stay as they were. */
    @PUT("v1/fees/records/{recordId}/instalments")
    Single<co.valmera.app.data.model.payments.feerecord.FeeRecordModel> updateFeeRecordInstalments(@Header("Authorization") String authorization, @Path("recordId") int recordId, @Body JsonObject body);

    // endregion

    // region tests

    /** Records the student's attempt of the batch test and answers where it is taken. */
    @GET("v1/tests/batch-tests/{batchTestId}/link")
    Single<co.valmera.app.data.model.student.TestLinkModel> fetchTestLink(@Header("Authorization") String authorization, @Path("batchTestId") int batchTestId);

    @GET("v1/tests/{testId}/questions")
    Single<co.valmera.app.data.model.tests.TestQuestionsModel> fetchTestQuestions(@Header("Authorization") String authorization, @Path("testId") int testId);

    /** {answers: {questionId: optionIndex}}; the server marks it. */
    @POST("v1/tests/{testId}/submissions")
    Single<co.valmera.app.data.model.tests.TestScoreModel> submitTest(@Header("Authorization") String authorization, @Path("testId") int testId, @Body JsonObject body);

    // endregion
    // region fee structures and fee settings

    /** Saves the tutor's fee settings (reminders, tax); answers with them. */
    @PUT("v1/fees/settings")
    Single<FeeSettingsModel> updateFeeSettings(@Header("Authorization") String authorization, @Body co.valmera.app.data.model.payments.settings.FeeSettings body);

    /** The tutor's fee structure templates. */
    @GET("v1/fees/structures")
    Single<co.valmera.app.data.model.payments.structure.FeeStructureModel> fetchFeeStructures(@Header("Authorization") String authorization);

    @POST("v1/fees/structures")
    Single<co.valmera.app.data.model.payments.structure.FeeStructureResponse> createFeeStructure(@Header("Authorization") String authorization, @Body co.valmera.app.data.model.payments.structure.FeeStructure body);

    @PUT("v1/fees/structures/{structureId}")
    Single<co.valmera.app.data.model.payments.structure.FeeStructureResponse> updateFeeStructure(@Header("Authorization") String authorization, @Path("structureId") int structureId, @Query("isAutoChanged") boolean isAutoChanged, @Body co.valmera.app.data.model.payments.structure.FeeStructure body);

    @DELETE("v1/fees/structures/{structureId}")
    Single<BaseResponseModel> deleteFeeStructure(@Header("Authorization") String authorization, @Path("structureId") int structureId);

    /** The EzCred EMI schemes on offer. */
    @GET("v1/ezcredit/schemes")
    Single<co.valmera.app.data.model.payments.ezcredit.EzCreditSchemesModel> fetchEzCreditSchemes(@Header("Authorization") String authorization);

    /** The owner of the tutor's fees and the tutors who look after them. */
    @GET("v1/fees/caretakers")
    Single<co.valmera.app.data.model.payments.caretaker.CaretakersModel> fetchFeeCaretakers(@Header("Authorization") String authorization);

    /** {mobile}: adds a tutor of the institute as a caretaker; answers with the new list. */
    @POST("v1/fees/caretakers")
    Single<co.valmera.app.data.model.payments.caretaker.CaretakersModel> addFeeCaretaker(@Header("Authorization") String authorization, @Body JsonObject body);

    // endregion

    // region coupons

    @GET("v1/coupons/{couponCode}")
    Single<core.app.main.ui.tutor.coupon.models.CouponDetailsResponse> fetchCouponDetails(@Header("Authorization") String authorization, @Path("couponCode") String couponCode);

    @PUT("v1/coupons/{couponCode}")
    Single<core.app.main.ui.tutor.coupon.models.CouponUpdateResponse> updateCoupon(@Header("Authorization") String authorization, @Path("couponCode") String couponCode, @Body JsonObject body);

    @PUT("v1/coupons/{couponCode}/status")
    Single<core.app.main.ui.tutor.coupon.models.CouponUpdateResponse> updateCouponStatus(@Header("Authorization") String authorization, @Path("couponCode") String couponCode, @Body JsonObject body);

    @DELETE("v1/coupons/{couponCode}")
    Single<core.app.main.ui.tutor.coupon.models.CouponUpdateResponse> deleteCoupon(@Header("Authorization") String authorization, @Path("couponCode") String couponCode);

    // endregion

    // region test performance and update

    @GET("v1/tests/batch-tests/{batchTestId}/stats")
    Single<co.valmera.app.data.model.tests.stats.BatchStats.Response> fetchBatchTestStats(@Header("Authorization") String authorization, @Path("batchTestId") int batchTestId);

    /** {maxMarks, sendSms, paidIds, studentMarks: [{studentId, marks, isPresent}]}. */
    @POST("v1/tests/batch-tests/{batchTestId}/marks")
    Single<co.valmera.app.data.model.base.BaseResponseModel> uploadTestMarks(@Header("Authorization") String authorization, @Path("batchTestId") int batchTestId, @Body JsonObject body);

    /** {totalStudents, attendees, sections}. */
    @POST("v1/tests/batch-tests/{batchTestId}/section-marks")
    Single<co.valmera.app.data.model.base.BaseResponseModel> uploadTestSectionMarks(@Header("Authorization") String authorization, @Path("batchTestId") int batchTestId, @Body JsonObject body);

    @DELETE("v1/tests/batch-tests/{batchTestId}")
    Single<co.valmera.app.data.model.base.BaseResponseModel> deleteBatchTest(@Header("Authorization") String authorization, @Path("batchTestId") int batchTestId, @Query("batchCode") String batchCode);

    /** The test's timings and settings. */
    @PUT("v1/tests/batch-tests/{batchTestId}")
    Single<JsonObject> updateBatchTest(@Header("Authorization") String authorization, @Path("batchTestId") int batchTestId, @Body JsonObject body);

    /** {attachments|null, correctMarks, incorrectMarks, unattemptedMarks, totalQuestions, testId, batchId}. */
    @PUT("v1/tests/batch-tests/{batchTestId}/practice")
    Single<co.valmera.app.data.model.base.BaseResponseModel> updatePracticeTest(@Header("Authorization") String authorization, @Path("batchTestId") int batchTestId, @Body JsonObject body);

    @GET("v1/tests/batch-tests/{batchTestId}/performance")
    Single<co.valmera.app.data.model.tests.student.StudentTestStatsv2.Response> fetchStudentTestStats(@Header("Authorization") String authorization, @Path("batchTestId") int batchTestId, @Query("batchCode") String batchCode);

    /** {data: {maxMarks, leaderboard: [{rank, name, marks, isMe}]}}. */
    @GET("v1/tests/batch-tests/{batchTestId}/leaderboard")
    Single<JsonObject> fetchTestLeaderboard(@Header("Authorization") String authorization, @Path("batchTestId") int batchTestId, @Query("testId") int testId, @Query("type") String type, @Query("limit") int limit);

    // endregion

    // region course store

    /** The tab category's sub-categories; without one (-1) the tab categories. */
    @GET("v1/store/categories")
    Single<co.valmera.app.data.model.videostore.categories.CategoryResponseModel> fetchStoreCategories(@Header("Authorization") String authorization, @Query("tabCategoryId") Integer tabCategoryId);

    @GET("v1/store/filters")
    Single<app.shared.core.ui.common.store.filters.GenericFiltersModel> fetchStoreFilters(@Header("Authorization") String authorization);

    @GET("v1/store/filters/{typeId}/options")
    Single<co.valmera.app.data.model.videostore.filters.FilterOptionsModel> fetchStoreFilterOptions(@Header("Authorization") String authorization, @Path("typeId") int typeId, @Query("page") int page, @Query("limit") int limit, @Query("search") String search);

    /** filters: tabCategoryId, categoryId "[3,7]", filter keys "[a,b]", price "[min,max]". */
    @GET("v1/store/courses")
    Single<co.valmera.app.data.model.videostore.course.CourseListModel> fetchStoreCourses(@Header("Authorization") String authorization, @Query("page") int page, @Query("limit") int limit, @Query("query") String query, @retrofit2.http.QueryMap java.util.Map<String, String> filters);

    @GET("v1/store/courses/{courseId}/overview")
    Single<co.valmera.app.data.model.videostore.overview.GetOverviewModel> fetchCourseOverview(@Header("Authorization") String authorization, @Path("courseId") int courseId);

    @GET("v1/store/courses/{courseId}/coupons")
    Single<co.valmera.app.data.model.videostore.overview.CourseCouponsModel> fetchCourseCoupons(@Header("Authorization") String authorization, @Path("courseId") int courseId);

    /** folderId 0: the course's top folder. */
    @GET("v1/store/courses/{courseId}/folders/{folderId}/contents")
    Single<co.valmera.app.data.model.videostore.content.ContentListModel> fetchCourseContents(@Header("Authorization") String authorization, @Path("courseId") int courseId, @Path("folderId") int folderId);

    /** selected: "[3,7]", the recommended courses chosen so far. */
    @GET("v1/store/courses/{courseId}/recommendations")
    Single<co.valmera.app.data.model.bundlerecommendation.BaseBundleModel> fetchBundleRecommendations(@Header("Authorization") String authorization, @Path("courseId") int courseId, @Query("selected") String selected);

    /** {courseId, amount (paise), couponCode, redemptionId, couponApplied, installmentId?}. */
    @POST("v1/store/orders")
    Single<co.valmera.app.data.model.videostore.order.CourseOrderModel> createCourseOrder(@Header("Authorization") String authorization, @Body JsonObject body);

    /** {courseIds, couponCode, redemptionId, couponApplied}: the bundle's price and order. */
    @POST("v1/store/bundles/price")
    Single<co.valmera.app.data.model.videostore.overview.CourseCouponsModel> fetchBundlePrice(@Header("Authorization") String authorization, @Body JsonObject body);

    /** {paymentId, amount, state, stateKey, setDefault, ...}: the paid order enrols the buyer. */
    @POST("v1/store/orders/{orderId}/verify")
    Single<BaseResponseModel> verifyCoursePayment(@Header("Authorization") String authorization, @Path("orderId") String orderId, @Body JsonObject body);

    // endregion

    // region online player

    @POST("v1/videos/{contentId}/progress")
    Single<BaseResponseModel> sendVideoProgress(@Header("Authorization") String authorization, @Path("contentId") String contentId, @Body JsonObject body);

    @POST("v1/videos/subscribers")
    Single<BaseResponseModel> sendSubscriberData(@Header("Authorization") String authorization, @Body co.valmera.app.data.model.jwplayer.SubscriberData body);

    @GET("v1/org/blocked-packages")
    Single<co.valmera.app.data.model.jwplayer.BlockedPackagesResponse> fetchBlockedPackages(@Header("Authorization") String authorization);

    @GET("v1/videos/url")
    Single<co.valmera.app.data.model.jwplayer.VideoUrlResponse> fetchVideoUrl(@Header("Authorization") String authorization, @Query("url") String hostedUrl);

    // endregion

    // region live classes

    /** The org's live hours, for a batch or course (type: AppConstants.ENTITY_TYPE). */
    @GET("v1/live/data")
    Single<co.valmera.app.data.model.liveClasses.LiveDataResponseModel> fetchLiveData(@Header("Authorization") String authorization, @Query("entityId") int entityId, @Query("type") int type);

    /** selectedIds "1,2": marked and listed first; page counts from 1. */
    @GET("v1/live/courses")
    Single<co.valmera.app.data.model.liveClasses.courseList.CourseListModel> fetchLiveCourses(@Header("Authorization") String authorization, @Query("page") int page, @Query("limit") int limit, @Query("query") String query, @Query("selectedIds") String selectedIds);

    /** {courseIds, entityId, type, title, scheduleTime, isSchedule, isWeb, showVideoOnWeb, sendSms, expectedDuration (seconds)}. */
    @POST("v1/live/sessions")
    Single<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel> createLiveSession(@Header("Authorization") String authorization, @Body JsonObject body);

    @PUT("v1/live/sessions/{sessionId}")
    Single<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel> updateLiveSession(@Header("Authorization") String authorization, @Path("sessionId") int sessionId, @Body JsonObject body);

    @GET("v1/live/sessions/{sessionId}")
    Single<co.valmera.app.data.model.liveClasses.LiveSessionResponse.Response> fetchLiveSession(@Header("Authorization") String authorization, @Path("sessionId") int sessionId);

    @DELETE("v1/live/sessions/{sessionId}")
    Single<BaseResponseModel> deleteLiveSession(@Header("Authorization") String authorization, @Path("sessionId") int sessionId);

    /** The same body as createLiveSession, for an Ant Media session. */
    @POST("v1/antmedia/sessions")
    Single<co.valmera.app.data.model.antmedia.createSessionRM.CreateData> createAntMediaSession(@Header("Authorization") String authorization, @Body JsonObject body);

    @PUT("v1/antmedia/sessions/{sessionId}")
    Single<co.valmera.app.data.model.antmedia.createSessionRM.CreateData> updateAntMediaSession(@Header("Authorization") String authorization, @Path("sessionId") int sessionId, @Body JsonObject body);

    @GET("v1/antmedia/sessions/{sessionId}")
    Single<co.valmera.app.data.model.antmedia.getExistingSession.ExistingData.Response> fetchAntMediaSession(@Header("Authorization") String authorization, @Path("sessionId") int sessionId);

    // endregion

    // region course edit and recommend

    /** The store's categories, each with every sub-category (subCategories). */
    @GET("v1/store/categories/tree")
    Single<co.valmera.app.data.model.videostore.categories.CategoryResponseModel> fetchCategoryTree(@Header("Authorization") String authorization);

    /** The course as its tutor edits it: the overview plus duration, sharing, restrictions, categories. */
    @GET("v1/store/courses/{courseId}/edit")
    Single<co.valmera.app.data.model.videostore.overview.GetOverviewModel> fetchCourseForEdit(@Header("Authorization") String authorization, @Path("courseId") int courseId);

    @PUT("v1/store/courses/{courseId}")
    Single<BaseResponseModel> updateCourse(@Header("Authorization") String authorization, @Path("courseId") int courseId, @Body JsonObject body);

    @GET("v1/store/recommend/filters")
    Single<app.shared.core.ui.common.store.filters.GenericFiltersModel> fetchRecommendFilters(@Header("Authorization") String authorization);

    /** page counts from 1; filters by key as "[a,b]". */
    @GET("v1/store/courses/{courseId}/recommend/recipients")
    Single<co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel> fetchRecommendRecipients(@Header("Authorization") String authorization, @Path("courseId") int courseId, @Query("page") int page, @Query("limit") int limit, @Query("search") String search, @retrofit2.http.QueryMap java.util.Map<String, String> filters);

    /** {title, message, sendSms, userIds}. */
    @POST("v1/store/courses/{courseId}/recommend")
    Single<BaseResponseModel> recommendCourse(@Header("Authorization") String authorization, @Path("courseId") int courseId, @Body JsonObject body);

    // endregion
    // region homework review and YouTube resources

    @GET("v1/homework/{hwId}/submissions/{studentHwId}")
    Single<co.valmera.app.data.model.homework.AssignmentStudentDetail.Response> fetchStudentHomework(@Header("Authorization") String authorization, @Path("hwId") int hwId, @Path("studentHwId") int studentHwId);

    /** {sendSMS, remarks, status, remarkAttachments: [{id?, attachment, filename}]}. */
    @PUT("v1/homework/{hwId}/submissions/{studentHwId}")
    Single<BaseResponseModel> updateStudentHomeworkStatus(@Header("Authorization") String authorization, @Path("hwId") int hwId, @Path("studentHwId") int studentHwId, @Body JsonObject body);

    @POST("v1/homework/{hwId}/submissions/{studentHwId}/remind")
    Single<BaseResponseModel> remindToSubmitHomework(@Header("Authorization") String authorization, @Path("hwId") int hwId, @Path("studentHwId") int studentHwId);

    /** A video's snippet and contentDetails, in the YouTube Data API's videos list shape. */
    @GET("v1/youtube/videos")
    Single<co.valmera.app.data.model.resources.YoutubeItem.ListResponse> fetchYoutubeVideo(@Header("Authorization") String authorization, @Query("id") String videoId, @Query("part") String part);

    /** {link, videoId, title, tags: [id], folderId, batchId (absent for a free resource)}. */
    @POST("v1/resources/youtube")
    Single<co.valmera.app.data.model.resources.YoutubeItem.AddResponse> addYoutubeResource(@Header("Authorization") String authorization, @Body JsonObject body);

    /** {videoId, source, sourceId, duration}. */
    @POST("v1/resources/youtube/watch-time")
    Single<BaseResponseModel> sendYoutubeWatchTime(@Header("Authorization") String authorization, @Body JsonObject body);

    // endregion

    // region create test

    /** {"data": {subjects}} of the batch with this code. */
    @GET("v1/tests/setup")
    Single<co.valmera.app.data.model.tests.TestSetupResponse> fetchTestSetup(@Header("Authorization") String authorization, @Query("batchCode") String batchCode);

    @GET("v1/tests/batches/{batchId}/settings")
    Single<co.valmera.app.data.model.batch.settings.BatchSettingsModel> fetchTestBatchSettings(@Header("Authorization") String authorization, @Path("batchId") int batchId, @Query("courseId") int courseId);

    @GET("v1/tests/chapters")
    Single<co.valmera.app.data.model.tests.NameIdListResponse> fetchChapters(@Header("Authorization") String authorization, @Query("subjectId") int subjectId, @Query("batchId") int batchId);

    @GET("v1/tests/topics")
    Single<co.valmera.app.data.model.tests.TopicsResponse> fetchTopics(@Header("Authorization") String authorization, @Query("chapterId") int chapterId, @Query("batchId") int batchId);

    /** A TestBaseModel with server (GMT) times. */
    @POST("v1/tests/batch-tests")
    Single<co.valmera.app.data.model.tests.CreateTestResponse> createTest(@Header("Authorization") String authorization, @Body co.valmera.app.data.model.base.TestBaseModel test);

    /** {test, attachments, maxScore, passingScore, negativeMarks, resultCheck, width, height}. */
    @POST("v1/tests/batch-tests/practice-paper")
    Single<co.valmera.app.data.model.tests.CreateTestResponse> createPracticeTest(@Header("Authorization") String authorization, @Body JsonObject body);

    /** {name}: a subject added to the batch. */
    @POST("v1/tests/batches/{batchId}/subjects")
    Single<BaseResponseModel> addBatchSubject(@Header("Authorization") String authorization, @Path("batchId") int batchId, @Body JsonObject body);

    // endregion
}

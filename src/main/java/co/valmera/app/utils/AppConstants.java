package co.valmera.app.utils;

/**
 * App-wide constants and enums shared by the screens, presenters and models.
 */
public class AppConstants {

    public enum STATUS {
        NO(0), YES(1), INVALID(-1);

        private final int value;

        STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ROLE_TYPE {
        TUTOR(1), STUDENT(2), PARENT(3), GUEST(4);

        private final int value;

        ROLE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Device attestation outcomes as the attestation check reports them.
     */
    public enum ATTESTATION_STATUS {
        PENDING(0), VERIFIED(1), EMULATOR(2);

        private final int value;

        ATTESTATION_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum LoggedInMode {
        MODE_LOGGED_OUT(0), MODE_LOGGED_IN(1);

        private final int type;

        LoggedInMode(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The screens a home's bottom tabs can show. value is the tab's menu item id, getName() the
     * screen name the server sends (e.g. "SCREEN_BATCHES"). An unknown screen is UNKNOWN.
     */
    public enum SCREEN_ENUMS {
        UNKNOWN("SCREEN_UNKNOWN", 100), BATCHES("SCREEN_BATCHES", 101), PROFILE("SCREEN_PROFILE", 102),
        TIMETABLE("SCREEN_TIMETABLE", 103), REPORTS("SCREEN_REPORTS", 104),
        REPORTS_TUTOR("SCREEN_REPORTS_TUTOR", 105), STORE_OLD("SCREEN_STORE_OLD", 106),
        CHATS("SCREEN_CHATS", 107), STORE("SCREEN_STORE", 108), GROW("SCREEN_GROW", 109),
        HOME("SCREEN_HOME", 110);

        private final String name;
        private final int value;

        SCREEN_ENUMS(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public static SCREEN_ENUMS getInstance(String screen) {
            for (SCREEN_ENUMS item : values()) {
                if (item.name.equalsIgnoreCase(screen)) {
                    return item;
                }
            }
            return UNKNOWN;
        }

        public static SCREEN_ENUMS getInstance(int value) {
            for (SCREEN_ENUMS item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    /** The "type" of a push a student or parent receives. */
    public enum STUDENT_NOTIFICATIONS {
        BATCH_ANNOUNCEMENT("BATCH_ANNOUNCEMENT"), OFFLINE_PAY("OFFLINE_PAY"),
        BATCH_ATTENDANCE("BATCH_ATTENDANCE"), CLASS_FEEDBACK("CLASS_FEEDBACK"), TEST_MARKS("TEST_MARKS"),
        BATCH_TEST("BATCH_TEST"), BATCH_TIMING("BATCH_TIMING"), RESOURCE_ADDED("RESOURCE_ADDED"),
        NEW_MESSAGE("NEW_MESSAGE");

        private final String value;

        STUDENT_NOTIFICATIONS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** A home tab addressed by its screen name. */
    public enum HOME_TABS {
        CHATS("SCREEN_CHATS");

        private final String value;

        HOME_TABS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** What the homes tell the inline (feed) video player. */
    public enum InlinePlayerAction {
        PLAYER_ACTION_PAUSE, PLAYER_ACTION_RESUME, PLAYER_ACTION_STOP
    }

    /** Sends a named event with no properties to the analytics SDK. */
    public static void trackEvent(android.content.Context context, String eventName) {
        com.clevertap.android.sdk.CleverTapAPI api = AnalyticsManager.getInstance().getCleverTapInstance(context);
        if (api != null) {
            api.pushEvent(eventName, new java.util.HashMap<>());
        }
    }

    // region tutor home and drawer

    /** The "type" of a push a tutor receives. */
    public enum TUTOR_NOTIFICATIONS {
        BATCH_REQUEST("BATCH_REQUEST"), SMS_REMINDER("SMS_REMINDER"), FEES_PAID_ONLINE("FEES_PAID_ONLINE"),
        PREMIUM_EXPIRY_REMIND("PREMIUM_EXPIRY_REMIND"), HELP_SUPPORT("HELP_SUPPORT"),
        HELP_SUPPORT_CHAT("HELP_SUPPORT_CHAT");

        private final String value;

        TUTOR_NOTIFICATIONS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Sends a named event with no properties, from the application context. */
    public static void trackEvent(String eventName) {
        trackEvent(co.valmera.app.ValmeraApplication.getAppContext(), eventName);
    }

    public static void logEvent(android.content.Context context, String eventName) {
        trackEvent(context, eventName);
    }

    // endregion

    // region profile and batch students

    /** The tabs of a user's profile, as the server names them. */
    public enum STUDENT_PROFILE_TABS {
        ASSIGNMENTS("assignments"), INFO("info"), BATCHES("batches"), COURSES("courses"),
        PERFORMANCE("performance"), PAYMENTS("payments");

        private final String value;

        STUDENT_PROFILE_TABS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Which of a batch's students a list shows: its members, or its pending join requests. */
    public enum BATCH_STUDENT_TYPE {
        CURRENT("CURRENT"), REQUESTED("REQUESTED");

        private final String value;

        BATCH_STUDENT_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The "type" of the org's help videos (HelpVideoData). */
    public enum HELP_VIDEOS {
        ADD_STUDENT("ADD_STUDENT"), NOTIFICATION_BOTTOM("NOTIFICATION_BOTTOM"), ADD_TIMETABLE_EVENT("ADD_TIMETABLE_EVENT"),
        MARK_ATTENDANCE("MARK_ATTENDANCE");

        private final String value;

        HELP_VIDEOS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** A click, as a named event with no properties. */
    public static void trackClickEvent(android.content.Context context, String eventName) {
        trackEvent(context, eventName);
    }

    /** A named event from the application context. */
    public static void logEvent(String eventName) {
        trackEvent(eventName);
    }

    // endregion

    // region settings

    /** A named event with no properties, for the analytics of screens outside the tutor flow. */
    public static void trackAnalyticsEvent(android.content.Context context, String eventName) {
        trackEvent(context, eventName);
    }

    // endregion

    // region chat

    public enum CONVERSATION_TYPE {
        ONE_2_ONE(1), GROUP(2);

        private final int value;

        CONVERSATION_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CONVERSATION_TYPE getInstance(int value) {
            return value == GROUP.value ? GROUP : ONE_2_ONE;
        }
    }

    /** What a conversation was started from; the chat screen's group UI type follows it. */
    public enum CONVERSATION_SOURCE {
        INDIVIDUAL(2), BATCH(3), ONLINE_COURSE(5), STUDY_GROUP(8);

        private final int value;

        CONVERSATION_SOURCE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The "type" of a message event of the chat socket. */
    public enum MESSAGE_SOCKET_EVENT_TYPE {
        ADD("add"), RECEIVE("receive"), SEEN("seen"), DELETE("delete");

        private final String value;

        MESSAGE_SOCKET_EVENT_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // endregion

    // region login landing and timetable

    /** Where an online test runs: the CMS or ProProfs. */
    public enum ONLINE_TEST_TYPE {
        CLP_CMS(1), PRO_PROFS(2);

        private final int value;

        ONLINE_TEST_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** How a fee relates to tax; a fee "excluding tax" is charged the tax rate on top. */
    public enum FEE_TAX {
        NO_TAX(0, "No Tax"), FEES_INCLUDING_TAX(1, "Tax Included"), FEES_EXCLUDING_TAX(2, "Tax Excluded");

        private final int value;
        private final String name;

        FEE_TAX(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** The kind with this value; NO_TAX for an unknown one. */
        public static FEE_TAX valueOfTax(int value) {
            for (FEE_TAX tax : values()) {
                if (tax.value == value) return tax;
            }
            return NO_TAX;
        }
    }

    // endregion

    // region profile sections and parents

    /** The kind of a profile section's field (InfoItemModel.type), as the server names it. */
    public enum USER_INFO {
        TEXT("TEXT"), EMAIL("EMAIL"), PERCENT("PERCENT"), MOBILE("MOBILE"), URL_LINK("URL_LINK"), FILE("FILE");

        private final String value;

        USER_INFO(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // endregion

    // region batch details, attendance and class timings

    /** A click, as a named event with no properties. */
    public static void logClickEvent(android.content.Context context, String eventName) {
        trackEvent(context, eventName);
    }

    public static void logEventWithContext(android.content.Context context, String eventName) {
        trackEvent(context, eventName);
    }

    /** The weekdays as class timings number them: 0 Sunday .. 6 Saturday. */
    public enum DAY_TEXT {
        SUNDAY(0, "Sunday"), MONDAY(1, "Monday"), TUESDAY(2, "Tuesday"), WEDNESDAY(3, "Wednesday"),
        THURSDAY(4, "Thursday"), FRIDAY(5, "Friday"), SATURDAY(6, "Saturday");

        private final int dayNumber;
        private final String dayString;

        DAY_TEXT(int dayNumber, String dayString) {
            this.dayNumber = dayNumber;
            this.dayString = dayString;
        }

        public int getDayNumber() {
            return dayNumber;
        }

        public String getDayString() {
            return dayString;
        }

        /** The day's name, or null for a number outside 0..6. */
        public static String nameOf(int dayNumber) {
            for (DAY_TEXT day : values()) if (day.dayNumber == dayNumber) return day.dayString;
            return null;
        }
    }

    /** What a SelectActivity picks. */
    public enum ADD_OPTION_TYPE {
        Subject, Faculty
    }

    /** The tabs of an offline batch's screen, as the org's tab order names them. */
    public enum OFFLINE_BATCH_TABS {
        ANNOUNCEMENTS(1), TESTS(2), VIDEOS(3), STUDY_MATERIAL(4), ATTENDANCE(5), ASSIGNMENTS(6), LIVE_VIDEOS(7);

        private final int value;

        OFFLINE_BATCH_TABS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What live classes and content belong to. */
    public enum ENTITY_TYPE {
        BATCH(1), COURSE(2),
        /** A live class for several courses at once. */
        MULTIPLE_COURSE(3);

        private final int value;

        ENTITY_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // endregion

    // region study material

    /** How a study-material folder's items are ordered, as the server takes it. */
    public enum SORT_TYPE {
        CREATED_AT("CREATED_AT"), NAME("NAME"), TITLE("TITLE");

        private final String value;

        SORT_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // endregion

    // region fee records and payments

    /** How an offline fee payment was made, as the server stores it (the name). */
    public enum FEE_PAYMENT_MODE {
        CASH("Cash"), CARD("Card"), CHEQUE("Cheque"), DD("DD"), OTHERS("Others"), ONLINE("Online");

        private final String name;

        FEE_PAYMENT_MODE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The mode with this name; null for an unknown one. */
        public static FEE_PAYMENT_MODE valueOfName(String name) {
            for (FEE_PAYMENT_MODE mode : values()) {
                if (mode.name.equalsIgnoreCase(name)) return mode;
            }
            return null;
        }
    }

    /** A fee-record instalment's state as the add/edit screen offers it (value = isActive). */
    public enum INSTALMENT_STATUS {
        ACTIVE(1, "Active", 0), INACTIVE(0, "Inactive", 1);

        private final int value;
        private final String name;
        private final int index;

        INSTALMENT_STATUS(int value, String name, int index) {
            this.value = value;
            this.name = name;
            this.index = index;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** The position in values(), which the status spinner lists in order. */
        public int getIndex() {
            return index;
        }

        public static INSTALMENT_STATUS findStatusByValue(int value) {
            return value == INACTIVE.value ? INACTIVE : ACTIVE;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** What a recorded payment settles: the whole instalment (with tax) is all the screen records. */
    public enum RECORD_PAYMENT_TYPE {
        FULL("FULL");

        private final String value;

        RECORD_PAYMENT_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The fee lists a transaction belongs to, as the server filters them. */
    public enum FEE_TRANSACTION_STATUS {
        UNPAID, PAID
    }

    // endregion

    // region login and sign-up

    /** The slides of the onboarding carousel, in order. */
    public static java.util.ArrayList<Integer> getOnboardingImages() {
        java.util.ArrayList<Integer> images = new java.util.ArrayList<>();
        images.add(co.valmera.vs.R.drawable.onboarding_slide_1);
        images.add(co.valmera.vs.R.drawable.onboarding_slide_2);
        images.add(co.valmera.vs.R.drawable.onboarding_slide_3);
        return images;
    }

    // endregion

    // region fee structures

    /** Whether the institute offers EzCred EMI at all (FeeSettings.orgEMIAllowed). */
    public static final class ORG_EMI_STATUS {
        public static final int DISABLED = 0;
        public static final int ENABLED = 1;
    }

    /** Whether the tutor has EzCred EMI on (FeeSettings.ezEMIAvailable); -1 when never set up. */
    public static final class EZ_EMI_STATUS {
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    /** Which instalment a student added to a structure's batch pays on joining. */
    public enum INSTALMENT_NUMBER {
        FIRST(0, "First instalment"), LAST(1, "Last instalment");

        private final int index;
        private final String name;

        INSTALMENT_NUMBER(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** When a fee structure's instalment falls due, counted from the student's date of joining. */
    public enum STRUCTURE_TRIGGER {
        DATE_OF_JOINING(1, "On the date of joining"), NUMBER_OF_MONTHS_AFTER_DOJ(2, "Months after joining"), NUMBER_OF_DAYS_AFTER_DOJ(3, "Days after joining");

        private final int value;
        private final String name;

        STRUCTURE_TRIGGER(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** The trigger with this value; DATE_OF_JOINING for an unknown one. */
        public static STRUCTURE_TRIGGER valueOfTrigger(Integer value) {
            for (STRUCTURE_TRIGGER trigger : values()) {
                if (value != null && trigger.value == value) return trigger;
            }
            return DATE_OF_JOINING;
        }
    }

    // endregion

    // region test performance and update

    /** How a test is given: marks entered by the tutor, taken in the app, or a practice paper. */
    public enum TEST_TYPE {
        Offline(1), Online(2), Practice(3);

        private final int value;

        TEST_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Where the CMS editor leaves the tutor (its PARAM_TEST_STATE result). */
    public enum TEST_STATE {
        TEST_LISTING_SCREEN("TEST_LISTING_SCREEN"), TEST_EDIT_SCREEN("TEST_EDIT_SCREEN");

        private final String value;

        TEST_STATE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Attachment.isUploaded: the same values AttachmentUploadDialog reports. */
    public enum UPLOAD_STATUS {
        NOT_UPLOADED(0), UPLOADED(1), UPLOAD_FAILED(2);

        private final int value;

        UPLOAD_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static void recordEvent(android.content.Context context, String eventName) {
        trackEvent(context, eventName);
    }

    public static void sendEvent(android.content.Context context, String eventName) {
        trackEvent(context, eventName);
    }

    public static void trackScreen(String screenName) {
        trackEvent(screenName);
    }

    // endregion

    // region course store

    /** How a filter's options are picked: one (RADIO) or several (CHECK). */
    public enum GenericFilter {
        CHECK, RADIO
    }

    // endregion

    // region online player

    /** What the player reports for a position it does not know (ExoPlayer's C.TIME_UNSET). */
    public static final Long PLAYER_POSITION_UNKNOWN = -9223372036854775807L;

    /** What a player report counts: a view (after a few seconds of playback) or the watch on exit. */
    public enum VideoActivity {
        COUNT("count"), VIEW("view");

        private final String value;

        VideoActivity(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // endregion
}

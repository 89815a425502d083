/*
 * Holds one timetable row. type selects among the three TYPE_ constants. test and testLink are
 * null whenever the response leaves them out. Date and times are plain strings that callers must
 * parse.
 */
package co.valmera.app.data.model.timetable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.student.TestLinkModel;

/**
 * One row of the timetable: a class, an event or a test on a date. Tapping it opens its deeplink;
 * a test row carries its test and the link to take it. Read through TimetableEventDeserializer.
 */
public class TimetableEvent {

    /**
     * These must match the server's type numbers. A value outside 1 to 3 matches none of them, so
     * a switch on type needs a default branch.
     */
    public static final int TYPE_CLASS = 1;
    public static final int TYPE_EVENT = 2;
    public static final int TYPE_TEST = 3;

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("name")
    private String name;

    /** yyyy-MM-dd. */
    @Expose
    @SerializedName("date")
    private String date;

    /** HH:mm. */
    @Expose
    @SerializedName("startTime")
    private String startTime;

    @Expose
    @SerializedName("endTime")
    private String endTime;

    @Expose
    @SerializedName("batchName")
    private String batchName;

    @Expose
    @SerializedName("deeplink")
    private DeeplinkModel deeplinkModel;

    /**
     * Null when the response omits it, as it may for class and event rows. Read it after checking
     * type against TYPE_TEST.
     */
    @Expose
    @SerializedName("test")
    private TestBaseModel test;

    @Expose
    @SerializedName("testLink")
    private TestLinkModel.TestLink testLink;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    /**
     * Zero-padded HH:mm sorts correctly as text, so "09:30" comes before "14:00". Combining it
     * with date needs both strings parsed.
     */
    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getBatchName() {
        return batchName;
    }

    public DeeplinkModel getDeeplinkModel() {
        return deeplinkModel;
    }

    public TestBaseModel getTest() {
        return test;
    }

    public TestLinkModel.TestLink getTestLink() {
        return testLink;
    }
}

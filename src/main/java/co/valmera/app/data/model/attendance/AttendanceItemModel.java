package co.valmera.app.data.model.attendance;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A batch's attendance for one class date: the counts, the day's topic, the students' average
 * rating of the class (null when nobody rated it) and one item per student.
 */
public class AttendanceItemModel {

    @SerializedName("batchName")
    private String batchName;

    @SerializedName("totalStudents")
    private int totalStudents;

    @SerializedName("presentCount")
    private int presentCount;

    @SerializedName("topicName")
    private String topicName;

    @SerializedName("averageRating")
    private Double averageRating;

    @SerializedName("attendanceItems")
    private ArrayList<AttendanceItem> attendanceItems = new ArrayList<>();

    public String getBatchName() {
        return batchName;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public int getPresentCount() {
        return presentCount;
    }

    public String getTopicName() {
        return topicName;
    }

    public Double getAverageRating() {
        return averageRating;
    }

    public ArrayList<AttendanceItem> getAttendanceItems() {
        return attendanceItems;
    }
}

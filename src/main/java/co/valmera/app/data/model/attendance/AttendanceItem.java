package co.valmera.app.data.model.attendance;

import com.google.gson.annotations.SerializedName;

/**
 * One student's attendance for a class date. isPresent is a STATUS value (INVALID while not
 * marked); isMarked is YES once attendance was saved for the date.
 */
public class AttendanceItem {

    @SerializedName("studentId")
    private int studentId;

    @SerializedName("name")
    private String name;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("isPresent")
    private int isPresent = -1;

    @SerializedName("isMarked")
    private int isMarked;

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIsPresent() {
        return isPresent;
    }

    public void setIsPresent(int isPresent) {
        this.isPresent = isPresent;
    }

    public int getIsMarked() {
        return isMarked;
    }

    public void setIsMarked(int isMarked) {
        this.isMarked = isMarked;
    }
}

/*
 * Gson reads one student's offline marks. The two setters let a marks-entry screen change marks
 * and presence on the same object held in its list.
 */
package co.valmera.app.data.model.tests.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A student's marks in an offline test; null marks with isPresent 0 for an absent student. */
public class StudentMarks {

    @Expose
    @SerializedName("studentId")
    private int studentId;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Boxed so it can hold null. Unboxing a null mark into a double throws a NullPointerException.
     */
    @Expose
    @SerializedName("marks")
    private Double marks;

    /** STATUS value. */
    @Expose
    @SerializedName("isPresent")
    private int isPresent;

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public Double getMarks() {
        return marks;
    }

    public void setMarks(Double marks) {
        this.marks = marks;
    }

    public int getIsPresent() {
        return isPresent;
    }

    public void setIsPresent(int isPresent) {
        this.isPresent = isPresent;
    }
}

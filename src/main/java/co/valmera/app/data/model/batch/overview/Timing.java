/*
 * Carries one scheduled class slot of a batch, filled by Gson from JSON and passed between Android
 * components as a Parcelable. writeToParcel writes all ten fields in one fixed order, and the
 * Parcel constructor reads them back in that same order, so the two methods have to change
 * together. Every field also has a setter, so a slot can be edited after parsing.
 */
package co.valmera.app.data.model.batch.overview;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One class timing of a batch: on a weekday (0 Sunday .. 6 Saturday), from start to end
 * ("HH:mm:ss"), with its subject and faculty. classId is the class the attendance of a date is
 * taken for; 0 when no class is scheduled.
 */
public class Timing implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("classId")
    private int classId;

    @SerializedName("batchId")
    private int batchId;

    @SerializedName("dayNumber")
    private int dayNumber;

    @SerializedName("subjectId")
    private int subjectId;

    @SerializedName("subjectName")
    private String subjectName;

    @SerializedName("facultyId")
    private int facultyId;

    @SerializedName("facultyName")
    private String facultyName;

    @SerializedName("start")
    private String start;

    @SerializedName("end")
    private String end;

    /**
     * Gson uses this no-argument constructor, so fields missing from the JSON keep Java defaults:
     * 0 for ints, null for strings.
     */
    public Timing() {
    }

    /**
     * Reads six ints and four strings in exactly the sequence writeToParcel writes them. A field
     * added, removed or moved in only one of the two methods shifts every later read: dropping the
     * batchId read here would load batchId's value into dayNumber and misalign everything after
     * it.
     */
    protected Timing(Parcel in) {
        id = in.readInt();
        classId = in.readInt();
        batchId = in.readInt();
        dayNumber = in.readInt();
        subjectId = in.readInt();
        subjectName = in.readString();
        facultyId = in.readInt();
        facultyName = in.readString();
        start = in.readString();
        end = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a Timing from a Parcel; newArray only allocates,
     * leaving every slot null.
     */
    public static final Creator<Timing> CREATOR = new Creator<Timing>() {
        @Override
        public Timing createFromParcel(Parcel in) {
            return new Timing(in);
        }

        @Override
        public Timing[] newArray(int size) {
            return new Timing[size];
        }
    };

    /**
     * The write order here is the format the Parcel constructor expects; flags is not used, and
     * null strings round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(classId);
        dest.writeInt(batchId);
        dest.writeInt(dayNumber);
        dest.writeInt(subjectId);
        dest.writeString(subjectName);
        dest.writeInt(facultyId);
        dest.writeString(facultyName);
        dest.writeString(start);
        dest.writeString(end);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getFacultyId() {
        return facultyId;
    }

    public void setFacultyId(int facultyId) {
        this.facultyId = facultyId;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public void setFacultyName(String facultyName) {
        this.facultyName = facultyName;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}

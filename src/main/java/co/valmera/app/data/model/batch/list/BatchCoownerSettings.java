/*
 * Holds four permission flags for a batch co-owner, filled by Gson from JSON and carried between
 * screens as a Parcelable. The Parcel constructor and writeToParcel handle the four ints in the
 * same order: student management, attendance, announcement, test. Of the four, only
 * studentManagementPermission has a setter; the other three are read-only once parsed or
 * unparcelled.
 */
package co.valmera.app.data.model.batch.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What the batch owner lets a co-owner (faculty) do in the batch; each an AppConstants.STATUS
 * value.
 */
public class BatchCoownerSettings implements Parcelable {

    /**
     * Stays at the int default 0 when the JSON omits the key, and the same holds for the other
     * three flags.
     */
    @SerializedName("studentManagementPermission")
    private int studentManagementPermission;

    @SerializedName("attendancePermission")
    private int attendancePermission;

    @SerializedName("announcementPermission")
    private int announcementPermission;

    @SerializedName("testPermission")
    private int testPermission;

    public BatchCoownerSettings() {
    }

    /**
     * Must read in the order writeToParcel writes. All four are ints, so swapping two lines would
     * silently swap two permissions rather than fail.
     */
    protected BatchCoownerSettings(Parcel in) {
        studentManagementPermission = in.readInt();
        attendancePermission = in.readInt();
        announcementPermission = in.readInt();
        testPermission = in.readInt();
    }

    /**
     * Android uses this to rebuild the settings from a parcel, for example when it is read from an
     * Intent extra.
     */
    public static final Creator<BatchCoownerSettings> CREATOR = new Creator<BatchCoownerSettings>() {
        @Override
        public BatchCoownerSettings createFromParcel(Parcel in) {
            return new BatchCoownerSettings(in);
        }

        @Override
        public BatchCoownerSettings[] newArray(int size) {
            return new BatchCoownerSettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(studentManagementPermission);
        dest.writeInt(attendancePermission);
        dest.writeInt(announcementPermission);
        dest.writeInt(testPermission);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStudentManagementPermission() {
        return studentManagementPermission;
    }

    public void setStudentManagementPermission(int studentManagementPermission) {
        this.studentManagementPermission = studentManagementPermission;
    }

    public int getAttendancePermission() {
        return attendancePermission;
    }

    public int getAnnouncementPermission() {
        return announcementPermission;
    }

    public int getTestPermission() {
        return testPermission;
    }
}

/*
 * Holds a tutor-editable student or parent record that Gson fills from JSON and that passes
 * between Android components as a Parcelable. Its three own ints are appended after the user
 * fields that UserBaseModel writes and reads, so this parcel format depends on the parent's
 * staying in step with it.
 */
package co.valmera.app.data.model.user;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.UserBaseModel;

/**
 * A student or a parent as a tutor edits them: the user fields (type tells which), the student or
 * parent (role) id, and whether they have signed up (AppConstants.STATUS).
 */
public class StudentParentProfile extends UserBaseModel {

    @Expose
    @SerializedName("studentId")
    private int studentId;

    @Expose
    @SerializedName("parentId")
    private int parentId;

    @Expose
    @SerializedName("signedUp")
    private int signedUp;

    public StudentParentProfile() {
    }

    /**
     * Reads the parent's fields first, then studentId, parentId and signedUp, in exactly the order
     * writeToParcel writes them; reordering either side shifts every later int.
     */
    protected StudentParentProfile(Parcel in) {
        super(in);
        studentId = in.readInt();
        parentId = in.readInt();
        signedUp = in.readInt();
    }

    public static final Creator<StudentParentProfile> CREATOR = new Creator<StudentParentProfile>() {
        @Override
        public StudentParentProfile createFromParcel(Parcel in) {
            return new StudentParentProfile(in);
        }

        @Override
        public StudentParentProfile[] newArray(int size) {
            return new StudentParentProfile[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must come first so the parent's fields precede these three ints, matching the order the
        // Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(studentId);
        dest.writeInt(parentId);
        dest.writeInt(signedUp);
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getSignedUp() {
        return signedUp;
    }

    public void setSignedUp(int signedUp) {
        this.signedUp = signedUp;
    }
}

/*
 * Extends the user model with three student ints and carries them through Gson and Android
 * parcels. Parcel reading and writing both handle the user fields first through super, then
 * studentId, isStudentActive and signedUp, so the two methods must keep the same order.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A student: the user fields plus the student id (not the user id), whether the student is
 * active, and whether the student has signed up (both AppConstants.STATUS values).
 */
public class StudentBaseModel extends UserBaseModel {

    @Expose
    @SerializedName("studentId")
    private int studentId;

    @Expose
    @SerializedName("isStudentActive")
    private int isStudentActive;

    @Expose
    @SerializedName("signedUp")
    private int signedUp;

    public StudentBaseModel() {
    }

    /**
     * Reads the UserBaseModel fields first because writeToParcel writes them first. The three ints
     * must then follow in exactly the order they were written, or each value lands in the wrong
     * field.
     */
    protected StudentBaseModel(Parcel in) {
        super(in);
        studentId = in.readInt();
        isStudentActive = in.readInt();
        signedUp = in.readInt();
    }

    /**
     * Declared here so that unparcelling through StudentBaseModel.CREATOR yields a
     * StudentBaseModel with the student fields, not a plain UserBaseModel.
     */
    public static final Creator<StudentBaseModel> CREATOR = new Creator<StudentBaseModel>() {
        @Override
        public StudentBaseModel createFromParcel(Parcel in) {
            return new StudentBaseModel(in);
        }

        @Override
        public StudentBaseModel[] newArray(int size) {
            return new StudentBaseModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(studentId);
        dest.writeInt(isStudentActive);
        dest.writeInt(signedUp);
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getIsStudentActive() {
        return isStudentActive;
    }

    public void setIsStudentActive(int isStudentActive) {
        this.isStudentActive = isStudentActive;
    }

    public int getSignedUp() {
        return signedUp;
    }

    public void setSignedUp(int signedUp) {
        this.signedUp = signedUp;
    }
}

/*
 * A batch read from JSON by Gson and passed between screens as a Parcelable: the Parcel
 * constructor reads exactly the fields writeToParcel writes, in the same order, and CREATOR calls
 * that constructor. isSelected travels in the Parcel but is transient, so Gson neither reads nor
 * writes it.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A batch as the lists and screens pass it around. ownerId is the owning tutor's tutor id;
 * isSelected is screen state (a pick in a selection list) and is not sent by the server.
 */
public class BatchBaseModel implements Parcelable {

    @SerializedName("batchId")
    private int batchId;

    @SerializedName("batchCode")
    private String batchCode;

    @SerializedName("name")
    private String name;

    @SerializedName("categoryName")
    private String categoryName;

    @SerializedName("courseName")
    private String courseName;

    /**
     * Starts empty so a missing key gives an empty list, but a JSON null or a parcel of a null
     * list leaves it null.
     */
    @SerializedName("subjects")
    private ArrayList<String> subjects = new ArrayList<>();

    @SerializedName("subjectName")
    private String subjectName;

    @SerializedName("createdDate")
    private String createdDate;

    @SerializedName("ownerId")
    private int ownerId;

    @SerializedName("ownerPremiumStatus")
    private int ownerPremiumStatus;

    @SerializedName("isOnline")
    private int isOnline;

    @SerializedName("shareMessage")
    private String shareMessage;

    @SerializedName("studentsCount")
    private int studentsCount;

    /**
     * transient keeps Gson off this field, so every object from JSON starts unselected; only the
     * Parcel carries it.
     */
    private transient boolean isSelected;

    // region create test

    /** The batch's main subject (a test's default subject). */
    @SerializedName("subjectId")
    private int subjectId;

    /** The course the batch belongs to, -1 none. */
    @SerializedName("courseId")
    private int courseId = -1;

    // endregion

    public BatchBaseModel() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; adding, removing or moving a
     * field on one side only hands every later read the wrong value, e.g. swapping subjectId and
     * courseId would give each the other's number.
     */
    protected BatchBaseModel(Parcel in) {
        batchId = in.readInt();
        batchCode = in.readString();
        name = in.readString();
        categoryName = in.readString();
        courseName = in.readString();
        // createStringArrayList returns null when a null list was written, so subjects can come
        // back null.
        subjects = in.createStringArrayList();
        subjectName = in.readString();
        createdDate = in.readString();
        ownerId = in.readInt();
        ownerPremiumStatus = in.readInt();
        isOnline = in.readInt();
        shareMessage = in.readString();
        studentsCount = in.readInt();
        // The boolean travels as one byte: 1 for true, 0 for false.
        isSelected = in.readByte() != 0;
        subjectId = in.readInt();
        // The last read must match the last write; new fields go at the end of both.
        courseId = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild a BatchBaseModel from a Parcel; newArray sizes
     * typed arrays of it.
     */
    public static final Creator<BatchBaseModel> CREATOR = new Creator<BatchBaseModel>() {
        @Override
        public BatchBaseModel createFromParcel(Parcel in) {
            return new BatchBaseModel(in);
        }

        @Override
        public BatchBaseModel[] newArray(int size) {
            return new BatchBaseModel[size];
        }
    };

    /**
     * Writes fields in the order the Parcel constructor reads them; any change here needs the same
     * change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batchId);
        dest.writeString(batchCode);
        dest.writeString(name);
        dest.writeString(categoryName);
        dest.writeString(courseName);
        dest.writeStringList(subjects);
        dest.writeString(subjectName);
        dest.writeString(createdDate);
        dest.writeInt(ownerId);
        dest.writeInt(ownerPremiumStatus);
        dest.writeInt(isOnline);
        dest.writeString(shareMessage);
        dest.writeInt(studentsCount);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(subjectId);
        dest.writeInt(courseId);
    }

    @Override
    public int describeContents() {
        // 0: the Parcel holds no file descriptors.
        return 0;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCourseName() {
        return courseName;
    }

    public ArrayList<String> getSubjects() {
        return subjects;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getOwnerPremiumStatus() {
        return ownerPremiumStatus;
    }

    /** AppConstants.STATUS value: YES for an online (store) batch. */
    public int getIsOnline() {
        return isOnline;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public int getStudentsCount() {
        return studentsCount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only changes screen state; the value is not sent to the server, as the field is transient.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    // region create test

    public int getSubjectId() {
        return subjectId;
    }

    public int getCourseId() {
        return courseId;
    }

    // endregion
}

/*
 * Models a test that Gson fills from the @Expose JSON fields and that screens pass to each other
 * in parcels. The Parcel constructor and writeToParcel copy all twenty-five fields in one fixed
 * order. The two id lists go through readIds and writeIds, which prefix each list with a presence
 * flag so that a null list stays null after the round trip. clone gives a field-by-field copy for
 * the create-test flow.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A test given to a batch: its ids, name, kind (AppConstants.TEST_TYPE, ONLINE_TEST_TYPE), its
 * timing and how many attempts are left. Passed between screens as a Parcelable.
 */
public class TestBaseModel implements Parcelable, Cloneable {

    @Expose
    @SerializedName("testId")
    private int testId;

    @Expose
    @SerializedName("batchTestId")
    private int batchTestId;

    @Expose
    @SerializedName("testName")
    private String testName;

    @Expose
    @SerializedName("testType")
    private int testType;

    @Expose
    @SerializedName("onlineTestType")
    private int onlineTestType;

    @Expose
    @SerializedName("batchId")
    private int batchId;

    @Expose
    @SerializedName("batchCode")
    private String batchCode;

    /**
     * The times stay as the server's strings; this class never parses or checks them.
     */
    @Expose
    @SerializedName("startTime")
    private String startTime;

    @Expose
    @SerializedName("endTime")
    private String endTime;

    @Expose
    @SerializedName("resultTime")
    private String resultTime;

    /**
     * Kept as a long and moved with writeLong/readLong, so changing its type means changing both
     * parcel methods.
     */
    @Expose
    @SerializedName("numberOfAttempts")
    private long numberOfAttempts;

    // region test performance and update

    @Expose
    @SerializedName("tutorName")
    private String tutorName;

    /** STATUS: whether the student has attempted it. */
    @Expose
    @SerializedName("isAttempted")
    private int isAttempted;

    /** STATUS: the test is for all the batch's students. */
    @Expose
    @SerializedName("isAllSelected")
    private int isAllSelected;

    /** Student ids it is for, or left out of, when not all are selected. */
    @Expose
    @SerializedName("selectedIds")
    private ArrayList<Integer> selectedIds;

    /**
     * Holds boxed student ids. It may be null, and the parcel code keeps null distinct from an
     * empty list.
     */
    @Expose
    @SerializedName("unselectedIds")
    private ArrayList<Integer> unselectedIds;

    /** STATUS: students see their result only from resultTime on. */
    @Expose
    @SerializedName("resultCheck")
    private int resultCheck;

    /**
     * A boolean among STATUS ints; the parcel stores it as the int 1 or 0.
     */
    @Expose
    @SerializedName("sendSMS")
    private boolean sendSMS;

    /** 1: students are texted a reminder of their result. */
    @Expose
    @SerializedName("resultSMS")
    private int resultSMS;

    // endregion

    // region create test

    @Expose
    @SerializedName("userId")
    private int userId;

    @Expose
    @SerializedName("batchName")
    private String batchName;

    @Expose
    @SerializedName("subjectId")
    private int subjectId;

    @Expose
    @SerializedName("subjectName")
    private String subjectName;

    @Expose
    @SerializedName("chapterId")
    private int chapterId;

    @Expose
    @SerializedName("chapterName")
    private String chapterName;

    // endregion

    public TestBaseModel() {
    }

    /**
     * Reads in the exact order writeToParcel writes. A Parcel has no field names, so a field added
     * in one method but not at the same position in the other shifts every later read onto the
     * wrong value.
     */
    protected TestBaseModel(Parcel in) {
        testId = in.readInt();
        batchTestId = in.readInt();
        testName = in.readString();
        testType = in.readInt();
        onlineTestType = in.readInt();
        batchId = in.readInt();
        batchCode = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        resultTime = in.readString();
        numberOfAttempts = in.readLong();
        tutorName = in.readString();
        isAttempted = in.readInt();
        isAllSelected = in.readInt();
        // Two reads, selectedIds then unselectedIds, matching the two writeIds calls in
        // writeToParcel.
        selectedIds = readIds(in);
        unselectedIds = readIds(in);
        resultCheck = in.readInt();
        // Any int other than 1 reads as false; writeToParcel only ever writes 1 or 0 here.
        sendSMS = in.readInt() == 1;
        resultSMS = in.readInt();
        userId = in.readInt();
        batchName = in.readString();
        subjectId = in.readInt();
        subjectName = in.readString();
        chapterId = in.readInt();
        chapterName = in.readString();
    }

    /**
     * Android uses this creator to rebuild the test from a parcel, for example when it is read
     * back from an Intent extra.
     */
    public static final Creator<TestBaseModel> CREATOR = new Creator<TestBaseModel>() {
        @Override
        public TestBaseModel createFromParcel(Parcel in) {
            return new TestBaseModel(in);
        }

        @Override
        public TestBaseModel[] newArray(int size) {
            return new TestBaseModel[size];
        }
    };

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(testId);
        dest.writeInt(batchTestId);
        dest.writeString(testName);
        dest.writeInt(testType);
        dest.writeInt(onlineTestType);
        dest.writeInt(batchId);
        dest.writeString(batchCode);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(resultTime);
        dest.writeLong(numberOfAttempts);
        dest.writeString(tutorName);
        dest.writeInt(isAttempted);
        dest.writeInt(isAllSelected);
        // Each list goes as a flag int, followed by the list itself only when the flag is 1.
        writeIds(dest, selectedIds);
        writeIds(dest, unselectedIds);
        dest.writeInt(resultCheck);
        dest.writeInt(sendSMS ? 1 : 0);
        dest.writeInt(resultSMS);
        dest.writeInt(userId);
        dest.writeString(batchName);
        dest.writeInt(subjectId);
        dest.writeString(subjectName);
        dest.writeInt(chapterId);
        dest.writeString(chapterName);
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getBatchTestId() {
        return batchTestId;
    }

    public void setBatchTestId(int batchTestId) {
        this.batchTestId = batchTestId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public int getOnlineTestType() {
        return onlineTestType;
    }

    public void setOnlineTestType(int onlineTestType) {
        this.onlineTestType = onlineTestType;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getResultTime() {
        return resultTime;
    }

    public void setResultTime(String resultTime) {
        this.resultTime = resultTime;
    }

    public long getNumberOfAttempts() {
        return numberOfAttempts;
    }

    public void setNumberOfAttempts(long numberOfAttempts) {
        this.numberOfAttempts = numberOfAttempts;
    }

    // region test performance and update

    private static ArrayList<Integer> readIds(Parcel in) {
        // A 0 flag means the writer had null, so nothing follows and null is returned. For
        // example, writeIds with [4, 7] writes 1 and then the list, and this returns a new list
        // [4, 7]. With null, writeIds writes only 0 and this returns null.
        if (in.readInt() == 0) return null;
        ArrayList<Integer> ids = new ArrayList<>();
        // Integer's class loader is passed so readList can rebuild the boxed values.
        in.readList(ids, Integer.class.getClassLoader());
        return ids;
    }

    private static void writeIds(Parcel dest, ArrayList<Integer> ids) {
        // The flag lets readIds tell null apart from an empty list. Null writes 0 alone, while an
        // empty list writes 1 followed by an empty list.
        dest.writeInt(ids == null ? 0 : 1);
        if (ids != null) dest.writeList(ids);
    }

    public String getTutorName() {
        return tutorName;
    }

    public void setTutorName(String tutorName) {
        this.tutorName = tutorName;
    }

    public int getIsAttempted() {
        return isAttempted;
    }

    public int getIsAllSelected() {
        return isAllSelected;
    }

    public void setIsAllSelected(int isAllSelected) {
        this.isAllSelected = isAllSelected;
    }

    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public ArrayList<Integer> getUnselectedIds() {
        return unselectedIds;
    }

    public void setUnselectedIds(ArrayList<Integer> unselectedIds) {
        this.unselectedIds = unselectedIds;
    }

    public int getResultCheck() {
        return resultCheck;
    }

    public void setResultCheck(int resultCheck) {
        this.resultCheck = resultCheck;
    }

    public boolean isSendSMS() {
        return sendSMS;
    }

    public void setSendSMS(boolean sendSMS) {
        this.sendSMS = sendSMS;
    }

    public int getResultSMS() {
        return resultSMS;
    }

    public void setResultSMS(int resultSMS) {
        this.resultSMS = resultSMS;
    }

    // endregion

    // region create test

    /** A copy a wizard step edits without touching the host's test (the lists stay shared). */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Works only because the class implements Cloneable; otherwise Object.clone throws
        // CloneNotSupportedException. Callers get an Object and must cast it back to
        // TestBaseModel.
        return super.clone();
    }

    /** sendSMS under the property name Kotlin callers use. */
    public boolean getSendSMS() {
        // Returns the same field as isSendSMS, so both accessors always agree.
        return sendSMS;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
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

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    // endregion
}

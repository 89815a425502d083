package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A test given to a batch: its ids, name, kind (AppConstants.TEST_TYPE, ONLINE_TEST_TYPE), its
 * timing and how many attempts are left. Passed between screens as a Parcelable.
 */
public class TestBaseModel implements Parcelable {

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

    @Expose
    @SerializedName("startTime")
    private String startTime;

    @Expose
    @SerializedName("endTime")
    private String endTime;

    @Expose
    @SerializedName("resultTime")
    private String resultTime;

    @Expose
    @SerializedName("numberOfAttempts")
    private int numberOfAttempts;

    public TestBaseModel() {
    }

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
        numberOfAttempts = in.readInt();
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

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
        dest.writeInt(numberOfAttempts);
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

    public int getNumberOfAttempts() {
        return numberOfAttempts;
    }

    public void setNumberOfAttempts(int numberOfAttempts) {
        this.numberOfAttempts = numberOfAttempts;
    }
}

/*
 * Holds a deeplink that Gson parses from the server and that Android can pass between components
 * as a Parcelable. The Parcel constructor and writeToParcel handle the same seven strings in the
 * same order: screen, the four numbered params, tracking, then source. So a model written by one
 * reads back field for field by the other. CREATOR is what Android uses to rebuild it from an
 * Intent or Bundle. Every field may be null, and writeString and readString carry null through
 * unchanged.
 */
package co.valmera.app.data.model.common.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A deeplink: the screen it names and up to four parameters, plus a tracking parameter.
 */
public class DeeplinkModel implements Parcelable {

    @SerializedName("screen")
    private String screen;
    @SerializedName("paramOne")
    private String paramOne;
    @SerializedName("paramTwo")
    private String paramTwo;
    @SerializedName("paramThree")
    private String paramThree;
    @SerializedName("paramFour")
    private String paramFour;
    @SerializedName("paramTracking")
    private String paramTracking;
    /** Where the link came from, handed to the opened screen as an extra of the same name. */
    @SerializedName("paramSource")
    private String paramSource;

    /**
     * Gson, and callers that fill the model through its setters, start from this empty
     * constructor.
     */
    public DeeplinkModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field in
     * one place but not the other shifts every later value into the wrong field.
     */
    protected DeeplinkModel(Parcel in) {
        screen = in.readString();
        paramOne = in.readString();
        paramTwo = in.readString();
        paramThree = in.readString();
        paramFour = in.readString();
        paramTracking = in.readString();
        paramSource = in.readString();
    }

    /**
     * Android finds this static field by name when unparcelling. newArray gives an array of nulls
     * for typed array reads.
     */
    public static final Creator<DeeplinkModel> CREATOR = new Creator<DeeplinkModel>() {
        @Override
        public DeeplinkModel createFromParcel(Parcel in) {
            return new DeeplinkModel(in);
        }

        @Override
        public DeeplinkModel[] newArray(int size) {
            return new DeeplinkModel[size];
        }
    };

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(screen);
        dest.writeString(paramOne);
        dest.writeString(paramTwo);
        dest.writeString(paramThree);
        dest.writeString(paramFour);
        dest.writeString(paramTracking);
        dest.writeString(paramSource);
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getParamOne() {
        return paramOne;
    }

    public void setParamOne(String paramOne) {
        this.paramOne = paramOne;
    }

    public String getParamTwo() {
        return paramTwo;
    }

    public void setParamTwo(String paramTwo) {
        this.paramTwo = paramTwo;
    }

    public String getParamThree() {
        return paramThree;
    }

    public void setParamThree(String paramThree) {
        this.paramThree = paramThree;
    }

    public String getParamFour() {
        return paramFour;
    }

    public void setParamFour(String paramFour) {
        this.paramFour = paramFour;
    }

    public String getParamTracking() {
        return paramTracking;
    }

    public void setParamTracking(String paramTracking) {
        this.paramTracking = paramTracking;
    }

    public String getParamSource() {
        return paramSource;
    }

    public void setParamSource(String paramSource) {
        this.paramSource = paramSource;
    }
}

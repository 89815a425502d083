package co.valmera.app.data.model.payments.caretaker;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Whose fees these are (the owner) and the tutors who look after them. */
public class CaretakersModel {

    @SerializedName("data")
    private Data data;

    public FeeCaretaker getOwner() {
        return data == null ? null : data.owner;
    }

    public ArrayList<FeeCaretaker> getCaretakers() {
        return data == null || data.caretakers == null ? new ArrayList<>() : data.caretakers;
    }

    static class Data {
        @SerializedName("owner")
        FeeCaretaker owner;

        @SerializedName("caretakers")
        ArrayList<FeeCaretaker> caretakers;
    }

    /** A tutor: the owner of the fees or one of their caretakers. */
    public static class FeeCaretaker {
        @SerializedName("userId")
        private int userId;

        @SerializedName("name")
        private String name;

        @SerializedName("mobile")
        private String mobile;

        @SerializedName("imageUrl")
        private String imageUrl;

        public int getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}

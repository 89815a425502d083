package co.valmera.app.data.model.peerchallenge;

import com.google.gson.annotations.SerializedName;

/** What the peer-challenge web app sends when the student attempts a batch test. */
public class BatchDetailModel {

    @SerializedName("batchTestId")
    private int batchTestId;

    public int getBatchTestId() {
        return batchTestId;
    }
}

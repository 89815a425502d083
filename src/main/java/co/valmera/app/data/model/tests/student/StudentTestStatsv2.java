/*
 * Gson reads a student's test result under Response's data: the two attempts as StudentTestStats,
 * the leaderboard id and row limit, the reattempt status, the peer-challenge cards and the sharing
 * data. The class only holds these values; every object field is null when its key is absent.
 */
package co.valmera.app.data.model.tests.student;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

/**
 * A student's result in a test: the first and last attempts, the peer-challenge cards and the
 * score card to share.
 */
public class StudentTestStatsv2 {

    /** -1 when there is no leaderboard. */
    @Expose
    @SerializedName("testId")
    private int testId;

    /** How many leaderboard rows to show. */
    @Expose
    @SerializedName("limit")
    private int limit;

    @Expose
    @SerializedName("resultLabel")
    private String resultLabel;

    /** STATUS: the deadline has passed, so no more attempts. */
    @Expose
    @SerializedName("isReattemptDisabled")
    private int isReattemptDisabled;

    /**
     * Each attempt carries its own marks, rank and times, so the first and last can be compared
     * field by field; for example, 30 then 42 scored marks is a gain of 12.
     */
    @Expose
    @SerializedName("firstAttempt")
    private StudentTestStats firstAttempt;

    @Expose
    @SerializedName("lastAttempt")
    private StudentTestStats lastAttempt;

    @Expose
    @SerializedName("challengesCard")
    private ScoreBoardSummary challengesCard;

    /**
     * canWinCard and challengeFriendCTA share the FooterCard type but arrive under separate keys,
     * so either may be null on its own.
     */
    @Expose
    @SerializedName("canWinCard")
    private FooterCard canWinCard;

    @Expose
    @SerializedName("challengeFriendCTA")
    private FooterCard challengeFriendCTA;

    @Expose
    @SerializedName("shareabilityData")
    private AppSharingData shareabilityData;

    public int getTestId() {
        // A missing key reads 0, not the -1 sentinel, so a check for -1 alone does not catch an
        // absent id.
        return testId;
    }

    public int getLimit() {
        // A missing key reads 0.
        return limit;
    }

    public String getResultLabel() {
        return resultLabel;
    }

    public int getIsReattemptDisabled() {
        return isReattemptDisabled;
    }

    public StudentTestStats getFirstAttempt() {
        return firstAttempt;
    }

    public StudentTestStats getLastAttempt() {
        return lastAttempt;
    }

    public ScoreBoardSummary getChallengesCard() {
        return challengesCard;
    }

    public FooterCard getCanWinCard() {
        return canWinCard;
    }

    public FooterCard getChallengeFriendCTA() {
        return challengeFriendCTA;
    }

    public AppSharingData getShareabilityData() {
        return shareabilityData;
    }

    public static class Response extends BaseResponseModel {

        @Expose
        @SerializedName("data")
        private StudentTestStatsv2 data;

        public StudentTestStatsv2 getData() {
            return data;
        }
    }
}

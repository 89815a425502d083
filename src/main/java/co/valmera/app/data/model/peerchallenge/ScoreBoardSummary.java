/*
 * Pairs the challenges card's title with its scoreboard as read from JSON; either getter returns
 * null when its key is absent.
 */
package co.valmera.app.data.model.peerchallenge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The challenges card: its title and scoreboard. */
public class ScoreBoardSummary {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("scoreboardCard")
    private ScoreBoardCard scoreboardCard;

    public String getTitle() {
        return title;
    }

    public ScoreBoardCard getScoreboardCard() {
        return scoreboardCard;
    }
}

/*
 * Holds one section's name and marks, filled by Gson or by the three-argument constructor. The
 * marks are boxed Doubles, so either may be null and must be checked before any arithmetic.
 */
package co.valmera.app.data.model.tests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One section of a test with the marks scored in it out of its maximum. */
public class TestSections {

    @Expose
    @SerializedName("sectionName")
    private String sectionName;

    @Expose
    @SerializedName("scoredMarks")
    private Double scoredMarks;

    @Expose
    @SerializedName("maxMarks")
    private Double maxMarks;

    /**
     * Gson builds instances through this no-argument constructor.
     */
    public TestSections() {
    }

    public TestSections(String sectionName, Double scoredMarks, Double maxMarks) {
        this.sectionName = sectionName;
        this.scoredMarks = scoredMarks;
        this.maxMarks = maxMarks;
    }

    public String getSectionName() {
        return sectionName;
    }

    public Double getScoredMarks() {
        return scoredMarks;
    }

    public Double getMaxMarks() {
        return maxMarks;
    }
}

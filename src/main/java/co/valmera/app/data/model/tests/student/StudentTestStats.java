/*
 * Gson reads one attempt: the student's marks, rank, grades and times beside the batch's, a
 * solution link and marks per section. Marks are boxed Doubles that may be null, while rank is an
 * int that reads 0 when absent. Callers check each before showing it or doing arithmetic.
 */
package co.valmera.app.data.model.tests.student;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.tests.TestSections;

/** One attempt of a student at a test; null scoredMarks for an absent student. */
public class StudentTestStats {

    @Expose
    @SerializedName("scoredMarks")
    private Double scoredMarks;

    /**
     * The score is shown against this value; for example, scoredMarks 36 of maxMarks 50 is 72%. A
     * null or 0 maxMarks must be caught first.
     */
    @Expose
    @SerializedName("maxMarks")
    private Double maxMarks;

    /** 0: no rank. */
    @Expose
    @SerializedName("rank")
    private int rank;

    /** The highest score in the batch. */
    @Expose
    @SerializedName("maxScoredMarks")
    private Double maxScoredMarks;

    @Expose
    @SerializedName("studentObtainedGrade")
    private String studentObtainedGrade;

    @Expose
    @SerializedName("avgGrade")
    private String avgGrade;

    /** Seconds, as text. */
    @Expose
    @SerializedName("studentTimeTaken")
    private String studentTimeTaken;

    /**
     * Text, as studentTimeTaken is. Integer.parseInt on non-numeric text throws a
     * NumberFormatException.
     */
    @Expose
    @SerializedName("avgTimeTaken")
    private String avgTimeTaken;

    @Expose
    @SerializedName("solutionUrl")
    private String solutionUrl;

    /**
     * Null when the key is absent. Each entry is a TestSections with its own nullable marks.
     */
    @Expose
    @SerializedName("sectionsList")
    private ArrayList<TestSections> sectionsList;

    public Double getScoredMarks() {
        return scoredMarks;
    }

    public Double getMaxMarks() {
        return maxMarks;
    }

    public int getRank() {
        return rank;
    }

    public Double getMaxScoredMarks() {
        return maxScoredMarks;
    }

    public String getStudentObtainedGrade() {
        return studentObtainedGrade;
    }

    public String getAvgGrade() {
        return avgGrade;
    }

    public String getStudentTimeTaken() {
        return studentTimeTaken;
    }

    public String getAvgTimeTaken() {
        return avgTimeTaken;
    }

    public String getSolutionUrl() {
        return solutionUrl;
    }

    public ArrayList<TestSections> getSectionsList() {
        return sectionsList;
    }
}

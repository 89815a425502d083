/*
 * Gson fills one test's batch-wide result: head counts, marks, the student selection, marks per
 * student and per section, and the practice paper in TestDetails with its Marks scheme. Response
 * wraps it under data. The class only holds these values; nothing here checks that appeared does
 * not exceed total or that marks stay within maxMarks. Ints read 0 and objects read null when a
 * key is absent.
 */
package co.valmera.app.data.model.tests.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.tests.TestSections;

/**
 * A test's results across its batch: who it is for, how many appeared, their marks, and for a
 * practice test its paper and marking scheme.
 */
public class BatchStats {

    /**
     * A plain int, so a missing key reads 0. Dividing appearedStudents by it needs a zero check;
     * for example, 18 of 24 is 75%.
     */
    @Expose
    @SerializedName("totalStudents")
    private int totalStudents;

    @Expose
    @SerializedName("appearedStudents")
    private int appearedStudents;

    /**
     * averageMarks, highestMarks and maxMarks are boxed Doubles, so each may be null and must be
     * checked before unboxing.
     */
    @Expose
    @SerializedName("averageMarks")
    private Double averageMarks;

    @Expose
    @SerializedName("highestMarks")
    private Double highestMarks;

    @Expose
    @SerializedName("maxMarks")
    private Double maxMarks;

    /** STATUS: a practice paper may still be replaced. */
    @Expose
    @SerializedName("isEditable")
    private int isEditable;

    /**
     * Read as sent. No code here ties it to the two id lists below.
     */
    @Expose
    @SerializedName("isAllSelected")
    private int isAllSelected;

    @Expose
    @SerializedName("selectedStudentsIds")
    private ArrayList<Integer> selectedStudentsIds;

    @Expose
    @SerializedName("unselectedStudentsIds")
    private ArrayList<Integer> unselectedStudentsIds;

    /**
     * Each entry is a StudentMarks whose setters let a screen edit it in place inside this list.
     */
    @Expose
    @SerializedName("students")
    private ArrayList<StudentMarks> students;

    @Expose
    @SerializedName("sectionMarks")
    private ArrayList<TestSections> sectionMarks;

    @Expose
    @SerializedName("testDetails")
    private TestDetails testDetails;

    public int getTotalStudents() {
        return totalStudents;
    }

    public int getAppearedStudents() {
        return appearedStudents;
    }

    public Double getAverageMarks() {
        return averageMarks;
    }

    public Double getHighestMarks() {
        return highestMarks;
    }

    public Double getMaxMarks() {
        return maxMarks;
    }

    public int getIsEditable() {
        return isEditable;
    }

    public int getIsAllSelected() {
        return isAllSelected;
    }

    public ArrayList<Integer> getSelectedStudentsIds() {
        return selectedStudentsIds;
    }

    public ArrayList<Integer> getUnselectedStudentsIds() {
        return unselectedStudentsIds;
    }

    public ArrayList<StudentMarks> getStudents() {
        return students;
    }

    public ArrayList<TestSections> getSectionMarks() {
        return sectionMarks;
    }

    public TestDetails getTestDetails() {
        return testDetails;
    }

    /** The practice paper behind a test. */
    public static class TestDetails {

        @Expose
        @SerializedName("testId")
        private int testId;

        @Expose
        @SerializedName("batchId")
        private int batchId;

        @Expose
        @SerializedName("numberOfQuestions")
        private int numberOfQuestions;

        @Expose
        @SerializedName("marks")
        private Marks marks;

        /**
         * The practice paper's attachments. Null when the key is absent.
         */
        @Expose
        @SerializedName("practiceTestUrls")
        private ArrayList<Attachment> practiceTestUrls;

        public int getTestId() {
            return testId;
        }

        public int getBatchId() {
            return batchId;
        }

        public int getNumberOfQuestions() {
            return numberOfQuestions;
        }

        public Marks getMarks() {
            return marks;
        }

        public ArrayList<Attachment> getPracticeTestUrls() {
            return practiceTestUrls;
        }
    }

    /** Marks for a right answer and taken off for a wrong one. */
    public static class Marks {

        /**
         * positive and negative are floats, unlike the Double marks elsewhere in this class. Each
         * reads 0 when its key is absent.
         */
        @Expose
        @SerializedName("positive")
        private float positive;

        @Expose
        @SerializedName("negative")
        private float negative;

        public float getPositive() {
            return positive;
        }

        public float getNegative() {
            return negative;
        }
    }

    public static class Response extends BaseResponseModel {

        /**
         * The endpoint's data object maps straight onto BatchStats, so every field above is read
         * from inside data.
         */
        @Expose
        @SerializedName("data")
        private BatchStats data;

        public BatchStats getData() {
            return data;
        }
    }
}

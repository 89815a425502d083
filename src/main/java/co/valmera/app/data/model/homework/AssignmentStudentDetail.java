package co.valmera.app.data.model.homework;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.notices.history.Attachment;

/**
 * One student's work on a homework as the tutor reviews it: the answers handed in, when (epoch
 * millis, against the due time), the status with its label and colour, and the tutor's remarks
 * with their attachments.
 */
public class AssignmentStudentDetail {

    @SerializedName("id")
    private int id;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("studentName")
    private String studentName;

    @SerializedName("answers")
    private ArrayList<Attachment> answers;

    @SerializedName("submittedOn")
    private Long submittedOn;

    @SerializedName("submissionDate")
    private Long submissionDate;

    @SerializedName("tutorRemarks")
    private String tutorRemarks;

    @SerializedName("status")
    private String status;

    @SerializedName("statusColor")
    private String statusColor;

    @SerializedName("statusValue")
    private String statusValue;

    /** 1 when a pending submission may still be given a status. */
    @SerializedName("showOnPendingState")
    private Integer showOnPendingState;

    @SerializedName("remarksAttachments")
    private ArrayList<Attachment> remarksAttachments;

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStudentName() {
        return studentName;
    }

    public ArrayList<Attachment> getAnswers() {
        return answers;
    }

    public Long getSubmittedOn() {
        return submittedOn;
    }

    public Long getSubmissionDate() {
        return submissionDate;
    }

    public String getTutorRemarks() {
        return tutorRemarks;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public Integer getShowOnPendingState() {
        return showOnPendingState;
    }

    public ArrayList<Attachment> getRemarksAttachments() {
        return remarksAttachments;
    }

    /** The server's answer: {data: AssignmentStudentDetail}. */
    public static class Response extends co.valmera.app.data.model.base.BaseResponseModel {
        @SerializedName("data")
        private AssignmentStudentDetail data;

        public AssignmentStudentDetail getData() {
            return data;
        }
    }
}

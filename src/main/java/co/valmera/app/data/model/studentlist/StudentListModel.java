package co.valmera.app.data.model.studentlist;

import co.valmera.app.data.model.base.BaseResponseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.StudentBaseModel;

/**
 * One page of a batch's or course's students: {"data": {...}}.
 */
public class StudentListModel extends BaseResponseModel {

    @SerializedName("data")
    private StudentList data;

    public StudentList getData() {
        return data;
    }

    public static class StudentList {

        @SerializedName("students")
        private ArrayList<StudentBaseModel> students = new ArrayList<>();

        /** All students of the batch that are active, whatever page or search. */
        @SerializedName("activeStudentsCount")
        private int activeStudentsCount;

        @SerializedName("inactiveStudentsCount")
        private int inactiveStudentsCount;

        /** How many match the request (type, status and search), over all pages. */
        @SerializedName("studentsCount")
        private int studentsCount;

        @SerializedName("maxStudentAlertMsg")
        private String maxStudentAlertMsg;

        public ArrayList<StudentBaseModel> getStudents() {
            return students;
        }

        public int getActiveStudentsCount() {
            return activeStudentsCount;
        }

        public int getInactiveStudentsCount() {
            return inactiveStudentsCount;
        }

        public int getStudentsCount() {
            return studentsCount;
        }

        public String getMaxStudentAlertMsg() {
            return maxStudentAlertMsg;
        }
    }
}

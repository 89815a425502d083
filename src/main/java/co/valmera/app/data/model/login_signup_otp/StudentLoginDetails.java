/*
 * Adds student-only fields to the shared login data through plain setters with no checks.
 * studentId starts at -1 so an unset id differs from a real one; course, institution and parents
 * start null.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.UserBaseModel;

import java.util.ArrayList;

/**
 * Login details of a student: course, institution, the student id (-1 when missing) and the
 * linked parents. Filled by UserLoginDetails' parsers.
 */
public class StudentLoginDetails extends UserLoginDetails {

    private String course;
    private String institution;
    private int studentId = -1;
    /**
     * Null until set; the setter stores the given list, not a copy.
     */
    private ArrayList<UserBaseModel> parents;

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public ArrayList<UserBaseModel> getParents() {
        return parents;
    }

    public void setParents(ArrayList<UserBaseModel> parents) {
        this.parents = parents;
    }
}

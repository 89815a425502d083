package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.StudentBaseModel;

import java.util.ArrayList;

/**
 * Login details of a parent: the parent id (-1 when missing) and the linked children. Filled by
 * UserLoginDetails' parsers.
 */
public class ParentLoginDetails extends UserLoginDetails {

    private int parentId = -1;
    private ArrayList<StudentBaseModel> children;

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public ArrayList<StudentBaseModel> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<StudentBaseModel> children) {
        this.children = children;
    }
}

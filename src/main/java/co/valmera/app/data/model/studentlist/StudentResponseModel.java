package co.valmera.app.data.model.studentlist;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.StudentBaseModel;

/**
 * An answer carrying one student as the server now holds it: {"message", "data": student}.
 */
public class StudentResponseModel extends BaseResponseModel {

    @SerializedName("data")
    private StudentBaseModel data;

    public StudentBaseModel getData() {
        return data;
    }
}

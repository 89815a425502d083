package co.valmera.app.data.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.UserBaseModel;

/** An answer carrying one user as the server now holds it: {"message", "data": user}. */
public class UserResponseModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private UserBaseModel data;

    public UserBaseModel getData() {
        return data;
    }
}

/*
 * Gson model for a delete-users response: it inherits the base response fields and maps the "data"
 * object into DeleteUsersData, which holds a count and a list of DeleteUserModel entries.
 */
package co.valmera.app.data.model.user;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeleteUserApiModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private DeleteUsersData deleteUsersData ;

    public DeleteUsersData getDeleteUsersData() {
        return deleteUsersData;
    }

    public void setDeleteUsersData(DeleteUsersData deleteUsersData) {
        this.deleteUsersData = deleteUsersData;
    }


    /**
     * If "count" is missing it stays 0, and if "users" is missing it stays null, so check the list
     * before iterating it.
     */
    public class DeleteUsersData {
        @Expose
        @SerializedName("count")
        private int count ;

        @Expose
        @SerializedName("users")
        private ArrayList<DeleteUserModel> users ;

        public int getCount() {
            return count;
        }

        public ArrayList<DeleteUserModel> getUsers() {
            return users;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setUsers(ArrayList<DeleteUserModel> users) {
            this.users = users;
        }
    }
}

/*
 * Gson maps the drawer endpoint's body onto this class and its nested Data. Either data or options
 * is null when the server leaves it out, so callers check both before iterating.
 */
package co.valmera.app.data.model.drawer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/** {"data": {"options": [...]}}: the drawer options of the caller's role. */
public class DrawerOptionsResponse extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("options")
        private ArrayList<DrawerOptionsModel> options;

        public ArrayList<DrawerOptionsModel> getOptions() {
            return options;
        }
    }
}

/*
 * Wraps the list of store categories that Gson reads from the server, and each CategoryResponse
 * can also be parcelled to another screen. The same type serves the store browser (id, name,
 * parentId) and the course edit screen, where subCat holds a course's chosen sub-categories and
 * subCategories the choices. getItemId turns the id into the string key the course update uses.
 */
package co.valmera.app.data.model.videostore.categories;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;

/** Store course categories: a tab category's sub-categories, or all of them. */
public class CategoryResponseModel extends BaseResponseModel {

    @SerializedName("data")
    private ArrayList<CategoryResponse> data;

    public ArrayList<CategoryResponse> getData() {
        return data;
    }

    public static class CategoryResponse implements Parcelable {

        /**
         * Defaults to -1 so a category whose JSON omits id stays -1 rather than 0, since Gson
         * keeps field initialisers when it runs the no-argument constructor.
         */
        @SerializedName("id")
        private int id = -1;

        @SerializedName("name")
        private String name;

        /** The tab category it belongs to, -1 for a top-level one. */
        @SerializedName("parentId")
        private int parentId = -1;

        public CategoryResponse() {
        }

        /**
         * Reads id, name, parentId, subCat and subCategories in the order writeToParcel writes
         * them; changing one side alone corrupts every later value.
         */
        protected CategoryResponse(Parcel in) {
            id = in.readInt();
            name = in.readString();
            parentId = in.readInt();
            subCat = in.createTypedArrayList(NameId.CREATOR);
            subCategories = in.createTypedArrayList(NameId.CREATOR);
        }

        public static final Creator<CategoryResponse> CREATOR = new Creator<CategoryResponse>() {
            @Override
            public CategoryResponse createFromParcel(Parcel in) {
                return new CategoryResponse(in);
            }

            @Override
            public CategoryResponse[] newArray(int size) {
                return new CategoryResponse[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeInt(parentId);
            // A null subCat or subCategories is written as a marker and read back as null, so a
            // parcelled copy keeps the difference between no list and an empty one.
            dest.writeTypedList(subCat);
            dest.writeTypedList(subCategories);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getParentId() {
            return parentId;
        }

        // region course edit

        /** A course's category (the course edit screen): its chosen sub-categories. */
        @SerializedName("subCat")
        private ArrayList<NameId> subCat;

        /** Every sub-category of the category, to choose from. */
        @SerializedName("subCategories")
        private ArrayList<NameId> subCategories;

        public ArrayList<NameId> getSubCat() {
            return subCat;
        }

        public void setSubCat(ArrayList<NameId> subCat) {
            this.subCat = subCat;
        }

        public ArrayList<NameId> getSubCategories() {
            return subCategories;
        }

        /** The id as the course update's categoryMap keys it. */
        public String getItemId() {
            // For example, id 42 gives "42", and a category built without an id gives "-1".
            return String.valueOf(id);
        }

        // endregion
    }
}

package co.valmera.app.data.model.batch.details;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;

/**
 * What a class of a batch can be given: the batch's subjects and the org's faculty (tutors, by
 * tutor id). {"data": {"subjects": [...], "faculties": [...]}}.
 */
public class ClassOptionsResponse extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    public ArrayList<NameId> getSubjects() {
        return data == null || data.subjects == null ? new ArrayList<>() : data.subjects;
    }

    public ArrayList<NameId> getFaculties() {
        return data == null || data.faculties == null ? new ArrayList<>() : data.faculties;
    }

    static class Data {
        @SerializedName("subjects")
        ArrayList<NameId> subjects;
        @SerializedName("faculties")
        ArrayList<NameId> faculties;
    }
}

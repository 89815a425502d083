// Stand-in for the app's backend: the edit forms of the grow (marketing) video templates.
package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * A tutor opens a video template's form, prefilled with their institute's name and, for a course
 * or batch template, the name of the course or batch of theirs they chose.
 */
final class GrowHandler {

    private final Store store;

    GrowHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("GET", "v1/grow/templates/{templateId}/form", this::templateForm);
    }

    /** ?courseId=&batchId= (at most one) -> {"data": the template's form}. */
    private JsonElement templateForm(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors make videos");
        Store.VideoTemplate template = store.videoTemplates.get(request.params.get("templateId"));
        if (template == null) throw new ApiException(404, "No such template");
        Integer courseId = request.intQuery("courseId");
        Integer batchId = request.intQuery("batchId");
        if (courseId != null && batchId != null) throw new ApiException(400, "Choose a course or a batch, not both");

        String subjectName = null;
        if (courseId != null) {
            Store.Course course = store.courses.get(courseId);
            if (course == null || course.orgId != user.orgId || course.ownerTutorId != user.roleId) throw new ApiException(403, "Course " + courseId + " is not yours");
            subjectName = course.name;
        } else if (batchId != null) {
            Store.Batch batch = store.batches.get(batchId);
            if (batch == null || batch.orgId != user.orgId || batch.ownerTutorId != user.roleId) throw new ApiException(403, "Batch " + batchId + " is not yours");
            subjectName = batch.name;
        }
        if ("courseScreen".equals(template.templateFormScreen) && courseId == null) throw new ApiException(400, "Choose a course for this template");
        if ("batchScreen".equals(template.templateFormScreen) && batchId == null) throw new ApiException(400, "Choose a batch for this template");

        JsonObject form = template.form.deepCopy();
        for (JsonElement element : form.getAsJsonArray("variables")) {
            JsonObject variable = element.getAsJsonObject();
            String name = Json.str(variable, "variableName");
            if ("instituteName".equals(name)) {
                variable.addProperty("preFilledText", store.orgs.get(user.orgId).name);
            } else if ("courseName".equals(name) || "batchName".equals(name)) {
                variable.addProperty("preFilledText", subjectName);
            }
        }
        return Json.obj("message", template.title, "data", form);
    }
}

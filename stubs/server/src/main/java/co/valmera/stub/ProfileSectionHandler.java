// Stand-in for the app's backend: the sections of a user's profile (identity documents, bank details, ...).
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * The server defines each profile section and its fields (key, name, type, mandatory, editable);
 * a user's values are kept in Store.User.sectionValues. A user saves their own sections, a tutor
 * those of anyone in the org. Values are checked as the app checks them, and a FILE value must be
 * the url of a file uploaded to this server.
 */
final class ProfileSectionHandler {

    static final class Field {
        final String key;
        final String name;
        final String type;
        final boolean mandatory;

        Field(String key, String name, String type, boolean mandatory) {
            this.key = key;
            this.name = name;
            this.type = type;
            this.mandatory = mandatory;
        }
    }

    static final class Section {
        final String name;
        final String description;
        final List<Field> fields;

        Section(String name, String description, List<Field> fields) {
            this.name = name;
            this.description = description;
            this.fields = fields;
        }
    }

    static final List<Section> SECTIONS = List.of(
            new Section("Identity Documents", "Kept private to your institute.", List.of(
                    new Field("aadhar_number", "Aadhaar number", "TEXT", false),
                    new Field("aadhar_file", "Aadhaar card", "FILE", false),
                    new Field("pan_number", "PAN number", "TEXT", false),
                    new Field("pan_file", "PAN card", "FILE", false))),
            new Section("Bank Details", "Fee payouts are sent to this account.", List.of(
                    new Field("account_holder_name", "Account holder name", "TEXT", true),
                    new Field("account_number", "Account number", "TEXT", true),
                    new Field("ifsc_code", "IFSC code", "TEXT", true),
                    new Field("bank_name", "Bank name", "TEXT", false),
                    new Field("cancelled_cheque", "Cancelled cheque", "FILE", false))),
            new Section("Other Details", null, List.of(
                    new Field("alternate_email", "Alternate email", "EMAIL", false),
                    new Field("alternate_mobile", "Alternate mobile", "MOBILE", false),
                    new Field("last_exam_percentage", "Last exam percentage", "PERCENT", false),
                    new Field("website", "Website", "URL_LINK", false))));

    private static final Pattern FILE_URL = Pattern.compile("^https?://[^/]+/files/([0-9]+)/[^/]+$");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final Store store;

    ProfileSectionHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("PUT", "v1/users/{userId}/profile/sections", this::update);
    }

    /** The section as the app's InfoAdapterModel reads it, with the user's values; null if none. */
    static JsonObject sectionJson(Store.User user, String sectionName) {
        for (Section section : SECTIONS) {
            if (!section.name.equalsIgnoreCase(sectionName)) continue;
            JsonArray items = new JsonArray();
            for (Field field : section.fields) {
                items.add(Json.obj("key", field.key, "subSectionName", field.name, "type", field.type,
                        "value", user.sectionValues.get(field.key),
                        "isMandatory", field.mandatory ? 1 : 0, "isValueEditable", 1));
            }
            return Json.obj("sectionName", section.name, "description", section.description, "subSections", items);
        }
        return null;
    }

    private static Section sectionOf(String key) {
        for (Section section : SECTIONS) {
            for (Field field : section.fields) if (field.key.equals(key)) return section;
        }
        return null;
    }

    private static Field field(String key) {
        Section section = sectionOf(key);
        if (section == null) return null;
        for (Field field : section.fields) if (field.key.equals(key)) return field;
        return null;
    }

    /** {items: [{key, value}]}: all saved, or none when one is refused. An empty value clears the field. */
    private JsonElement update(Request request) {
        Store.User caller = store.users.get(store.authenticate(request.bearer()).userId);
        Store.User user = store.users.get(request.intParam("userId"));
        if (user == null || user.orgId != caller.orgId) throw new ApiException(404, "No user " + request.params.get("userId"));
        if (caller.id != user.id && caller.type != Store.TUTOR) throw new ApiException(403, "Only tutors can change someone else's profile");
        JsonElement items = request.body.get("items");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) throw new ApiException(400, "items is required");

        Map<String, String> values = new HashMap<>(user.sectionValues);
        Set<Section> touched = new LinkedHashSet<>();
        for (JsonElement element : items.getAsJsonArray()) {
            if (!element.isJsonObject()) throw new ApiException(400, "Each item needs a key and a value");
            String key = Json.str(element.getAsJsonObject(), "key");
            Field field = field(key);
            if (field == null) throw new ApiException(400, "Unknown field " + key);
            String value = Json.str(element.getAsJsonObject(), "value");
            value = value == null ? "" : value.trim();
            check(field, value);
            if (value.isEmpty()) values.remove(key);
            else values.put(key, value);
            touched.add(sectionOf(key));
        }
        for (Section section : touched) {
            for (Field field : section.fields) {
                if (field.mandatory && Json.isBlank(values.get(field.key))) throw new ApiException(400, field.name + " is mandatory");
            }
        }
        user.sectionValues.clear();
        user.sectionValues.putAll(values);
        return Json.message("Profile details saved");
    }

    private void check(Field field, String value) {
        if (value.isEmpty()) return;
        boolean valid;
        switch (field.type) {
            case "EMAIL":
                valid = EMAIL.matcher(value).matches();
                break;
            case "PERCENT":
                try {
                    double percent = Double.parseDouble(value);
                    valid = percent >= 0 && percent <= 100;
                } catch (NumberFormatException e) {
                    valid = false;
                }
                break;
            case "URL_LINK":
                valid = value.matches("^https?://\\S+$");
                break;
            case "FILE":
                Matcher matcher = FILE_URL.matcher(value);
                valid = matcher.matches() && matcher.group(1).length() < 10 && store.files.containsKey(Integer.parseInt(matcher.group(1)));
                break;
            default:
                if ("aadhar_number".equals(field.key)) valid = value.matches("[0-9]{12}");
                else if ("pan_number".equals(field.key)) valid = value.matches("[A-Z]{5}[0-9]{4}[A-Z]");
                else valid = true;
                break;
        }
        if (!valid) throw new ApiException(400, "Please enter a valid " + field.name);
    }
}

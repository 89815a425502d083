package lib.json.core;

import com.google.gson.Gson;

/**
 * Reads JSON text into a model class.
 */
public class JsonMapper {

    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}

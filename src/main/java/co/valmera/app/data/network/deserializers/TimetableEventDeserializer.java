/*
 * Gson deserializer that turns an empty JSON object into a null TimetableEvent, where plain Gson
 * would build an event with default fields.
 */
package co.valmera.app.data.network.deserializers;

import co.valmera.app.data.model.timetable.TimetableEvent;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TimetableEventDeserializer implements JsonDeserializer<TimetableEvent> {

    @Override
    public TimetableEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        TimetableEvent timetableEvent = null;
        JsonObject jsonObject = json.getAsJsonObject();
        // A plain new Gson does the parse, so this deserializer is not re-entered for the same
        // type. Input that is not an object makes getAsJsonObject throw.
        if(!jsonObject.isEmpty()) {
            timetableEvent = new Gson().fromJson(jsonObject, TimetableEvent.class);
        }
        return timetableEvent;
    }
}

/*
 * Reads a session's tracks from a JSON array, one ColoredTitle per element, and turns them back
 * into a JSON array in toString.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The tracks of a session (or a filter of tracks); toString() gives back the JSON array
public class Attendance extends ArrayList<ColoredTitle> {

    public Attendance() {
    }

    public Attendance(JSONArray tracks) {
        Intrinsics.checkParameterIsNotNull(tracks, "tracks");
        int length = tracks.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(tracks, i);
            // An element that is not a JSON object stops parsing with a NullPointerException.
            if (json == null) {
                Intrinsics.throwNpe();
            }
            add(new ColoredTitle(json));
        }
    }

    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        for (ColoredTitle track : this) {
            // Each track's string form is parsed back into an object, so that form has to be JSON
            // object text.
            array.put(JsonHelper.INSTANCE.parseJsonObject(track.toString()));
        }
        return array.toString();
    }
}

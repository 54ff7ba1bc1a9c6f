// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of a node. Children come in key
// order, integer keys first in numeric order, as the real database gives them.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataSnapshot {

    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = index(a);
            Long y = index(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private final Gson gson;
    private final JsonElement value;

    DataSnapshot(Gson gson, JsonElement value) {
        this.gson = gson;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JsonObject) {
            List<String> keys = new ArrayList<>(((JsonObject) value).keySet());
            Collections.sort(keys, KEY_ORDER);
            for (String key : keys) {
                children.add(new DataSnapshot(gson, ((JsonObject) value).get(key)));
            }
        }
        return children;
    }

    /**
     * Converts with Gson, field by field; the real DataSnapshot maps values through the class's
     * public getters, setters and fields instead.
     */
    public <T> T getValue(Class<T> valueType) {
        return gson.fromJson(value, valueType);
    }

    private static Long index(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long index = Long.parseLong(key);
        return index == (int) index ? index : null;
    }
}

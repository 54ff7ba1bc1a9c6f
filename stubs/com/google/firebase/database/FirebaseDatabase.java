// Stand-in for Firebase Realtime Database (firebase-database is not served here): one tree per
// process, starting empty, held as JSON as a server holds it, so that what is read back is a copy.
// A value listener gets the value of its node when it is added and after each change under that
// node, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Gson gson = new Gson();
    private final JsonObject root = new JsonObject();
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized void setValue(String path, Object value) {
        String[] keys = path.split("/");
        JsonObject node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof JsonObject)) {
                node.add(keys[i], new JsonObject());
            }
            node = node.getAsJsonObject(keys[i]);
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.add(keys[keys.length - 1], gson.toJsonTree(value));
        }
        for (Map.Entry<ValueEventListener, String> entry : listeners.entrySet()) {
            if ((path + "/").startsWith(entry.getValue() + "/") || (entry.getValue() + "/").startsWith(path + "/")) {
                deliver(entry.getValue(), entry.getKey());
            }
        }
    }

    synchronized void addValueEventListener(String path, ValueEventListener listener) {
        listeners.put(listener, path);
        deliver(path, listener);
    }

    private void deliver(String path, final ValueEventListener listener) {
        JsonElement node = root;
        for (String key : path.split("/")) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(key) : null;
        }
        final DataSnapshot snapshot = new DataSnapshot(gson, node == null ? null : node.deepCopy());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}

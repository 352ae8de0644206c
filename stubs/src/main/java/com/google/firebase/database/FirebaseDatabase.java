// Stand-in for the Firebase Realtime Database: one tree of values in this process, shared by every caller
// as the one server would be. Events and completions are delivered later on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    // Nodes are TreeMaps (children in key order) or leaves (String, Long, Double, Boolean); a write copies
    // the maps on its path, so an old root and the snapshots taken from it never change.
    private Object root;
    private final List<Map.Entry<String, ChildEventListener>> childListeners = new ArrayList<>();
    private long lastPushTime;
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized void write(String path, Object value) {
        Object old = root;
        root = put(old, segments(path), 0, toTree(GSON.toJsonTree(value), System.currentTimeMillis()));
        for (Map.Entry<String, ChildEventListener> l : childListeners) {
            fireChildEvents(l.getValue(), get(old, l.getKey()), get(root, l.getKey()));
        }
    }

    synchronized void addChildListener(String path, ChildEventListener listener) {
        childListeners.add(new AbstractMap.SimpleEntry<>(path, listener));
        fireChildEvents(listener, null, get(root, path));
    }

    synchronized void removeChildListener(String path, ChildEventListener listener) {
        for (int i = 0; i < childListeners.size(); i++) {
            if (childListeners.get(i).getKey().equals(path) && childListeners.get(i).getValue() == listener) {
                childListeners.remove(i);
                return;
            }
        }
    }

    synchronized void readOnce(String path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(lastSegment(path), get(root, path));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** A key that sorts after every key made before it: 8 characters of time, then 12 of a counter. */
    synchronized String pushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        return encode(lastPushTime, 8) + encode(++pushCount, 12);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = KEY_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        return new String(chars);
    }

    /** Reports the children that differ between two versions of a node as added, changed or removed. */
    @SuppressWarnings("unchecked")
    private static void fireChildEvents(final ChildEventListener listener, Object oldNode, Object newNode) {
        if (Objects.equals(oldNode, newNode)) {
            return;
        }
        final TreeMap<String, Object> before = oldNode instanceof TreeMap ? (TreeMap<String, Object>) oldNode : new TreeMap<String, Object>();
        final TreeMap<String, Object> after = newNode instanceof TreeMap ? (TreeMap<String, Object>) newNode : new TreeMap<String, Object>();
        TreeSet<String> keys = new TreeSet<>(before.keySet());
        keys.addAll(after.keySet());
        for (final String key : keys) {
            final Object o = before.get(key);
            final Object n = after.get(key);
            if (Objects.equals(o, n)) {
                continue;
            }
            final DataSnapshot snapshot = new DataSnapshot(key, n != null ? n : o);
            final String previous = after.lowerKey(key);
            post(new Runnable() {
                @Override
                public void run() {
                    if (o == null) {
                        listener.onChildAdded(snapshot, previous);
                    } else if (n == null) {
                        listener.onChildRemoved(snapshot);
                    } else {
                        listener.onChildChanged(snapshot, previous);
                    }
                }
            });
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Turns a written value (a model object by its fields, a map, a leaf) into tree nodes; null for nothing. */
    private static Object toTree(JsonElement element, long now) {
        if (element.isJsonPrimitive()) {
            JsonPrimitive p = element.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            BigDecimal number = p.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.size() == 1 && object.has(".sv") && "timestamp".equals(object.get(".sv").getAsString())) {
                return now;
            }
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                putChild(map, e.getKey(), toTree(e.getValue(), now));
            }
        } else if (element.isJsonArray()) {
            for (int i = 0; i < element.getAsJsonArray().size(); i++) {
                putChild(map, String.valueOf(i), toTree(element.getAsJsonArray().get(i), now));
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** A copy of node with value at keys[i..]; empty maps are dropped, as the server keeps no empty node. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> keys, int i, Object value) {
        if (i == keys.size()) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof TreeMap ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>();
        putChild(copy, keys.get(i), put(copy.get(keys.get(i)), keys, i + 1, value));
        return copy.isEmpty() ? null : copy;
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    static Object get(Object node, String path) {
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    static String join(String path, String child) {
        return path.isEmpty() ? child : path + "/" + child;
    }

    static String lastSegment(String path) {
        List<String> keys = segments(path);
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }
}

// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore), a server that can't be had
// here: an in-memory database for the process. It stores documents (path -> fields) in nested collections,
// applies set / set-with-merge / delete / batches at once, answers queries, and calls each snapshot listener on
// the main thread when its query's result changes.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final String TAG = "Firestore";
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static boolean loggingEnabled;

    /** Every stored document, by its path ("companys/1/attendances/xyz"). */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Query.Registration> registrations = new ArrayList<>();

    public static FirebaseFirestore getInstance() {
        if (!INSTANCE.seeded) INSTANCE.seed();
        return INSTANCE;
    }

    private boolean seeded;

    /** Loads seed.json beside this class: "today HH:mm" strings become Timestamps of today, [lat, lng] GeoPoints. */
    private synchronized void seed() {
        seeded = true;
        try (java.io.InputStream in = FirebaseFirestore.class.getResourceAsStream("seed.json")) {
            com.google.gson.JsonObject root = com.google.gson.JsonParser.parseString(
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            String day = new java.text.SimpleDateFormat("yyyy-MM-dd ", java.util.Locale.US).format(new java.util.Date());
            java.text.SimpleDateFormat at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);
            for (String collection : root.keySet()) {
                if (collection.startsWith("_")) continue;
                int n = 0;
                for (com.google.gson.JsonElement d : root.getAsJsonArray(collection)) {
                    Map<String, Object> fields = new LinkedHashMap<>();
                    for (Map.Entry<String, com.google.gson.JsonElement> f : d.getAsJsonObject().entrySet()) {
                        com.google.gson.JsonElement v = f.getValue();
                        Object value;
                        if (v.isJsonArray()) {
                            value = new GeoPoint(v.getAsJsonArray().get(0).getAsDouble(), v.getAsJsonArray().get(1).getAsDouble());
                        } else if (v.getAsJsonPrimitive().isNumber()) {
                            double x = v.getAsDouble();
                            value = x == Math.rint(x) ? (Object) (long) x : (Object) x;
                        } else if (v.getAsString().startsWith("today ")) {
                            value = new Timestamp(at.parse(day + v.getAsString().substring(6)));
                        } else {
                            value = v.getAsString();
                        }
                        fields.put(f.getKey(), value);
                    }
                    documents.put(collection + "/seed" + (++n), fields);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** One write of a batch: data null means delete. */
    static final class Write {
        final String path;
        final Object data;
        final boolean merge;

        Write(String path, Object data, boolean merge) {
            this.path = path;
            this.data = data;
            this.merge = merge;
        }
    }

    @SuppressWarnings("unchecked")
    void apply(List<Write> writes) {
        Timestamp now = Timestamp.now();
        synchronized (this) {
            for (Write w : writes) {
                if (w.data == null) {
                    documents.remove(w.path);
                    continue;
                }
                Object encoded = Mapper.encode(w.data, now);
                if (!(encoded instanceof Map)) throw new IllegalArgumentException("Invalid document data: " + w.data);
                Map<String, Object> fields = (Map<String, Object>) encoded;
                Map<String, Object> old = documents.get(w.path);
                documents.put(w.path, w.merge && old != null ? merge(old, fields) : fields);
                if (loggingEnabled) Log.d(TAG, "write " + w.path + " " + fields);
            }
        }
        notifyListeners();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> old, Map<String, Object> fields) {
        Map<String, Object> merged = new LinkedHashMap<>(old);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object before = merged.get(e.getKey());
            merged.put(e.getKey(), before instanceof Map && e.getValue() instanceof Map
                    ? merge((Map<String, Object>) before, (Map<String, Object>) e.getValue()) : e.getValue());
        }
        return merged;
    }

    synchronized Map<String, Object> read(String path) {
        return documents.get(path);
    }

    /** The documents directly in a collection, by path. */
    synchronized Map<String, Map<String, Object>> readCollection(String collectionPath) {
        Map<String, Map<String, Object>> result = new TreeMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) break;
            if (e.getKey().indexOf('/', prefix.length()) < 0) result.put(e.getKey(), e.getValue());
        }
        return result;
    }

    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Query.Registration registration = new Query.Registration(query, listener);
        synchronized (registrations) {
            registrations.add(registration);
        }
        registration.deliverIfChanged();
        return () -> {
            synchronized (registrations) {
                registrations.remove(registration);
                registration.removed = true;
            }
        };
    }

    private void notifyListeners() {
        List<Query.Registration> current;
        synchronized (registrations) {
            current = new ArrayList<>(registrations);
        }
        for (Query.Registration r : current) r.deliverIfChanged();
    }

    static void onMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

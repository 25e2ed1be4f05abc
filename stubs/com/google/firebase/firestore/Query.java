// Stand-in for Firestore's query (com.google.firebase.firestore.Query) in the in-memory Firestore: the documents
// of one collection that pass every where-filter (values of the same type compared as Firestore orders them),
// sorted by the orderBy fields (a document lacking one is left out), then by document id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    /** Filters as {field, operator ("==", "<", ">"), stored value}. */
    private final List<Object[]> filters;
    /** Orders as {field, Direction}. */
    private final List<Object[]> orders;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, Collections.emptyList(), Collections.emptyList());
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> filters, List<Object[]> orders) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, ">", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, ">=", value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, "<", value);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> more = new ArrayList<>(orders);
        more.add(new Object[]{field, direction});
        return new Query(firestore, collectionPath, filters, more);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    private Query where(String field, String op, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, op, Mapper.encode(value, null)});
        return new Query(firestore, collectionPath, more, orders);
    }

    QuerySnapshot run() {
        List<Object[]> sortBy = new ArrayList<>(orders);
        if (sortBy.isEmpty()) {
            for (Object[] f : filters) {
                if (!f[1].equals("==")) {
                    sortBy.add(new Object[]{f[0], Direction.ASCENDING});
                    break;
                }
            }
        }
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        documents:
        for (Map.Entry<String, Map<String, Object>> doc : firestore.readCollection(collectionPath).entrySet()) {
            Map<String, Object> data = doc.getValue();
            for (Object[] f : filters) {
                if (!DocumentSnapshot.contains(data, (String) f[0])) continue documents;
                Object value = DocumentSnapshot.lookup(data, (String) f[0]);
                if (rank(value) != rank(f[2])) continue documents;
                int c = compare(value, f[2]);
                if (f[1].equals("==") ? c != 0 : f[1].equals("<") ? c >= 0 : f[1].equals(">=") ? c < 0 : c <= 0) continue documents;
            }
            for (Object[] o : sortBy) {
                if (!DocumentSnapshot.contains(data, (String) o[0])) continue documents;
            }
            matches.add(new QueryDocumentSnapshot(new DocumentReference(firestore, doc.getKey()), data));
        }
        Comparator<QueryDocumentSnapshot> order = (a, b) -> 0;
        Direction last = Direction.ASCENDING;
        for (Object[] o : sortBy) {
            String field = (String) o[0];
            last = (Direction) o[1];
            Comparator<QueryDocumentSnapshot> byField = (a, b) -> compare(a.get(field), b.get(field));
            order = order.thenComparing(last == Direction.DESCENDING ? byField.reversed() : byField);
        }
        Comparator<QueryDocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
        matches.sort(order.thenComparing(last == Direction.DESCENDING ? byId.reversed() : byId));
        return new QuerySnapshot(matches);
    }

    /** Firestore's order of value types: null, booleans, numbers, timestamps, strings, references, points, arrays, maps. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 5;
        if (v instanceof GeoPoint) return 6;
        if (v instanceof List) return 7;
        return 8;
    }

    private static int compare(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0 || a == null) return r;
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Timestamp) return ((Timestamp) a).compareTo((Timestamp) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof GeoPoint) return ((GeoPoint) a).compareTo((GeoPoint) b);
        if (a instanceof DocumentReference) return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
        return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("Query(").append(collectionPath);
        for (Object[] f : filters) s.append(" where ").append(f[0]).append(' ').append(f[1]).append(' ').append(f[2]);
        for (Object[] o : orders) s.append(" order by ").append(o[0]).append(' ').append(o[1]);
        return s.append(')').toString();
    }

    /** A snapshot listener of the in-memory Firestore: told the query's result whenever it changes. */
    static final class Registration {
        private final Query query;
        private final EventListener<QuerySnapshot> listener;
        private List<Object> lastDelivered;
        volatile boolean removed;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliverIfChanged() {
            QuerySnapshot snapshot = query.run();
            List<Object> content = new ArrayList<>();
            for (DocumentSnapshot d : snapshot.getDocuments()) {
                content.add(d.getReference().getPath());
                content.add(d.getData());
            }
            synchronized (this) {
                if (content.equals(lastDelivered)) return;
                lastDelivered = content;
            }
            FirebaseFirestore.onMainThread(() -> {
                if (!removed) listener.onEvent(snapshot, null);
            });
        }
    }
}

// Stand-in for Firestore's document snapshot (com.google.firebase.firestore.DocumentSnapshot): the fields a
// document of the in-memory Firestore had when it was read (a dotted name reaches into a nested map).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) Mapper.encode(data, null);
    }

    public Object get(String field) {
        return data == null ? null : Mapper.encode(lookup(data, field), null);
    }

    public String getString(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Mapper.decodePojo(getData(), valueType);
    }

    @SuppressWarnings("unchecked")
    static Object lookup(Map<String, Object> data, String field) {
        Object value = data;
        for (String part : field.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<String, Object>) value).get(part);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static boolean contains(Map<String, Object> data, String field) {
        int dot = field.lastIndexOf('.');
        Object parent = dot < 0 ? data : lookup(data, field.substring(0, dot));
        return parent instanceof Map && ((Map<String, Object>) parent).containsKey(field.substring(dot + 1));
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + reference.getPath() + ", data=" + data + "}";
    }
}

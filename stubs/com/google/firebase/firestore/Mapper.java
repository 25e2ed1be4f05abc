// Part of the in-memory stand-in for Firestore (com.google.firebase.firestore): turns what the app writes
// (maps, POJOs, Dates, ints, FieldValue sentinels) into stored values (maps, Longs, Doubles, Timestamps...),
// and stored maps back into the app's model classes (toObject), by their public getters/setters and fields,
// honouring @Exclude, @ServerTimestamp and @IgnoreExtraProperties.
package com.google.firebase.firestore;

import android.util.Log;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Mapper {

    private static final String TAG = "Firestore";

    private Mapper() {
    }

    /** A value as stored; serverTimestamp sentinels (and null @ServerTimestamp properties) become {@code now}. */
    static Object encode(Object value, Timestamp now) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof Timestamp || value instanceof GeoPoint
                || value instanceof DocumentReference) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Date) return new Timestamp((Date) value);
        if (value == FieldValue.SERVER_TIMESTAMP) return now;
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), encode(e.getValue(), now));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) list.add(encode(item, now));
            return list;
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Object[]) value) list.add(encode(item, now));
            return list;
        }
        return encodePojo(value, now);
    }

    private static Map<String, Object> encodePojo(Object pojo, Timestamp now) {
        Map<String, Object> map = new LinkedHashMap<>();
        Class<?> type = pojo.getClass();
        try {
            for (Method m : type.getMethods()) {
                String name = getterProperty(m);
                if (name == null || m.isAnnotationPresent(Exclude.class) || fieldHas(type, name, Exclude.class)) continue;
                Object value = m.invoke(pojo);
                boolean serverTime = m.isAnnotationPresent(ServerTimestamp.class) || fieldHas(type, name, ServerTimestamp.class);
                map.put(name, value == null && serverTime ? now : encode(value, now));
            }
            for (Field f : type.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
                        || f.isAnnotationPresent(Exclude.class) || map.containsKey(f.getName())) continue;
                Object value = f.get(pojo);
                map.put(f.getName(), value == null && f.isAnnotationPresent(ServerTimestamp.class) ? now : encode(value, now));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of class " + type.getName(), e);
        }
        return map;
    }

    /** The property a public getter stands for (getEmpPin → empPin, getApp_date_time → app_date_time), else null. */
    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getReturnType() == void.class
                || m.getDeclaringClass() == Object.class) {
            return null;
        }
        String n = m.getName();
        if (n.startsWith("get") && n.length() > 3) return property(n.substring(3));
        if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            return property(n.substring(2));
        }
        return null;
    }

    private static String property(String suffix) {
        char[] chars = suffix.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    private static boolean fieldHas(Class<?> type, String name, Class<? extends java.lang.annotation.Annotation> a) {
        Field f = findField(type, name);
        return f != null && f.isAnnotationPresent(a);
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) return f;
            }
        }
        return null;
    }

    /** A stored map as an instance of the app's model class (toObject). */
    static <T> T decodePojo(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T pojo = constructor.newInstance();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Method setter = null;
                for (Method m : type.getMethods()) {
                    if (m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers()) && m.getName().startsWith("set")
                            && m.getName().length() > 3 && property(m.getName().substring(3)).equals(e.getKey())
                            && !m.isAnnotationPresent(Exclude.class)) {
                        setter = m;
                        break;
                    }
                }
                Field field = findField(type, e.getKey());
                if (field != null && field.isAnnotationPresent(Exclude.class)) continue;
                if (setter != null) {
                    setter.invoke(pojo, decode(e.getValue(), setter.getParameterTypes()[0], e.getKey()));
                } else if (field != null) {
                    field.setAccessible(true);
                    field.set(pojo, decode(e.getValue(), field.getType(), e.getKey()));
                } else if (!type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w(TAG, "No setter/field for " + e.getKey() + " found on class " + type.getName());
                }
            }
            return pojo;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object decode(Object value, Class<?> type, String name) {
        if (value == null) {
            if (type.isPrimitive()) throw new RuntimeException("Field " + name + " is null, cannot set " + type);
            return null;
        }
        if (type == Object.class || type.isInstance(value)) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == short.class || type == Short.class) return n.shortValue();
        }
        if (value instanceof Boolean && type == boolean.class) return value;
        if (value instanceof Timestamp && type == Date.class) return ((Timestamp) value).toDate();
        if (value instanceof String && type.isEnum()) return Enum.valueOf((Class<Enum>) type, (String) value);
        if (value instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            return decodePojo((Map<String, Object>) value, type);
        }
        throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to "
                + type.getName() + " (found in field '" + name + "')");
    }
}

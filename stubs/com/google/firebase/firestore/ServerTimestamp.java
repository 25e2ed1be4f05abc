// Stand-in for Firestore's annotation (com.google.firebase.firestore.ServerTimestamp): marks a Date/Timestamp property that, when null, is written as the server's time.
// Kept at run time so that the in-memory Firestore's POJO mapper can read it.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ServerTimestamp {
}

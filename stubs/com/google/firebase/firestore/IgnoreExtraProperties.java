// Stand-in for Firestore's annotation (com.google.firebase.firestore.IgnoreExtraProperties): document fields with
// no matching property are ignored without a warning when a document is mapped to the class.
// Kept at run time so that the in-memory Firestore's POJO mapper can read it.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface IgnoreExtraProperties {
}

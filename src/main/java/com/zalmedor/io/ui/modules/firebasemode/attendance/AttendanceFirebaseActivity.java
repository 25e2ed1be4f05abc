/*
 * Declares an empty class that has no fields, methods or behavior.
 */
package com.zalmedor.io.ui.modules.firebasemode.attendance;

public class AttendanceFirebaseActivity {}

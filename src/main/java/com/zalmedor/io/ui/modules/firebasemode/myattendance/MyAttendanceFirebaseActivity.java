/*
 * Declares an empty class with no members, state or logic.
 */
package com.zalmedor.io.ui.modules.firebasemode.myattendance;

public class MyAttendanceFirebaseActivity {}

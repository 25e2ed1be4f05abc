package com.zalmedor.io.dev;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/** The start (README): runs {@link AppSession} under Robolectric, outside the test suite. */
public class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(AppSession.class, "run"));
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

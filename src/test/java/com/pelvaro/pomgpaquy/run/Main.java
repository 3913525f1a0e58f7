/*
 * Runs AppLauncher through JUnitCore, prints each failure's header and stack trace plus a summary
 * line, and exits 0 on success or 1 otherwise so callers can check the status.
 */
package com.pelvaro.pomgpaquy.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the app under Robolectric outside surefire; JUnitCore is the runner. */
public final class Main {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> {
            System.err.println(f.getTestHeader());
            f.getException().printStackTrace();
        });
        System.out.println("launcher ok=" + r.wasSuccessful() + " ran=" + r.getRunCount());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}

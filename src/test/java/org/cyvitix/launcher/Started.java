package org.cyvitix.launcher;

/** The stand-in host is started once per test run; every test works in the world it made. */
public final class Started {
    private static Launcher.Start start;

    private Started() {}

    public static synchronized Launcher.Start get() {
        if (start == null) {
            try {
                start = Launcher.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return start;
    }
}

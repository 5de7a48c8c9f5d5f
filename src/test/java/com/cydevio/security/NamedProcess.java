package com.cydevio.security;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Gives the test process the app's process name the way a device does: Process.myPid() answers the
 * pid of a helper process started under that name ({@code exec -a}), whose /proc/<pid>/cmdline is
 * exactly "com.cydevio.security.moblie", so AppInitializer runs its main-process set-up.
 */
@Implements(Process.class)
public class NamedProcess extends ShadowProcess {
    private static final String NAME = "com.cydevio.security.moblie";
    /**
     * One helper process for the JVM. Synchronized so concurrent first calls start only one.
     */
    private static java.lang.Process named;

    @Implementation
    protected static synchronized int myPid() {
        try {
            if (named == null) {
                // exec -a sets argv[0] to NAME. cat blocks on its open stdin, which keeps the
                // process and its pid alive.
                named = new ProcessBuilder("/bin/bash", "-c", "exec -a " + NAME + " cat").start();
                java.lang.Process started = named;
                // Destroyed at JVM exit so the helper does not outlive the tests.
                Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
                // exec replaces the shell: wait until the kernel shows the new name
                for (int i = 0; i < 400 && !new String(Files.readAllBytes(
                        Paths.get("/proc/" + started.pid() + "/cmdline"))).startsWith(NAME); i++) {
                    // At most 400 × 5 ms, about 2 s; after that the pid is returned either way.
                    Thread.sleep(5);
                }
            }
            return (int) named.pid();
        } catch (IOException | InterruptedException e) {
            // Checked failures become unchecked, since myPid declares none.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Makes test classes that run in separate JVMs take turns. The rule that lock returns opens a
 * shared file in the temp directory before the guarded tests run. It then blocks on an exclusive
 * lock of that file, and closes the channel afterwards so the next waiting JVM can go on.
 */
package prirelor.gmmp.stream;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.junit.rules.ExternalResource;

/**
 * The stream server listens on this machine's port 9999: test classes that start it, each in its
 * own JVM, take turns through a lock file.
 */
public final class StreamPort {
    private StreamPort() {
    }

    public static ExternalResource lock() {
        return new ExternalResource() {
            private FileChannel channel;

            @Override
            protected void before() throws IOException {
                channel = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "gmmp-port-9999.lock"),
                        StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                // FileChannel.lock blocks until no other process holds a lock on this file, so
                // only one JVM at a time gets past before.
                channel.lock();
            }

            @Override
            protected void after() {
                try {
                    // Closing the channel releases the lock that before took, which lets the next
                    // JVM blocked in lock continue.
                    channel.close();
                } catch (IOException ignored) {
                    // the lock goes with the JVM
                }
            }
        };
    }
}

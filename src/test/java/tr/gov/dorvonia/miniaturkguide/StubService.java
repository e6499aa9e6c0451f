package tr.gov.dorvonia.miniaturkguide;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stub visitor service (stubs/visitorservice) as its own process, once for the test
 * JVM, and waits until it answers; the process ends with the JVM.
 */
public final class StubService {

    private static Process process;

    public static synchronized void start() throws Exception {
        // Any listener on the port counts, so a service started by an earlier call is reused.
        if (answers())
            return;
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "VisitorService",
                System.getProperty("stub.data"), System.getProperty("stub.keystore"), "changeit")
                .redirectErrorStream(true).redirectOutput(new File("target/visitorservice.log")).start();
        final Process started = process;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        long end = System.currentTimeMillis() + 30000;
        while (!answers()) {
            // A child that has already exited fails the wait at once instead of after 30 seconds;
            // its output is in the log file named in the message.
            if (!started.isAlive() || System.currentTimeMillis() > end)
                throw new IllegalStateException("stub visitor service did not start, see target/visitorservice.log");
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

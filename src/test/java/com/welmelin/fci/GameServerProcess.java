package com.welmelin.fci;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Starts the game-server stand-in (stubs/gameserver) as its own process on 127.0.0.1:18443, the address the
 * manifest's RiverSDK.SLD points the SDK at, unless one already answers there. It ends with this JVM; with
 * {@code show} its lines go to this JVM's output, else to target/server/server.log.
 */
public final class GameServerProcess {
    public static final int PORT = 18443;

    private GameServerProcess() {
    }

    public static synchronized void start(boolean show) {
        if (answers()) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        try {
            Process process = new ProcessBuilder(java, "-Dgameserver.version=" + System.getProperty("gameserver.version", ""),
                    "-Dgameserver.thirdPayment=" + System.getProperty("gameserver.thirdPayment", "closed"),
                    "-cp", System.getProperty("java.class.path"),
                    "gameserver.GameServer", String.valueOf(PORT), "target/server/server.jks", "changeit")
                    .redirectErrorStream(true)
                    .redirectOutput(show ? ProcessBuilder.Redirect.INHERIT : ProcessBuilder.Redirect.appendTo(new File("target/server/server.log")))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 100 && !answers(); i++) {
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("game-server stand-in did not start", e);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Keeps one GameServer per class loader on a fresh temporary folder and writes the files it
 * serves. start() points the http proxy properties at that server again on every call, and
 * settle() pumps the main looper for code that is waiting on the server.
 */
package com.draderel.godalert;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import gameserver.GameServer;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The stand-in game server on a temporary folder; the app's HTTP reaches it as its proxy. */
final class GameWorld {
  static File dir;
  private static HttpServer server;

  static synchronized File start() throws IOException {
    if (server == null) {
      dir = Files.createTempDirectory("game").toFile();
      // write() creates no folders, so gods/ must exist before hero() writes a god's file there.
      new File(dir, "gods").mkdirs();
      server = GameServer.start(dir, 0);
    }
    // each Robolectric sandbox holds its own server: point the proxy at this one
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    return dir;
  }

  static void write(String name, String text) throws IOException {
    Files.writeString(new File(start(), name).toPath(), text);
  }

  /** Writes the example hero under the god's name, with the given "key": value pairs replaced. */
  static void hero(String god, String... fields) throws IOException {
    String json = Files.readString(new File("stubs/example/gods/Quillwort.json").toPath());
    for (int i = 0; i < fields.length; i += 2) {
      // Replaces only the first "key": line and keeps its trailing comma through $1: with
      // "health", "20", the line "health": 84, becomes "health": 20,. Each call starts again from
      // the example file, so fields set by earlier calls are lost.
      json = json.replaceFirst("\"" + fields[i] + "\": [^\\n]*?(,?)\\n", "\"" + fields[i] + "\": " + fields[i + 1] + "$1\n");
    }
    write("gods/" + god + ".json", json);
  }

  /** Runs the main looper until the condition holds, at most ten seconds. */
  static void settle(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    // One more idle after the loop delivers anything posted while the condition was turning true.
    shadowOf(Looper.getMainLooper()).idle();
  }
}

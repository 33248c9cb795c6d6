/*
 * Runs the whole app once under Robolectric against a local GameServer and reports what the main
 * screen shows. The server's port becomes the HTTP proxy, so the app's requests reach it. The
 * activity then refreshes by itself, and the main looper is polled until that refresh ends.
 * Afterwards every visible text view is printed and the layout is rendered to a PNG.
 */
package com.draderel.godalert;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import gameserver.GameServer;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, Robolectric: the stand-in game server serves -Ddata (default
 * stubs/example), the god -Dgod is set, GodAlertActivity starts through the manifest and runs its
 * own refresh; the screen's text is printed and its picture written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
  @Test
  public void run() throws Exception {
    // Port 0 lets the server pick any free port, which is then read back from its bound address.
    int port = GameServer.start(new File(System.getProperty("data", "stubs/example")), 0).getAddress().getPort();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));
    PhraseCache.setGodName(org.robolectric.RuntimeEnvironment.getApplication(), System.getProperty("god", "Quillwort"));
    GodAlertActivity activity = Robolectric.buildActivity(GodAlertActivity.class).setup().get();
    // Polls at most 200 times 50 ms, about 10 s, until the spinner is hidden and the hero has a
    // refresh time; on timeout it goes on and captures whatever is on screen.
    for (int i = 0; i < 200 && !(activity.updateSpinner.getVisibility() != View.VISIBLE && activity.currentHero.getLastRefresh() > 0); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    View screen = activity.findViewById(R.id.MainLayout);
    print(screen);
    // The bitmap is sized from the laid-out view, so this relies on setup() having measured the
    // layout.
    Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(picture));
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Picture: target/screen.png");
  }

  private static void print(View view) {
    // A hidden view is skipped together with all its children.
    if (!view.isShown()) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      // Text views without an id are printed under the name text1.
      System.out.println(view.getResources().getResourceEntryName(view.getId() == View.NO_ID ? android.R.id.text1 : view.getId())
          + ": " + ((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
  }
}

// Stand-in for the Android TV device that hosts the app, for the README's start command. It runs
// under Robolectric: starts the stand-in servers, takes the device's saved settings from system
// properties (host.schedule, host.engine, host.baseUrl; host.seconds to run), starts the app's
// process the way Android does, launches the launcher activity, follows the activities it starts
// while the main looper runs, then prints the texts on the screen it reached and writes
// target/screenshot.png.
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import uk.co.calvenix.tv.KioskActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class AppHost {

    @Test
    public void start() throws Exception {
        SignageServer server = SignageServer.start(Path.of(System.getProperty("stubs.data", "stubs/data")));
        PublicServices.start();
        String schedule = System.getProperty("host.schedule");
        if (schedule != null) {
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("calvenix_tv_prefs", 0);
            prefs.edit().putString("schedule_id", schedule)
                    .putString("engine_mode", System.getProperty("host.engine", "NATIVE_EXO"))
                    .putString("base_url", System.getProperty("host.baseUrl", server.baseUrl())).commit();
        }
        // The device is on a wired network.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), capabilities);
        // Process start: the manifest's start-up provider initialises WorkManager.
        Robolectric.buildContentProvider(InitializationProvider.class).create("uk.co.calvenix.tv.androidx-startup");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), KioskActivity.class.getName());
        Activity current = Robolectric.buildActivity(KioskActivity.class, launch).setup().get();
        long seconds = Long.getLong("host.seconds", 12);
        for (long tick = 0; tick < seconds * 4; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("[host] starting " + type.getSimpleName());
                current = Robolectric.buildActivity(type, next).setup().get();
            }
        }

        View screen = current.getWindow().getDecorView();
        System.out.println("[host] on screen: " + current.getClass().getSimpleName());
        printTexts(screen);
        Bitmap shot = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] screenshot: target/screenshot.png (" + shot.getWidth() + "x" + shot.getHeight() + ")");
        server.stop();
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[host]   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package uk.co.calvenix.tv;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;

import stubs.PublicServices;
import stubs.SignageServer;
import uk.co.calvenix.tv.asset.AssetManager;
import uk.co.calvenix.tv.database.CacheDatabase;

/**
 * Shared set-up for the Robolectric tests: the stand-in servers (started once per sandbox, on a
 * copy of stubs/data that tests may change), WorkManager in test mode, and a clean slate for the
 * app's process-wide singletons.
 */
public final class AppTestSupport {
    public static SignageServer server;
    public static Path dataDir;

    private AppTestSupport() {
    }

    /** Starts the stand-ins once, initialises WorkManager and drops singletons of earlier tests. */
    public static Application setUp() {
        try {
            if (server == null) {
                dataDir = Files.createTempDirectory("stub-data");
                copy(Path.of(System.getProperty("stubs.data", "stubs/data")), dataDir);
                server = SignageServer.start(dataDir);
                PublicServices.start();
            }
            resetSingleton(AssetManager.class, "instance");
            CacheDatabase.instance = null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder()
                .setMinimumLoggingLevel(Log.DEBUG).setExecutor(new SynchronousExecutor()).build());
        return app;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("calvenix_tv_prefs", 0);
    }

    /** Provisions the device for a schedule on the signage stand-in with the given engine. */
    public static void provision(String scheduleId, String engine) {
        prefs().edit().putString("schedule_id", scheduleId).putString("base_url", server.baseUrl())
                .putString("engine_mode", engine).commit();
    }

    static void resetSingleton(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            files.forEach(source -> {
                try {
                    Path target = to.resolve(from.relativize(source).toString());
                    if (Files.isDirectory(source)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }
}

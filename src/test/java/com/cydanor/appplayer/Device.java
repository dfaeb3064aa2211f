package com.cydanor.appplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.service.MusicService;
import com.cydanor.appplayer.support.AppUtils;
import com.cydanor.appplayer.support.SiteConstants;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Does a device's part for the app under Robolectric: the network (the stand-in server as the
 * HTTP proxy), media info for what MediaPlayer opens, the storage grant, the Music folder, and the
 * binding of MusicService.
 */
final class Device {

    /**
     * This is the same folder ActiveDownloadsActivity writes to and My Music lists.
     */
    static final File MUSIC = new File("/sdcard/Music/");
    /** Each song the stand-in serves plays this long. */
    static final int SONG_MS = 1000;

    private Device() {
    }

    /** Call first in each test; config is the AppConfig JSON the config server answers, or null. */
    static Application start(String config) {
        // App traffic goes through this server, so no real network is used.
        StubServer.start();
        StubServer.setConfig(config);
        // MediaPlayer's shadow state is static, so it is reset to keep tests apart.
        ShadowMediaPlayer.resetStaticState();
        // Every source reports SONG_MS of length and a 10 ms preparation.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 10));
        Application app = RuntimeEnvironment.getApplication();
        // The grant lets the screens' storage checks pass; tests that need refusal deny it again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MUSIC.mkdirs();
        return app;
    }

    /** The default config of the stand-in, changed by replacing text in it. */
    static String config(String... replacements) {
        try {
            String json = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"), "config.json")));
            // Arguments come in pairs of old and new text, as in config("\"PLAYER\"",
            // "\"DOWNLOADER\""). An odd count throws and is wrapped below.
            for (int i = 0; i < replacements.length; i += 2) {
                // Every occurrence is replaced as plain text, so the old text has to be unique
                // enough.
                json = json.replace(replacements[i], replacements[i + 1]);
            }
            return json;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves the config as the splash does, for screens started without it. */
    static void saveConfig(String config) {
        AppUtils.setPreference(RuntimeEnvironment.getApplication(), "app_preferences", config);
    }

    /** Binds MusicService as a device would: made after the config is saved. */
    static MusicService bindMusicService() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        // bindService calls for MusicService then get this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper (its clock moving on) and waits for background work, until true. */
    static void waitUntil(BooleanSupplier condition) {
        // Gives up after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs what background work posted to the main thread, such as progress and
            // onPostExecute. The sleep leaves the background threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits for the activity to start another screen, and returns that intent. */
    static Intent nextStarted(Activity activity) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is kept the moment it
        // appears.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the screen the intent names, as the system would. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The songs an intent hands to a player: a JSON list under songsJsonKey. */
    static Song[] songsOf(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra(SiteConstants.songsJsonKey), Song[].class);
    }

    /** A player that is gone has let go of its notification receiver, its binding and its progress loop. */
    static void assertReleased(Activity player, String action, String progressLoop) {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(action)).isEmpty());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // The player must have fields named "handler" and progressLoop, read by reflection.
        Handler handler = ReflectionHelpers.getField(player, "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(player, progressLoop)));
    }

    static DataSource source(String path) {
        return DataSource.toDataSource(path);
    }
}

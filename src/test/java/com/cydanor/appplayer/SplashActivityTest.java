/*
 * Follows SplashActivity from launch to the next screen. It fetches the config, stores it under
 * the "app_preferences" preference and checks the SoundCloud client ids. It then shows an
 * interstitial and an optional cross promotion, and opens MainActivity, or PlayFileActivity when
 * another app opened an audio file with it. Tests vary the config through Device.start and the
 * network through the shadow ConnectivityManager, then read started intents, toasts and the saved
 * config. waitForInterstitialClosed polls the SPLASH_ACTIVITY log for "INTERSTITIAL CLOSED", so
 * tests can check that nothing more starts once the interstitial has closed.
 */
package com.cydanor.appplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.cydanor.appplayer.model.AppConfig;
import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.support.AppUtils;
import com.google.gson.Gson;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startFetchesConfigShowsInterstitialThenOpensHome() {
        Device.start(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = Device.nextStarted(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored config holds the accepted client id, which shows it was fetched and saved.
        assertTrue(AppUtils.getPreference(splash, "app_preferences").contains("stubacceptedclientid"));
    }

    @Test
    public void configThatCannotBeReadLeavesTheSplashLoading() {
        Device.start("not a config");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // An unreadable config is saved as the text "null", the loading layout stays up and no
        // screen is started.
        Device.waitUntil(() -> "null".equals(AppUtils.getPreference(splash, "app_preferences")));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.relativeLayoutLoading).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void configWithNoInterstitialsStillOpensHome() {
        Device.start(Device.config("[[1, 2], [3, 4]]", "[]"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // An empty interstitial list does not block the way to the home screen.
        assertEquals(MainActivity.class.getName(), Device.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsRetryWhichRechecksThenLoads() {
        Application app = Device.start(null);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored before the last retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View retry = splash.findViewById(R.id.buttonRetryConnection);
        assertEquals(splash.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, retry.getVisibility());

        retry.performClick();
        // A retry while still offline toasts again, so the count reaches 2, and the button stays.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, retry.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        retry.performClick();
        // Once the network is back, the retry hides the button (INVISIBLE, not GONE) and loading
        // goes on to home.
        assertEquals(View.INVISIBLE, retry.getVisibility());
        assertEquals(MainActivity.class.getName(), Device.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void everyClientIdRefusedToastsLimitAndKeepsTheFirst() {
        // Here every client id is refused.
        Device.start(Device.config("stubacceptedclientid", "stubotherclientid"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String limit = splash.getString(R.string.limitSoundCloud);

        Device.waitUntil(() -> limit.equals(ShadowToast.getTextOfLatestToast()));

        // After the limit toast, the saved config keeps only the first id of its list, and home
        // still opens.
        assertArrayEquals(new String[]{"stubrefusedclientid"}, savedConfig(splash).getScIDs());
        assertEquals(MainActivity.class.getName(), Device.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void crossPromotionOpensStoreAndHomeWaitsForClose() {
        // A non-empty crossPromotionPackage makes the splash show the promotion frame.
        Device.start(Device.config("\"crossPromotionPackage\": \"\"", "\"crossPromotionPackage\": \"com.example.promo\""));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View frame = splash.findViewById(R.id.frameCrossPromotion);
        Device.waitUntil(() -> frame.getVisibility() == View.VISIBLE);

        splash.findViewById(R.id.buttonCross).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.promo", store.getDataString());

        // the interstitial closes, and the splash stays until the promotion is closed
        waitForInterstitialClosed();
        // The interstitial closing alone does not open home while the promotion is up; closing the
        // promotion hides it and then opens home.
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.closeCrossPromotion).performClick();
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(MainActivity.class.getName(), Device.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void clientIdTestEndingAfterTheInterstitialClosedStillOpensHome() {
        // The refused id goes first, so the 1.5 s wait for the interstitial starts before the id
        // that answers after 2 s is asked.
        Device.start(Device.config("stubacceptedclientid", "stubslowclientid"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        waitForInterstitialClosed();
        // Nothing has started when the interstitial closes; home only opens after the slow id has
        // answered.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), Device.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void viewIntentUnderQqMusicOpensTheFileAndNoHome() {
        Device.start(Device.config("\"musicService\": \"S\"", "\"musicService\": \"Q\""));
        SplashActivity splash = openAudioFile();

        // Under QQ Music the file still opens in the file player, and home does not follow when
        // the interstitial closes.
        assertEquals(PlayFileActivity.class.getName(), Device.nextStarted(splash).getComponent().getClassName());
        waitForInterstitialClosed();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void viewIntentWithAudioFileOpensItInFilePlayer() {
        Device.start(null);
        File file = new File(Device.MUSIC, "Storm.mp3");
        SplashActivity splash = openAudioFile();

        Intent next = Device.nextStarted(splash);

        assertEquals(PlayFileActivity.class.getName(), next.getComponent().getClassName());
        Song[] songs = Device.songsOf(next);
        assertEquals(1, songs.length);
        assertEquals("file://" + file.getPath(), songs[0].getSongUrl());
        // the client-id test kept only the id that answered
        assertArrayEquals(new String[]{"stubacceptedclientid"}, savedConfig(splash).getScIDs());
        // home must not open over the player when the splash interstitial closes
        waitForInterstitialClosed();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Starts the splash as another app opens an audio file with it. */
    private static SplashActivity openAudioFile() {
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(Device.MUSIC, "Storm.mp3")), "audio/mpeg");
        return Robolectric.buildActivity(SplashActivity.class, view).setup().get();
    }

    private static void waitForInterstitialClosed() {
        Device.waitUntil(() -> ShadowLog.getLogsForTag("SPLASH_ACTIVITY").stream()
                .anyMatch(log -> log.msg.contains("INTERSTITIAL CLOSED")));
    }

    private static AppConfig savedConfig(SplashActivity splash) {
        // The config is stored as JSON text, so Gson turns it back into an AppConfig.
        return new Gson().fromJson(AppUtils.getPreference(splash, "app_preferences"), AppConfig.class);
    }
}

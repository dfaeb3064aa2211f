/*
 * Tests PlayCloudActivity, the streaming player, against one bound MusicService that every player
 * opened in a test shares. startDevice starts the device with a config, pauses frames, saves the
 * config and binds the service. openPlayer then passes songs as Gson JSON in the intent and waits
 * until a position is shown and the service is playing. play does both and then waits for song 1
 * of 3. Assertions read the media player's data source, view texts, drawable resource ids, the
 * posted notification and started intents. drain runs around every test so that background work
 * cannot carry over into the next one.
 */
package com.cydanor.appplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.service.MusicService;
import com.cydanor.appplayer.support.FavoritesStore;
import com.cydanor.appplayer.support.SiteConstants;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class PlayCloudActivityTest {

    /**
     * Id under which the player's notification is looked up in the notification manager.
     */
    private static final int NOTIFICATION = 182237499;
    /**
     * Set by startDevice; the waits in openPlayer and waitForSong read it, so startDevice has to
     * run before them.
     */
    private MusicService service;

    /** Ends background work left by a test, so that it does not post into another. */
    @Before
    @After
    public void drain() throws Exception {
        // A marker queued on the serial executor runs only after all AsyncTask work queued before
        // it, so get() blocks until that work is done. Idling the main looper then delivers any
        // results that work posted. Three rounds also catch results that queue more background
        // work.
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The config as the splash saves it: the client id that answered. */
    private static String saved(String... replacements) {
        // This is a plain text replace, so the entry must appear in Device.config's output exactly
        // with its quotes, comma and trailing space, or nothing is removed.
        return Device.config(replacements).replace("\"stubrefusedclientid\", ", "");
    }

    private static String link(String id) {
        // link("1001") gives the cdn mp3 URL for song 1001 with the accepted client id; tests pass
        // it through Device.source before comparing it with the media player's data source.
        return "http://cf-media.sndcdn.com/" + id + ".128.mp3?client_id=stubacceptedclientid&format=mp3_128";
    }

    /** Opens the player with songs 1001-1003 as the search builds them; song 1 plays. */
    private PlayCloudActivity play(String config) {
        startDevice(config);
        PlayCloudActivity activity = openPlayer().get();
        waitForSong(activity, "1/3");
        return activity;
    }

    private void startDevice(String config) {
        Device.start(config);
        // Frames wait for the looper clock instead of moving it on, so the cover's fade-in does
        // not use up the song.
        ShadowChoreographer.setPaused(true);
        Device.saveConfig(config);
        service = Device.bindMusicService();
    }

    /** Opens one more player with songs 1001-1003, as a tap in the search does, till a song plays. */
    private ActivityController<PlayCloudActivity> openPlayer() {
        return openPlayer(songs());
    }

    private ActivityController<PlayCloudActivity> openPlayer(List<Song> songs) {
        ActivityController<PlayCloudActivity> player = Robolectric.buildActivity(PlayCloudActivity.class,
                new Intent().putExtra(SiteConstants.songsJsonKey, new Gson().toJson(songs))).setup();
        // Returns only once the position text is set and the service is playing, so callers can
        // read the data source straight away.
        Device.waitUntil(() -> !text(player.get(), R.id.tvCurrentSong).isEmpty() && service.isPlaying());
        return player;
    }

    /** Songs 1001-1003 as the search builds them. */
    private static List<Song> songs() {
        List<Song> songs = new ArrayList<>();
        // Each row is id, title, artist and URL slug. The page URL is the slug plus the
        // lower-cased title, for example vantor/nebula, and the cover URL uses the id.
        for (String[] t : new String[][]{{"1001", "Nebula", "Vantor", "vantor"},
                {"1002", "Sunrise", "Kelpie & Moss", "kelpie-moss"}, {"1003", "Thunder", "Brassica", "brassica"}}) {
            Song song = new Song();
            song.setSongId(t[0]);
            song.setSongTitle(t[1]);
            song.setSongArtist(t[2]);
            song.setSongUrl("http://soundcloud.com/" + t[3] + "/" + t[1].toLowerCase());
            song.setSongCover("http://i1.sndcdn.com/artworks-" + t[0] + "-large.jpg");
            songs.add(song);
        }
        return songs;
    }

    private void waitForSong(PlayCloudActivity activity, String position) {
        // Checks the exact position and playback together, so a song that is shown but not yet
        // playing does not end the wait.
        Device.waitUntil(() -> text(activity, R.id.tvCurrentSong).equals(position) && service.isPlaying());
    }

    private static String text(PlayCloudActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(PlayCloudActivity activity, int id) {
        // Gives the resource id the ImageView's drawable was built from, so icons can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Notification notification(PlayCloudActivity activity) {
        // Null when no notification with that id is posted; the close test depends on this.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(NOTIFICATION);
    }

    /** Runs the looper clock on by half a song, background work going on meanwhile. */
    private static void halfSong() {
        // The end is fixed before the wait starts, so the clock moves on by SONG_MS / 2 from now,
        // not from the start of the song.
        long end = SystemClock.uptimeMillis() + Device.SONG_MS / 2;
        Device.waitUntil(() -> SystemClock.uptimeMillis() >= end);
    }

    @Test
    public void playsStreamLinkWithCoverAndNotification() {
        PlayCloudActivity activity = play(saved());

        // The media player has loaded the first song's stream link.
        assertEquals(Device.source(link("1001")), shadowOf(service.getMediaPlayer()).getDataSource());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonPlay).getVisibility());
        // Once the song plays, the play button is shown and the loading indicator is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.avloadingIndicatorView).getVisibility());
        assertEquals("Nebula", text(activity, R.id.tvSongTitle));
        assertEquals("Vantor", text(activity, R.id.tvSongArtist));
        ImageView cover = activity.findViewById(R.id.ivCover);
        // The notification is awaited first; after that the cover bitmap is checked to be 300
        // pixels wide.
        Device.waitUntil(() -> notification(activity) != null);
        assertEquals(300, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        // The ongoing flag keeps the notification from being swiped away while playback continues.
        assertTrue((notification(activity).flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void buttonsPauseResumeSkipShareAndFavourite() {
        PlayCloudActivity activity = play(saved());

        // The play button toggles: the first click pauses and shows the play icon, the second
        // resumes and shows the pause icon.
        activity.findViewById(R.id.buttonPlay).performClick();
        assertFalse(service.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_48dp, icon(activity, R.id.buttonPlay));
        activity.findViewById(R.id.buttonPlay).performClick();
        assertTrue(service.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.ic_pause_white_48dp, icon(activity, R.id.buttonPlay));

        // Next and previous move the shared service by one song, from 1/3 to 2/3 and back.
        activity.findViewById(R.id.buttonNext).performClick();
        waitForSong(activity, "2/3");
        assertEquals(Device.source(link("1002")), shadowOf(service.getMediaPlayer()).getDataSource());
        assertEquals("Sunrise", text(activity, R.id.tvSongTitle));
        activity.findViewById(R.id.buttonPrevious).performClick();
        waitForSong(activity, "1/3");

        // Share starts a chooser that wraps an intent whose text holds the current song's page
        // URL.
        activity.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://soundcloud.com/vantor/nebula"));

        // The song is read before the clicks, so both favourite checks concern the same song.
        Song song = service.getCurrentTrack();
        activity.findViewById(R.id.buttonFav).performClick();
        assertTrue(FavoritesStore.isFavorite(song, activity));
        assertEquals(R.drawable.ic_fav_enable, icon(activity, R.id.buttonFav));
        activity.findViewById(R.id.buttonFav).performClick();
        assertFalse(FavoritesStore.isFavorite(song, activity));
        assertEquals(R.drawable.ic_fav_disable, icon(activity, R.id.buttonFav));
    }

    @Test
    public void songWhoseStreamLinkCannotBeHadIsSkipped() {
        startDevice(saved());
        List<Song> songs = songs();
        // This song has only an id and a page URL and goes first in the list. The player skips it,
        // so song 1001's link is the one loaded.
        Song gone = new Song();
        gone.setSongId("9999");
        gone.setSongUrl("http://soundcloud.com/nobody/gone");
        songs.add(0, gone);

        openPlayer(songs);
        assertEquals(Device.source(link("1001")), shadowOf(service.getMediaPlayer()).getDataSource());
    }

    @Test
    public void playerGoneLeavesNoReceiverBindingOrProgressLoop() {
        startDevice(saved());
        ActivityController<PlayCloudActivity> player = openPlayer();
        // Runs the activity through its full teardown before checking what it left behind.
        player.pause().stop().destroy();

        Device.assertReleased(player.get(), "com.cydanor.appplayer.play", "progressUpdater");
    }

    @Test
    public void favouriteIconIsOffForTheNextSongThatIsNoFavourite() {
        PlayCloudActivity activity = play(saved());
        // Marks song 1 as a favourite. Song 2 is not one, so its icon has to switch back off
        // instead of staying on.
        activity.findViewById(R.id.buttonFav).performClick();

        activity.findViewById(R.id.buttonNext).performClick();
        waitForSong(activity, "2/3");
        assertEquals(R.drawable.ic_fav_disable, icon(activity, R.id.buttonFav));
    }

    @Test
    public void playerOpenedAfterAnotherMovedOnPlaysItsFirstSong() {
        PlayCloudActivity first = play(saved());
        first.findViewById(R.id.buttonNext).performClick();
        waitForSong(first, "2/3");
        // paused, so that song 2 does not end meanwhile
        first.findViewById(R.id.buttonPlay).performClick();

        // The service was left on song 2, yet the new player starts from index 0 of its own list.
        assertEquals("1/3", text(openPlayer().get(), R.id.tvCurrentSong));
        assertEquals(Device.source(link("1001")), shadowOf(service.getMediaPlayer()).getDataSource());
    }

    @Test
    public void withTwoPlayersEachNotificationButtonActsOnceForThePlayerInFront() {
        startDevice(saved());
        // The first player is paused before the second opens, so only the second one is in front.
        ActivityController<PlayCloudActivity> first = openPlayer().pause();
        ActivityController<PlayCloudActivity> second = openPlayer();

        broadcast(second.get(), "com.cydanor.appplayer.pause");
        assertFalse(service.isPlaying());
        broadcast(second.get(), "com.cydanor.appplayer.next");
        // The index goes from 0 to 1; if both players had handled next, it would be 2.
        assertEquals(1, service.getCurrentIndex());

        // back to the first player: its close button ends it, not the one behind
        second.pause();
        broadcast(first.resume().get(), "com.cydanor.appplayer.close");
        assertTrue(first.get().isFinishing());
        assertFalse(second.get().isFinishing());
    }

    /** Sends what a notification button sends; the clock moves on a frame, past a pending layout. */
    private static void broadcast(PlayCloudActivity activity, String action) {
        activity.sendBroadcast(new Intent(action));
        // idleFor moves the looper clock itself on, which idle() does not do while frames are
        // paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void songEndPlaysNextOnceAndNotificationButtonsNextAndClose() {
        PlayCloudActivity activity = play(saved());

        // Song 1 ends by itself during this wait, which moves playback to 2/3.
        waitForSong(activity, "2/3");
        halfSong();
        // Half a song later the index is still 1, so the end of song 1 moved playback on once.
        assertEquals(1, service.getCurrentIndex());
        assertTrue(service.isPlaying());

        // The next broadcast skips song 2 before it ends.
        activity.sendBroadcast(new Intent("com.cydanor.appplayer.next"));
        waitForSong(activity, "3/3");
        halfSong();
        assertEquals(2, service.getCurrentIndex());

        Device.waitUntil(() -> notification(activity) != null);
        activity.sendBroadcast(new Intent("com.cydanor.appplayer.close"));
        shadowOf(Looper.getMainLooper()).idle();
        // Close removes the notification and finishes the player.
        assertNull(notification(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadAfterInterstitialStartsDownloads() {
        // With these two config replacements the buttonFav view acts as the download button, as
        // the rest of the test shows.
        PlayCloudActivity activity = play(saved("PLAYER", "DOWNLOADER"));
        View download = activity.findViewById(R.id.buttonFav);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        // The download waits for the interstitial to close.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Device.nextStarted then returns the download screen, started once the interstitial has
        // closed.
        Intent started = Device.nextStarted(activity);

        assertEquals(ActiveDownloadsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link("1001"), started.getStringExtra("url"));
        // The title extra is the song title and the artist joined by a space.
        assertEquals("Nebula Vantor", started.getStringExtra("titulo"));
    }

    @Test
    public void downloadWithoutStorageAsksPermissionAndFollowsTheAnswer() {
        PlayCloudActivity activity = play(saved("PLAYER", "DOWNLOADER", "[[1, 2], [3, 4]]", "[]"));
        // Storage writing is denied, so the click has to ask for it instead of starting a
        // download.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity.findViewById(R.id.buttonFav).performClick();
        var request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The permission request shows up as a started intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.errorPermissions), ShadowToast.getTextOfLatestToast());
        // When the request is denied, an error toast appears and nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // When the same request is granted, the download screen starts straight away with song 1's
        // link.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActiveDownloadsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link("1001"), started.getStringExtra("url"));
    }
}

/*
 * Tests PlayFileActivity, the player for local files, against the bound MusicService. setUp starts
 * the device, saves a default config and binds the service. It then opens the player with two
 * songs from the Music folder, sent as Gson JSON, and waits for "one.mp3" at 1/2. Tests act
 * through play-button clicks and file.* broadcasts. broadcast() sends each one from the
 * application and then idles the main looper, so the handlers have run before the assertions.
 * Notifications are read by id from the shadow notification manager.
 */
package com.cydanor.appplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.service.MusicService;
import com.cydanor.appplayer.support.SiteConstants;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayFileActivityTest {

    private Application app;
    private MusicService service;
    /**
     * Controller for the player built in setUp; tests drive its lifecycle through it.
     */
    private ActivityController<PlayFileActivity> player;
    /**
     * The player whose views the waits read; the two-player test points it at the second player.
     */
    private PlayFileActivity screen;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = Device.start(null);
        Device.saveConfig(Device.config());
        service = Device.bindMusicService();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent as FileExplorerActivity builds it from the Music folder.
        List<Song> songs = new ArrayList<>();
        for (String name : new String[]{"one.mp3", "two.m4a"}) {
            Song song = new Song();
            // The title is the file name and the URL is its absolute path; no id is set.
            song.setSongTitle(name);
            song.setSongUrl(Device.MUSIC.getAbsolutePath() + "/" + name);
            songs.add(song);
        }
        Intent intent = new Intent(app, PlayFileActivity.class)
                .putExtra(SiteConstants.songsJsonKey, new Gson().toJson(songs));
        player = Robolectric.buildActivity(PlayFileActivity.class, intent).setup();
        screen = player.get();
        waitForSong("one.mp3", "1/2");
    }

    @Test
    public void playsFirstFileWithNotificationAndPlayPauseToggles() {
        assertTrue(service.isPlaying());
        // The same notification id that PlayCloudActivityTest reads.
        Notification notification = shadowOf(notifications).getNotification(182237499);
        assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);

        screen.findViewById(R.id.buttonPlay).performClick();
        assertFalse(service.isPlaying());
        screen.findViewById(R.id.buttonPlay).performClick();
        assertTrue(service.isPlaying());
    }

    @Test
    public void fileBroadcastsToggleMoveAndClose() {
        // The same play action toggles: the first broadcast pauses and the second resumes.
        broadcast("com.cydanor.appplayer.file.play");
        assertFalse(service.isPlaying());
        broadcast("com.cydanor.appplayer.file.play");
        assertTrue(service.isPlaying());

        broadcast("com.cydanor.appplayer.file.next");
        waitForSong("two.m4a", "2/2");
        broadcast("com.cydanor.appplayer.file.previous");
        waitForSong("one.mp3", "1/2");

        broadcast("com.cydanor.appplayer.file.close");
        // Close clears the notification and finishes the player.
        assertNull(shadowOf(notifications).getNotification(182237499));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withTwoPlayersEachFileBroadcastActsOnceForThePlayerInFront() {
        PlayFileActivity first = screen;
        player.pause();
        // Built from the first player's intent, so both players get the same song list.
        ActivityController<PlayFileActivity> second = Robolectric.buildActivity(PlayFileActivity.class, first.getIntent()).setup();
        screen = second.get();
        // screen now refers to the second player, so this wait checks the second player's views.
        waitForSong("one.mp3", "1/2");

        broadcast("com.cydanor.appplayer.file.pause");
        assertFalse(service.isPlaying());
        broadcast("com.cydanor.appplayer.file.next");
        // The index moves from 0 to 1; two handlers acting would have made it 2.
        assertEquals(1, service.getCurrentIndex());

        // back to the first player: its close button ends it, not the one behind
        second.pause();
        // Now the first player is resumed and the second is paused, so close should reach only the
        // first.
        player.resume();
        broadcast("com.cydanor.appplayer.file.close");
        assertTrue(first.isFinishing());
        assertFalse(second.get().isFinishing());
    }

    @Test
    public void playerGoneLeavesNoReceiverBindingProgressLoopNotificationOrService() {
        player.pause().stop().destroy();

        Device.assertReleased(screen, "com.cydanor.appplayer.file.play", "updateTimeTask");
        assertNull(shadowOf(notifications).getNotification(182237499));
        // Its last client gone, a device calls onUnbind, which releases the player: the service
        // must end, so that the next file played gets a new one.
        service.onUnbind(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void endOfSongPlaysTheNext() {
        // Nothing is clicked: the wait lasts until one.mp3 ends by itself and two.m4a shows at
        // 2/2.
        waitForSong("two.m4a", "2/2");
        assertTrue(service.isPlaying());
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForSong(String title, String position) {
        // The views are looked up once, so a wait already running keeps watching this screen even
        // if the field changes later.
        TextView titleText = screen.findViewById(R.id.tvSongTitle);
        TextView positionText = screen.findViewById(R.id.tvCurrentSong);
        Device.waitUntil(() -> titleText.getText().toString().equals(title)
                && positionText.getText().toString().equals(position));
    }
}

/*
 * Drives SearchResultActivity through its search flow. The search helper saves a config, opens the
 * activity with the words in the "parametros" extra and waits until the progress bar is gone, so
 * each test begins with the results already listed. Rows are read through the list's adapter and
 * their text views. Taps on a row or on a row's add icon show what the activity starts or stores.
 * Cases cover both music services, no matches, a config that cannot be used, interstitial
 * handling, saving into a playlist and the back key.
 */
package com.cydanor.appplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanor.appplayer.database.Playlist;
import com.cydanor.appplayer.database.PlaylistStore;
import com.cydanor.appplayer.model.Song;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    private SearchResultActivity search(String config, String words) {
        Device.start(config);
        Device.saveConfig(config);
        SearchResultActivity activity = Device.open(SearchResultActivity.class, new Intent().putExtra("parametros", words));
        // Without this wait the assertions could run before the search answer has filled the list.
        Device.waitUntil(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return activity;
    }

    private static ListView list(SearchResultActivity activity) {
        return activity.findViewById(R.id.el);
    }

    private static View row(SearchResultActivity activity, int position) {
        // With no view to recycle, the adapter builds a fresh row for the position, so rows can be
        // checked without laying out the list.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Song[] songs(Intent player) {
        return Device.songsOf(player);
    }

    @Test
    public void soundCloudSearchListsMatchingSongs() {
        SearchResultActivity activity = search(Device.config(), "nebula");

        // One track matches "nebula". Its artist line carries the "Uploaded by " prefix and its
        // play count uses a dot as the thousands separator.
        assertEquals(1, list(activity).getCount());
        View row = row(activity, 0);
        assertEquals("Nebula", text(row, R.id.tvTituloFilaResultado));
        assertEquals("Uploaded by Vantor", text(row, R.id.tvArtista));
        assertEquals("5.120", text(row, R.id.tvPlaybacks));
        assertEquals(View.GONE, activity.findViewById(R.id.withoutResults).getVisibility());
    }

    @Test
    public void qqMusicSearchListsSongsOfEachWord() {
        SearchResultActivity activity = search(Device.config("\"S\"", "\"Q\""), "lullaby tidewater");

        // Two words give two rows, with Lullaby first and the second row by Oskaro.
        assertEquals(2, list(activity).getCount());
        assertEquals("Lullaby", text(row(activity, 0), R.id.tvTituloFilaResultado));
        assertEquals("Uploaded by Oskaro", text(row(activity, 1), R.id.tvArtista));
        assertEquals(View.GONE, activity.findViewById(R.id.withoutResults).getVisibility());
    }

    @Test
    public void wordMatchingNothingShowsNoResultsText() {
        SearchResultActivity activity = search(Device.config(), "zzzz");

        // With no hit the adapter is empty and the withoutResults view is shown instead.
        assertEquals(0, list(activity).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.withoutResults).getVisibility());
    }

    @Test
    public void configNotSavedToastsRestartAndShowsNoResults() {
        // The text "null" is saved as the config, which the activity cannot use, so it toasts
        // errorRestart and lists nothing.
        SearchResultActivity activity = search("null", "nebula");

        assertEquals(activity.getString(R.string.errorRestart), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.withoutResults).getVisibility());
    }

    @Test
    public void tapShowsInterstitialThenPlaysThatSong() {
        SearchResultActivity activity = search(Device.config(), "sunrise");

        list(activity).performItemClick(row(activity, 0), 0, 0);
        // The player waits for the interstitial to close.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The player intent is only picked up through Device.nextStarted, after the check just
        // above found none started yet.
        Intent player = Device.nextStarted(activity);

        assertEquals(PlayCloudActivity.class.getName(), player.getComponent().getClassName());
        // Only the tapped song is handed on, and its URL is the track's permalink, not a stream
        // link.
        Song[] songs = songs(player);
        assertEquals(1, songs.length);
        assertEquals("1002", songs[0].getSongId());
        assertEquals("Sunrise", songs[0].getSongTitle());
        assertEquals("http://soundcloud.com/kelpie-moss/sunrise", songs[0].getSongUrl());
    }

    @Test
    public void tapWithNoInterstitialPlaysTappedSongAtOnce() {
        // With no interstitial configured, the tap starts the player at once, so
        // getNextStartedActivity already holds it below.
        SearchResultActivity activity = search(Device.config("\"S\"", "\"Q\"", "[[1, 2], [3, 4]]", "[]"), "lullaby tidewater");

        list(activity).performItemClick(row(activity, 1), 1, 1);

        // Row 1 hands on the second word's song, Tidewater, with its m4a stream URL.
        Song[] songs = songs(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, songs.length);
        assertEquals("Tidewater", songs[0].getSongTitle());
        assertEquals("http://ws.stream.qqmusic.qq.com/1005.m4a", songs[0].getSongUrl());
    }

    @Test
    public void addIconSavesSongIntoCheckedPlaylistOnly() {
        SearchResultActivity activity = search(Device.config(), "thunder");
        // Both playlists exist before the add icon is tapped, so the dialog shows one check box
        // for each, and Gym, created second, is the second box.
        int road = playlist(activity, "Road");
        int gym = playlist(activity, "Gym");

        row(activity, 0).findViewById(R.id.imageViewAddPlaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout boxes = dialog.findViewById(R.id.linearLayoutCheckboxs);
        assertEquals(2, boxes.getChildCount());
        CheckBox gymBox = (CheckBox) boxes.getChildAt(1);
        assertEquals("Gym", gymBox.getText().toString());
        gymBox.setChecked(true);
        // Only Gym is checked, so pressing add must close the dialog and leave Road empty.
        dialog.findViewById(R.id.buttonAddToPlaylist).performClick();

        assertFalse(dialog.isShowing());
        PlaylistStore store = new PlaylistStore(activity);
        assertTrue(store.getSongsByPlaylist(road).isEmpty());
        // Two Song classes meet here: the database row keeps the track as JSON, which Gson decodes
        // back into the model Song that was listed.
        List<com.cydanor.appplayer.database.Song> saved = store.getSongsByPlaylist(gym);
        assertEquals(1, saved.size());
        assertEquals("Thunder", new Gson().fromJson(saved.get(0).getJson(), Song.class).getSongTitle());
    }

    @Test
    public void backKeyOpensHome() {
        SearchResultActivity activity = search(Device.config(), "nebula");

        // onKeyDown reports the back key as handled, opens MainActivity and finishes the search
        // screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the id that save gives back, which the store queries take.
     */
    private static int playlist(SearchResultActivity activity, String name) {
        Playlist playlist = new Playlist();
        playlist.setName(name);
        return playlist.save(activity);
    }
}

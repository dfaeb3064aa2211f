/*
 * Tests PlaylistsActivity, where playlists are created, renamed, deleted, opened and played.
 * create() clicks the add icon. answer() fills in and confirms the latest AlertDialog, then idles
 * the main looper so the list and the store have changed before any check. Songs are saved
 * straight to the database as model Song JSON. Rows are read by building a fresh view from the
 * adapter, and a new PlaylistStore is made for each check of what the screen wrote.
 */
package com.cydanor.appplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanor.appplayer.database.PlaylistStore;
import com.cydanor.appplayer.database.Song;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsActivityTest {

    private Application app;
    private PlaylistsActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        app = Device.start(null);
        Device.saveConfig(Device.config());
        // Opened with no intent; the list view is kept for every row lookup.
        screen = Device.open(PlaylistsActivity.class, null);
        list = screen.findViewById(R.id.listViewPlayList);
    }

    @Test
    public void createdPlaylistOpensAndPlaysAllItsSongs() {
        create("Road");
        assertEquals("Road", rowName(0));
        // The store gives the id assigned when the playlist was created; the songs and the later
        // extras must match it.
        int id = new PlaylistStore(app).getPlaylistByName("Road").getId();
        addSong(id, "Nebula");
        addSong(id, "Sunrise");

        list.performItemClick(row(0), 0, 0);
        Intent open = Device.nextStarted(screen);
        assertEquals(PlaylistSongsActivity.class.getName(), open.getComponent().getClassName());
        // Tapping a row opens its songs screen with the id in "playlistId"; -1 is just the default
        // if the extra is missing.
        assertEquals(id, open.getIntExtra("playlistId", -1));

        // The play icon plays the whole playlist in stored order: two songs, with Sunrise second.
        row(0).findViewById(R.id.ivIconPlay).performClick();
        Intent play = Device.nextStarted(screen);
        assertEquals(PlayCloudActivity.class.getName(), play.getComponent().getClassName());
        com.cydanor.appplayer.model.Song[] songs = Device.songsOf(play);
        assertEquals(2, songs.length);
        assertEquals("Sunrise", songs[1].getSongTitle());
    }

    @Test
    public void createdPlaylistIsRenamedAndDeletedWithItsSongs() {
        create("Road");
        int id = new PlaylistStore(app).getPlaylistByName("Road").getId();
        addSong(id, "Nebula");

        row(0).findViewById(R.id.ivIconEdit).performClick();
        answer("Trip");
        assertEquals("Trip", rowName(0));
        assertTrue(new PlaylistStore(app).hasPlaylist("Trip"));

        row(0).findViewById(R.id.ivIconDelete).performClick();
        // The delete dialog has no text field, so null just confirms it.
        answer(null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new PlaylistStore(app).getPlaylists().size());
        // Deleting a playlist also removes its songs from the store.
        assertEquals(0, new PlaylistStore(app).getSongsByPlaylist(id).size());
    }

    @Test
    public void emptyAndTakenNamesAreRefused() {
        create("Road");
        create("Trip");

        // An empty name is refused as too short and a taken name as already existing, so the count
        // stays at two.
        create("");
        assertEquals(app.getString(R.string.playlistNameTooShort), ShadowToast.getTextOfLatestToast());
        create("Road");
        assertEquals(app.getString(R.string.playlistNameAlreadyExists), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        // Reset so that the toast checked next can only come from the rename.
        ShadowToast.reset();
        row(1).findViewById(R.id.ivIconEdit).performClick();
        answer("Road");
        assertEquals(app.getString(R.string.playlistNameAlreadyExists), ShadowToast.getTextOfLatestToast());
        // The refused rename leaves row 1 as "Trip".
        assertEquals("Trip", rowName(1));
    }

    private void create(String name) {
        screen.findViewById(R.id.imageViewAddPlaylist).performClick();
        answer(name);
    }

    /** Types the name into the latest dialog, when it has a field, and presses OK. */
    private static void answer(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (name != null) {
            ((EditText) shadowOf(dialog).getView()).setText(name);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's effects may be posted, so the looper is idled before callers make
        // their assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addSong(int playlistId, String title) {
        com.cydanor.appplayer.model.Song song = new com.cydanor.appplayer.model.Song();
        song.setSongTitle(title);
        Song stored = new Song();
        stored.setJson(new Gson().toJson(song));
        stored.setPlaylistId(playlistId);
        stored.save(app);
    }

    private View row(int position) {
        // Builds a new row view on each call, so it reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private String rowName(int position) {
        return ((TextView) row(position).findViewById(R.id.tvPlaylistText)).getText().toString();
    }
}

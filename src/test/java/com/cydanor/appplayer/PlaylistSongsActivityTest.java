/*
 * Tests PlaylistSongsActivity, which lists the songs saved to one playlist. setUp saves a playlist
 * named "Road" and keeps its id. addSong stores each song as a database Song holding the Gson JSON
 * of a model Song plus that id. open() passes the id in the "playlistId" extra. Two Song classes
 * are used here: the database row type, which is imported, and the model type, which is written
 * out in full.
 */
package com.cydanor.appplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanor.appplayer.database.Playlist;
import com.cydanor.appplayer.database.PlaylistStore;
import com.cydanor.appplayer.database.Song;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistSongsActivityTest {

    private Application app;
    private int playlistId;

    @Before
    public void setUp() {
        app = Device.start(null);
        Device.saveConfig(Device.config());
        Playlist playlist = new Playlist();
        playlist.setName("Road");
        // save returns the new id, which both the stored songs and the intent use.
        playlistId = playlist.save(app);
    }

    @Test
    public void listsSongsAndTapPlaysThatOne() {
        addSong("1001", "Nebula", "Vantor");
        addSong("1002", "Sunrise", "Kelpie & Moss");
        PlaylistSongsActivity screen = open();
        ListView list = screen.findViewById(R.id.listViewSongs);

        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sunrise", text(row, R.id.tvTituloFilaResultado));
        assertEquals("Uploaded by Kelpie & Moss", text(row, R.id.tvArtista));
        // The 1234 playbacks show as "1.234", with a dot as grouping separator, and the artist
        // gets an "Uploaded by" prefix.
        assertEquals("1.234", text(row, R.id.tvPlaybacks));

        // A tap plays just the tapped song: the started intent holds one song, 1002.
        list.performItemClick(row, 1, 1);
        Intent play = Device.nextStarted(screen);

        assertEquals(PlayCloudActivity.class.getName(), play.getComponent().getClassName());
        com.cydanor.appplayer.model.Song[] songs = Device.songsOf(play);
        assertEquals(1, songs.length);
        assertEquals("1002", songs[0].getSongId());
    }

    @Test
    public void emptyPlaylistShowsTheNoSongsText() {
        PlaylistSongsActivity screen = open();

        TextView empty = screen.findViewById(R.id.withoutSongs);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.noSongs), empty.getText().toString());
        // An empty playlist gets no adapter at all, rather than an empty one.
        assertNull(((ListView) screen.findViewById(R.id.listViewSongs)).getAdapter());
    }

    @Test
    public void deleteIconRemovesTheSongFromListAndStoreAndTheLastShowsTheNoSongsText() {
        addSong("1001", "Nebula", "Vantor");
        addSong("1002", "Sunrise", "Kelpie & Moss");
        PlaylistSongsActivity screen = open();
        ListView list = screen.findViewById(R.id.listViewSongs);
        View empty = screen.findViewById(R.id.withoutSongs);

        // Deletes row 0, Nebula, so Sunrise moves up to row 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewDeleteSong).performClick();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sunrise", text(list.getAdapter().getView(0, null, list), R.id.tvTituloFilaResultado));
        // The delete reaches the store as well as the list.
        assertEquals(1, new PlaylistStore(app).getSongsByPlaylist(playlistId).size());
        // While one song is left the no-songs text stays hidden; deleting the last song shows it.
        assertEquals(View.GONE, empty.getVisibility());

        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewDeleteSong).performClick();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    private PlaylistSongsActivity open() {
        return Device.open(PlaylistSongsActivity.class,
                new Intent(app, PlaylistSongsActivity.class).putExtra("playlistId", playlistId));
    }

    private void addSong(String id, String title, String artist) {
        com.cydanor.appplayer.model.Song song = new com.cydanor.appplayer.model.Song();
        song.setSongId(id);
        song.setSongTitle(title);
        song.setSongArtist(artist);
        // A fixed playback count, which the row shows as "1.234".
        song.setSongPlaybacks(1234);
        Song stored = new Song();
        stored.setJson(new Gson().toJson(song));
        stored.setPlaylistId(playlistId);
        stored.save(app);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

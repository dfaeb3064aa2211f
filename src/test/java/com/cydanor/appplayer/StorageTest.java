/*
 * Exercises the app's playlist storage through Playlist, Song and PlaylistStore, and the
 * favourites kept by FavoritesStore. The playlist helper saves a playlist and stores the id that
 * save returns, which is -1 when the name is taken. The song helper saves a JSON song under a
 * playlist id. Tests check unique names, renames, deletes, song lists per playlist, URI routing
 * between the two tables and the favourite toggle.
 */
package com.cydanor.appplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import com.cydanor.appplayer.database.Playlist;
import com.cydanor.appplayer.database.PlaylistStore;
import com.cydanor.appplayer.database.Song;
import com.cydanor.appplayer.support.FavoritesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Playlist playlist(String name) {
        Playlist p = new Playlist();
        p.setName(name);
        // save returns the new row id, or -1 for a refused duplicate, and the object keeps it for
        // later update and delete calls.
        p.setId(p.save(app));
        return p;
    }

    private Song song(String json, int playlistId) {
        Song s = new Song();
        s.setJson(json);
        s.setPlaylistId(playlistId);
        s.save(app);
        return s;
    }

    @Test
    public void playlistSaveRefuseDuplicateRenameDelete() {
        PlaylistStore store = new PlaylistStore(app);
        Playlist rock = playlist("Rock");
        assertTrue(rock.getId() > 0);
        assertEquals(rock.getId(), store.getPlaylistByName("Rock").getId());
        // the UNIQUE name makes the insert fail; save reports it as -1, as PlaylistsActivity expects
        assertEquals(-1, playlist("Rock").getId());
        // The refused duplicate adds no row.
        assertEquals(1, store.getPlaylists().size());

        rock.setName("Jazz");
        // update returns the number of changed rows, here 1, and the old name is gone afterwards.
        assertEquals(1, rock.update(app));
        assertFalse(store.hasPlaylist("Rock"));
        assertEquals(rock.getId(), store.getPlaylistByName("Jazz").getId());
        // renaming onto a taken name throws; PlaylistAdapter catches it and toasts
        Playlist pop = playlist("Pop");
        pop.setName("Jazz");
        assertThrows(SQLiteConstraintException.class, () -> pop.update(app));
        // The failed rename leaves Pop in place, so it can still be deleted.
        assertEquals(1, pop.delete(app));

        assertEquals(1, rock.delete(app));
        assertTrue(store.getPlaylists().isEmpty());
    }

    @Test
    public void songsAreKeptPerPlaylistAndRoutedToTheirTable() {
        PlaylistStore store = new PlaylistStore(app);
        int a = playlist("A").getId();
        int b = playlist("B").getId();
        Song first = song("{\"id\":\"1001\"}", a);
        song("{\"id\":\"1002\"}", a);
        song("{\"id\":\"1003\"}", b);
        // Songs come back per playlist, and the first row of A is the first song saved to it.
        assertEquals("{\"id\":\"1001\"}", store.getSongsByPlaylist(a).get(0).getJson());

        // song id 1 = playlist id 1: only the song row goes
        assertEquals(1, first.delete(app));
        assertEquals(1, store.getSongsByPlaylist(a).size());
        assertTrue(store.hasPlaylist("A"));

        // Clearing A returns true and leaves B's song.
        assertTrue(store.deleteSongsByPlaylist(a));
        assertTrue(store.getSongsByPlaylist(a).isEmpty());
        assertEquals(1, store.getSongsByPlaylist(b).size());

        // any URI not ending in /song goes to the playlist table
        ContentValues values = new ContentValues();
        values.put(Playlist.FIELD_NAME, "C");
        app.getContentResolver().insert(Uri.parse("content://com.cydanor.appplayer/other"), values);
        assertTrue(store.hasPlaylist("C"));
    }

    @Test
    public void favoriteToggles() {
        // The model Song is named in full because the database Song holds the short name in this
        // file.
        com.cydanor.appplayer.model.Song s = new com.cydanor.appplayer.model.Song();
        s.setSongId("1001");
        s.setSongTitle("Nebula");
        // toggleFavorite returns the new state: true when the song is added and false when it is
        // removed, and the list follows.
        assertTrue(FavoritesStore.toggleFavorite(s, app));
        assertTrue(FavoritesStore.isFavorite(s, app));
        assertEquals("Nebula", FavoritesStore.getFavorites(app).get(0).getSongTitle());
        assertFalse(FavoritesStore.toggleFavorite(s, app));
        assertFalse(FavoritesStore.isFavorite(s, app));
        assertTrue(FavoritesStore.getFavorites(app).isEmpty());
    }
}

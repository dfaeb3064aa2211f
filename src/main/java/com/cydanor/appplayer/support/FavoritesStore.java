/*
 * Keeps favourite songs in the private SharedPreferences file "favs", one entry per song keyed by
 * its song id, with the whole Song stored as Gson JSON. toggleFavorite adds or removes that entry,
 * isFavorite checks for it, and getFavorites turns every entry back into a Song. Songs sharing an
 * id share one entry.
 */
package com.cydanor.appplayer.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cydanor.appplayer.model.Song;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoritesStore {

    public static List<Song> getFavorites(Context c) {
        List<Song> favorites = new ArrayList<>();
        SharedPreferences preferences = c.getSharedPreferences("favs", Context.MODE_PRIVATE);
        Map<String, ?> sharedFavorites = preferences.getAll();
        Type songType = new com.google.gson.reflect.TypeToken<Song>(){}.getType();
        for (Map.Entry<String, ?> entry : sharedFavorites.entrySet()) {
            favorites.add(new com.google.gson.Gson().fromJson(entry.getValue().toString(), songType));
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
        }

        return favorites;
    }

    public static boolean isFavorite(Song s, Context c) {
        SharedPreferences preferences = c.getSharedPreferences("favs", Context.MODE_PRIVATE);
        // The literal "null" marks an absent entry; a stored Song is JSON object text, so it never
        // equals it.
        String favInPreferences = preferences.getString(s.getSongId(), "null");
        return favInPreferences != null && !favInPreferences.equals("null");
    }

    public static boolean toggleFavorite(Song s, Context c) {
        boolean added = false;
        SharedPreferences preferences     = c.getSharedPreferences("favs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an isFavorite call right after sees the new state. Returns true only when the song was
        // added.
        if(isFavorite(s, c)) {
            editor.remove(s.getSongId());
            editor.apply();
            added = false;
        } else {
            String json = new com.google.gson.Gson().toJson(s);
            editor.putString(s.getSongId(), json);
            editor.apply();
            added = true;
        }

        return added;
    }

}

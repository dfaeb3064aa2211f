/*
 * Static helpers used across the app: a clock-style time formatter, a string store in the
 * SharedPreferences file named after the app's name resource, two parsers that turn differently
 * shaped JSON into Song lists, and a connectivity check. Both parsers build a fresh Song per item
 * and pass text fields through decodeAmpersand. The Song URL each parser sets is the field
 * MusicService reads to choose between playing directly and resolving a stream first. The two
 * activity launchers are instance methods, so they need an AppUtils object.
 */
package com.cydanor.appplayer.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cydanor.appplayer.FileExplorerActivity;
import com.cydanor.appplayer.MainActivity;
import com.cydanor.appplayer.R;
import com.cydanor.appplayer.model.SearchResult;
import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.model.SongItem;
import com.cydanor.appplayer.model.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	/**
	 * Splits a millisecond count into whole hours, minutes and seconds by integer division,
	 * dropping any part below a second, and pads each part to two digits. Hours do not wrap at 24,
	 * so they can grow past two digits. Example: 3725000 ms gives 3725 s, 62 min and 1 h, with
	 * remainders 5 s and 2 min, so the result is 01:02:05.
	 */
	public static String formatTime(int millis){
		
        int seconds = millis / 1000; 
        int minutes = seconds / 60; 
        int hours = minutes / 60;
        
        String timeString;
        
        int nSecs = seconds % 60;
        int nMins = minutes % 60;
        int nHours = hours;
        
        String hrs = nHours < 10 ? "0"+nHours:""+nHours;
        String mins = nMins < 10 ? "0"+nMins:""+nMins; 
        String secs = nSecs < 10 ? "0"+nSecs:""+nSecs;        
        
        timeString = hrs+":"+mins+":"+secs;
   
        return timeString;
        
	}

	/**
	 * Returns "-1" when the key was never stored, so a caller must treat that text as absent
	 * rather than as a value; MusicService hands the result straight to Gson and falls back to a
	 * new AppConfig if parsing throws.
	 */
	public static String getPreference(Context c, String key) {
		SharedPreferences sharedPref = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE);
		return sharedPref.getString(key, "-1");
	}

	/**
	 * commit writes synchronously on the calling thread, and its boolean result is not passed back
	 * to the caller.
	 */
	public static void setPreference(Context c, String key, String value) {
		SharedPreferences sharedPref = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
	}

    public static boolean fileExists(String file) {
        File f = new File(file);
        return f.exists();
    }

    /**
     * Expects a JSON array of Track objects. The first pass parses the text as is; if anything
     * throws, the list is emptied and the text is sanitized and parsed again with the same
     * Track-to-Song mapping. If the second pass also throws, the songs it added before failing are
     * returned, so the result may be partial or empty.
     */
    public static List<Song> parseSongs(String jsonText) {
        List<Song> songsList = new ArrayList<Song>();
        try {
            Log.d("Songs json", jsonText);
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonElement jEl = new JsonParser().parse(jsonText);
            JsonArray jArr = jEl.getAsJsonArray();
            ArrayList<Track> tracks = new ArrayList<>();
            for (JsonElement json : jArr) {
                tracks.add(gson.fromJson(json, Track.class));
            }
            for (int i = 0; i < tracks.size(); i++) {
                Track track = tracks.get(i);
                Song song = new Song();
                song.setSongTitle(decodeAmpersand(track.getTitle()));
                song.setSongLenth(track.getDuration() + "");
                song.setSongGender(track.getGenre());
                song.setSongId("" + track.getId());
                song.setSongSize(track.getOriginalContentSize() + "");
                // A track without a user throws here, which sends the whole input to the fallback
                // path; the songs already added are dropped first, so none is listed twice.
                song.setSongArtist(decodeAmpersand(track.getUser().getUsername()));
                song.setSongCover(track.getArtworkUrl());
                song.setSongDownloads(track.getDownloadCount());
                song.setSongPlaybacks(track.getPlaybackCount());
                song.setSongUrl(track.getPermalinkUrl());
                songsList.add(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
            songsList.clear();
            // Quote sequences that frame keys and values next to colons, commas and braces are
            // swapped for placeholder markers, longer patterns first so that ":{" is not split by
            // the shorter "{ or ": rules; escaped quotes and then every remaining quote are
            // deleted, and the markers are restored. Only quotes inside values are lost. Example:
            // {"title":"say "hi""} becomes {"title":"say hi"}.
            try {
                //Probamos los otros replaces
                jsonText = jsonText.replace("\":\"", "#DOSPUNTOSINICIOFIN#")
                        .replace("\",\"", "#COMAINICIOFIN#")
                        .replace("\":{\"", "#DOSPUNTOSLLAVE#")
                        .replace("{\"", "#LLAVEPRINCIPIO#")
                        .replace("\"}", "#LLAVEFIN#")
                        .replace("\":", "#DOSPUNTOSFIN#")
                        .replace(":\"", "#DOSPUNTOSINICIO#")
                        .replace(",\"", "#COMAINICIO#")
                        .replace("\",", "#COMAFIN#")
                        .replaceAll("\\\\\"", "")
                        .replaceAll("\"", "")
                        .replace("#DOSPUNTOSLLAVE#", "\":{\"")
                        .replace("#DOSPUNTOSINICIOFIN#", "\":\"")
                        .replace("#COMAINICIOFIN#", "\",\"")
                        .replace("#LLAVEPRINCIPIO#", "{\"")
                        .replace("#LLAVEFIN#", "\"}")
                        .replace("#DOSPUNTOSFIN#", "\":")
                        .replace("#DOSPUNTOSINICIO#", ":\"")
                        .replace("#COMAINICIO#", ",\"")
                        .replace("#COMAFIN#", "\",");

                Log.d("Songs json", jsonText);
                com.google.gson.Gson gson = new com.google.gson.Gson();
                JsonElement jEl = new JsonParser().parse(jsonText);
                JsonArray jArr = jEl.getAsJsonArray();
                ArrayList<Track> tracks = new ArrayList<>();
                for (JsonElement json : jArr) {
                    tracks.add(gson.fromJson(json, Track.class));
                }
                for (int i = 0; i < tracks.size(); i++) {
                    Track track = tracks.get(i);
                    Song song = new Song();
                    song.setSongTitle(decodeAmpersand(track.getTitle()));
                    song.setSongLenth(track.getDuration() + "");
                    song.setSongGender(track.getGenre());
                    song.setSongId("" + track.getId());
                    song.setSongSize(track.getOriginalContentSize() + "");
                    song.setSongArtist(decodeAmpersand(track.getUser().getUsername()));
                    song.setSongCover(track.getArtworkUrl());
                    song.setSongDownloads(track.getDownloadCount());
                    song.setSongPlaybacks(track.getPlaybackCount());
                    song.setSongUrl(track.getPermalinkUrl());
                    songsList.add(song);
                }

            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return songsList;
    }

    public static List<Song> parseTrackList(String jsonText) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        List<Song> songsList = new ArrayList<Song>();

        // Unlike parseSongs, nothing is caught here: malformed JSON, or a result whose list field
        // is null, throws to the caller. Only title, id, artist and the M4A URL are set on each
        // Song.
        SearchResult searchResult = gson.fromJson(jsonText, new com.google.gson.reflect.TypeToken<SearchResult>(){}.getType());
        List<SongItem> tracks = searchResult.list;
        for (int i = 0; i < tracks.size(); i++) {
            SongItem track = tracks.get(i);
            Song song = new Song();
            // Set songTitle
            song.setSongTitle(decodeAmpersand(track.getSongName()));
            song.setSongId("" + track.getId());
            song.setSongArtist(decodeAmpersand(track.getSingerName()));
            song.setSongUrl(track.getM4aUrl());
            songsList.add(song);
        }

        return songsList;
    }

    /**
     * Returns true while a network is still connecting, not only once connected, and false when
     * there is no active network.
     */
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private static String decodeAmpersand(String text) {
        // Only &amp; is decoded; a null becomes an empty string.
        return text != null ? text.replaceAll("&amp;", "&") : "";
    }

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an Activity,
	 * such as a service or the application context.
	 */
	public void openMainActivity(Context c) {
		Intent intent = new Intent(c, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);	
	}

	public void openFileExplorer(Context c) {
		Intent intent = new Intent(c, FileExplorerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);		
	}
	
}

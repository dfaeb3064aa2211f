/*
 * Lists the songs stored in one playlist, whose id arrives as the "playlistId" extra, and opens
 * PlayCloudActivity for a tapped song. Each stored song keeps JSON that is parsed back into a
 * model Song. That song is wrapped in a one-element list and sent on under
 * SiteConstants.songsJsonKey.
 */
package com.cydanor.appplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cydanor.appplayer.adapters.CloudSongAdapter;
import com.cydanor.appplayer.database.Song;
import com.cydanor.appplayer.database.PlaylistStore;
import com.cydanor.appplayer.support.SiteConstants;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSongsActivity extends BaseActivity {

    /**
     * Passed to setContentLayout together with the layout.
     */
    private int menuPosition = 7;
    private PlaylistStore playlistDb;
    private List<Song> songs;
    private ListView songList;
    private TextView emptyText;
    private int playlistId;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentLayout(savedInstanceState, R.layout.activity_playlist_songs, menuPosition);

        Bundle extras = getIntent().getExtras();
        // getInt gives 0 when the key is absent; a null extras bundle throws.
        playlistId = extras.getInt("playlistId");

        emptyText = (TextView) findViewById(R.id.withoutSongs);

        playlistDb = new PlaylistStore(this);

        songList = (ListView) findViewById(R.id.listViewSongs);
        songs = playlistDb.getSongsByPlaylist(playlistId);

        // Only an empty, non-null list shows the empty text. A null list takes the else branch and
        // is given to the adapter.
        if (songs != null && songs.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Rows come from the adapter built on songs, so each item is a database Song
                    // whose JSON holds the model Song.
                    Song selectedSong = (Song) songList.getItemAtPosition(i);
                    Gson gson = new Gson();
                    com.cydanor.appplayer.model.Song songSelected = gson.fromJson(selectedSong.getJson(), com.cydanor.appplayer.model.Song.class);
                    List<com.cydanor.appplayer.model.Song> selectedSongs = new ArrayList<>();
                    selectedSongs.add(songSelected);
                    // The player reads a list, so even one song is wrapped in one.
                    String json = gson.toJson(selectedSongs);
                    Bundle b = new Bundle();
                    b.putString(SiteConstants.songsJsonKey, json);
                    Intent intent = new Intent(view.getContext(), PlayCloudActivity.class);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

            CloudSongAdapter songAdapter = new CloudSongAdapter(this, R.layout.row_playlist_songs, songs);

            songList.setAdapter(songAdapter);
        }

        adContainer = (RelativeLayout) findViewById(R.id.ad);

        if (adContainer != null) {
            try {
                showBanner(appConfig.getFirstBannerNetwork(), appConfig.getFirstBannerPlacementId());
            } catch (Exception ex) {
                Log.e("PLAYLIST_SONGS_ACTIVITY", "ERROR SHOWING BANNER: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

}

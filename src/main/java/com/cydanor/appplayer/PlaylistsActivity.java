/*
 * Shows the saved playlists, lets the user add one by name through a dialog, and opens
 * PlaylistSongsActivity with the chosen playlist's id. After each successful save, both the list
 * field and the adapter are rebuilt from PlaylistStore, so the click handler, which indexes that
 * field, sees the new list.
 */
package com.cydanor.appplayer;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanor.appplayer.adapters.PlaylistAdapter;
import com.cydanor.appplayer.database.Playlist;
import com.cydanor.appplayer.database.PlaylistStore;

import java.util.List;

public class PlaylistsActivity extends BaseActivity {

    /**
     * Passed to setContentLayout together with the layout.
     */
    private int menuPosition = 6;
    private ListView playlistList;
    private List<Playlist> playlists;
    private PlaylistAdapter playlistAdapter;
    private ImageView addIcon;
    private TextView addText;

    /**
     * Checks in order: empty name, then a name the store already has, then the save result. A -1
     * from save shows the same already-exists message.
     */
    private void showCreatePlaylistDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.createPlaylist));
        alert.setMessage(getString(R.string.enterPlaylistName));

        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        alert.setView(input);
        alert.setIcon(R.drawable.ic_playlist_play_black_36dp);

        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The name is used as typed, with no trimming, so a name of only spaces passes the
                // length check.
                String playlistName = input.getText().toString();
                PlaylistStore playlistStore = new PlaylistStore(getApplicationContext());

                if (playlistName.length() <= 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.playlistNameTooShort), Toast.LENGTH_SHORT).show();
                } else if (playlistStore.hasPlaylist(playlistName)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.playlistNameAlreadyExists), Toast.LENGTH_SHORT).show();
                } else {
                    Playlist newPlaylist = new Playlist();
                    newPlaylist.setName(playlistName);

                    // On success the whole list is loaded again rather than appended to, so the
                    // rows follow whatever order getPlaylists returns.
                    if (newPlaylist.save(getApplicationContext()) != -1) {
                        // This field must be reassigned, because the click listener reads it
                        // rather than the adapter.
                        playlists = playlistStore.getPlaylists();
                        playlistAdapter = new PlaylistAdapter(PlaylistsActivity.this, R.layout.row_playlist, playlists);
                        playlistList.setAdapter(playlistAdapter);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.playlistNameAlreadyExists), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Closes the dialog without touching the store.
                dialog.cancel();
            }
        });

        alert.show();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentLayout(savedInstanceState, R.layout.activity_playlist, menuPosition);
        addIcon = (ImageView) findViewById(R.id.imageViewAddPlaylist);
        addText = (TextView) findViewById(R.id.textViewAddPlaylist);

        addText.setTypeface(typeface);

        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreatePlaylistDialog();
            }
        });

        // Loaded once here; afterwards it changes only when a new playlist is saved.
        playlists = new PlaylistStore(getApplicationContext()).getPlaylists();
        playlistList = (ListView) findViewById(R.id.listViewPlayList);

        playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle b = new Bundle();
                // Position i indexes the same list the adapter was built on, since the two are
                // always replaced together.
                Playlist selectedPlaylist = playlists.get(i);

                // PlaylistSongsActivity reads this key with getInt, which yields 0 if the key is
                // missing.
                b.putInt("playlistId", selectedPlaylist.getId());
                Intent intent = new Intent(view.getContext(), PlaylistSongsActivity.class);
                intent.putExtras(b);

                startActivity(intent);
            }
        });

        playlistAdapter = new PlaylistAdapter(this, R.layout.row_playlist, playlists);

        playlistList.setAdapter(playlistAdapter);

        adContainer = (RelativeLayout) findViewById(R.id.ad);

        // The banner is optional per layout, and errors are logged so they cannot stop the list
        // from showing.
        if (adContainer != null) {
            try {
                showBanner(appConfig.getFirstBannerNetwork(), appConfig.getFirstBannerPlacementId());
            } catch (Exception ex) {
                Log.e("PLAYLIST_ACTIVITY", "ERROR SHOWING BANNER: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
}

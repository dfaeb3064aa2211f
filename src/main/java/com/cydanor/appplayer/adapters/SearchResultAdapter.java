/*
 * Shows model Songs from a search, each row with an add icon that opens a dialog listing every
 * stored playlist as a checkbox. Confirming stores one database Song record per checked playlist,
 * holding the chosen song serialized as JSON. That JSON is the format the playlist and cloud
 * adapters decode back with Gson. Row binding matches CloudSongAdapter except for the fixed
 * row_search_result layout and the add icon.
 */
package com.cydanor.appplayer.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.cydanor.appplayer.R;
import com.cydanor.appplayer.database.Playlist;
import com.cydanor.appplayer.database.PlaylistStore;
import com.cydanor.appplayer.model.Song;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<Song> {
    private List<Song> songs;
    private Context context;
    private Typeface typeface;
    private PlaylistStore database;
    /**
     * Rebuilt each time showPlaylistDialog runs; the add button reads this field at click time, so
     * it holds the checkboxes of the most recently built dialog.
     */
    private List<CheckBox> checkBoxes;

    /**
     * layoutResource goes only to the superclass; getView always inflates row_search_result.
     */
    public SearchResultAdapter(Context context, int layoutResource, List<Song> songs) {
        super(context, layoutResource, songs);

        this.songs = songs;
        this.context = context;
        this.database = new PlaylistStore(context);
        this.typeface = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
    }

    private static class ViewHolder {
        public TextView titleView;
        public TextView artistView;
        public TextView playbacksView;
        public ImageView coverView;
        public ImageView addIcon;
    }

    /**
     * Builds a dialog with one unchecked checkbox per stored playlist; the song at position is
     * saved when the button is pressed.
     */
    private void showPlaylistDialog(final int position)
    {
        try
        {
            // Read once when the dialog opens, so playlists created while it is open are not
            // listed.
            List<Playlist> playlists =  database.getPlaylists();
            LinearLayout container;
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_add_song_to_playlist);
            container = (LinearLayout)dialog.findViewById(R.id.linearLayoutCheckboxs);
            Button buttonAddToPlaylist = (Button)dialog.findViewById(R.id.buttonAddToPlaylist);
            checkBoxes = new ArrayList<CheckBox>();

            buttonAddToPlaylist.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    for(CheckBox checkBox : checkBoxes)
                    {
                        if(checkBox.isChecked())
                        {
                            // The checkbox label is the only link back to its playlist, so the
                            // lookup is by name.
                            Playlist playlist = database.getPlaylistByName(checkBox.getText().toString());
                            com.cydanor.appplayer.database.Song sourceToPlaylist = new com.cydanor.appplayer.database.Song();
                            Gson gson = new Gson();
                            // The whole model Song is stored as JSON, which PlaylistAdapter and
                            // CloudSongAdapter later decode with Gson.
                            sourceToPlaylist.setJson(gson.toJson(songs.get(position)));
                            sourceToPlaylist.setPlaylistId(playlist.getId());
                            // One record per checked box; for example, two checked playlists
                            // produce two saved records with the same JSON and different playlist
                            // ids.
                            sourceToPlaylist.save(context);
                        }
                    }
                    // Dismissed even when nothing is checked, in which case nothing is saved.
                    dialog.dismiss(); // dismiss dialog
                }
            });

            // Built in getPlaylists order; with no playlists the dialog shows only the button.
            for(Playlist playlist : playlists)
            {
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(playlist.getName());
                checkBoxes.add(checkBox);
                container.addView(checkBox);
            }
            dialog.setTitle("Select playlist");
            dialog.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_search_result, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.imageViewCover);
            viewHolder.coverView.setImageResource(R.drawable.music_background);

            viewHolder.addIcon = (ImageView) convertView.findViewById(R.id.imageViewAddPlaylist);
            viewHolder.addIcon.setImageResource(R.drawable.ic_playlist_add_black_24dp);

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvTituloFilaResultado);
            viewHolder.artistView = (TextView) convertView.findViewById(R.id.tvArtista);
            viewHolder.playbacksView = (TextView) convertView.findViewById(R.id.tvPlaybacks);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Song song = getItem(position);

        if (song != null) {
            viewHolder.titleView.setTypeface(this.typeface);
            viewHolder.titleView.setText(song.getSongTitle());

            viewHolder.artistView.setTypeface(this.typeface);
            viewHolder.artistView.setText(context.getString(R.string.uploadedBy) + " " +  song.getSongArtist());

            viewHolder.playbacksView.setTypeface(this.typeface);
            viewHolder.playbacksView.setText(song.getFormattedPlaybacks());

            // The URL and toURI checks send null or malformed cover strings to the catch, which
            // shows the logo instead of calling Picasso.
            try {
                // Only load the cover when it is a well-formed URI
                URL url = new URL(song.getSongCover());
                url.toURI();
                Picasso.with(context)
                        .load(song.getSongCover())
                        .into(viewHolder.coverView);
            } catch (Exception e) {
                Log.d("URL NOT VALID", "URl is not valid: " + song.getSongCover());
                viewHolder.coverView.setImageResource(R.drawable.logo_lp);
            }
        }
        // Rebound on every bind so a recycled row adds the song it currently shows.
        viewHolder.addIcon.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                showPlaylistDialog(position);
            }
        });
        return convertView;
    }

}

/*
 * Binds stored song records to list rows, where each record holds its song as JSON that is decoded
 * into a model Song on every bind to fill the title, uploader, playback count and cover. Each
 * row's delete icon calls deleteSong, which asks the record to delete itself from the store. Only
 * on success does deleteSong remove the item from the shared list and redraw. When the list
 * becomes empty it also makes the hosting Activity's withoutSongs view visible.
 */
package com.cydanor.appplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.cydanor.appplayer.R;
import com.cydanor.appplayer.database.PlaylistStore;
import com.cydanor.appplayer.model.Song;

import java.net.URL;
import java.util.List;

/*
* Remember that this is the same as SearchResultAdapter so any changes to its layout must be also done in this one
*/
public class CloudSongAdapter extends ArrayAdapter<com.cydanor.appplayer.database.Song> {

    /**
     * Same list object given to ArrayAdapter, so removing from it changes what getCount and
     * getItem return once notifyDataSetChanged runs.
     */
    private List<com.cydanor.appplayer.database.Song> songs;
    private Context context;
    private Typeface typeface;
    private PlaylistStore database;
    /**
     * Inflated for every new row; it must contain the cover, delete icon, title, artist and
     * playbacks ids used in getView, or the setImageResource calls there hit null views.
     */
    private int layoutResource;

    public CloudSongAdapter(Context context, int layoutResource, List<com.cydanor.appplayer.database.Song> songs) {
        super(context, layoutResource, songs);


        this.songs = songs;
        this.context = context;
        this.database = new PlaylistStore(context);
        this.layoutResource = layoutResource;
        // Loaded once per adapter and applied to every row's text views; createFromAsset throws if
        // the font asset cannot be read, so construction fails.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
    }

    /**
     * Stored as the row's tag so a recycled row reuses its looked-up subviews instead of calling
     * findViewById again.
     */
    private static class ViewHolder {
        public TextView titleView;
        public TextView artistView;
        public TextView playbacksView;
        public ImageView coverView;
        public ImageView deleteIcon;
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    /*
    * Deletes the song from the database and removes it from the list
    * */
    private void deleteSong(int position, com.cydanor.appplayer.database.Song song) {
        try {
            // Stays -1 when delete throws a constraint exception, so the list is changed only when
            // the store returns something other than -1.
            int deletedId = -1;
            try
            {
                deletedId = song.delete(getContext());
            }
            catch(SQLiteConstraintException sqle)
            {

            }
            if(deletedId!=-1)
            {
                // Removal is by the index captured at bind time; later items shift down by one.
                songs.remove(position);
                refresh();

                // Needs the adapter's Context to be an Activity containing R.id.withoutSongs; a
                // failed cast or lookup throws and ends in the catch below.
                if(songs.size()==0)
                {
                    ((Activity) context).findViewById(R.id.withoutSongs).setVisibility(View.VISIBLE);
                }
            }
        }
        catch(Exception e)
        {
            // Any other failure is only printed; nothing is reported to the user.
            e.printStackTrace();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // New row: inflating against parent without attaching keeps the parent's layout params
        // while ListView adds the view itself; placeholder images are set once here.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResource, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.imageViewCover);
            viewHolder.coverView.setImageResource(R.drawable.music_background);

            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.imageViewDeleteSong);
            viewHolder.deleteIcon.setImageResource(R.drawable.ic_delete_forever_black_36dp);

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvTituloFilaResultado);
            viewHolder.artistView = (TextView) convertView.findViewById(R.id.tvArtista);
            viewHolder.playbacksView = (TextView) convertView.findViewById(R.id.tvPlaybacks);

            convertView.setTag(viewHolder);
        } else {
            // Recycled row: the holder's views still show the previous item until overwritten
            // below.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final com.cydanor.appplayer.database.Song song = getItem(position);
        // Gson returns null for null or empty JSON, in which case the text and cover views are not
        // updated for this bind.
        Song songToShow = new Gson().fromJson(song.getJson(), Song.class);
        if (songToShow != null) {

            viewHolder.titleView.setTypeface(this.typeface);
            viewHolder.titleView.setText(songToShow.getSongTitle());

            viewHolder.artistView.setTypeface(this.typeface);
            // Produces the uploadedBy string, a space, then the artist name.
            viewHolder.artistView.setText(context.getString(R.string.uploadedBy) + " " + songToShow.getSongArtist());

            viewHolder.playbacksView.setTypeface(this.typeface);
            viewHolder.playbacksView.setText(songToShow.getFormattedPlaybacks());

            try {
                // Only load the cover when it is a well-formed URI
                URL url = new URL(songToShow.getSongCover());
                // The URL constructor rejects null or unknown-protocol strings, and toURI also
                // rejects strings that are not valid URIs, such as ones with spaces; its result is
                // discarded because it serves only as a check, and any failure shows the logo
                // instead.
                url.toURI();
                Picasso.with(context)
                        .load(songToShow.getSongCover())
                        .into(viewHolder.coverView);
            } catch (Exception e) {
                Log.d("URL NOT VALID", "URl is not valid: " + songToShow.getSongCover());
                viewHolder.coverView.setImageResource(R.drawable.logo_lp);
            }
        }
        // Re-set on every bind so a recycled row deletes the item it now shows, using this bind's
        // position and record.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteSong(position, song);
            }
        });
        return convertView;
    }
}

/*
 * Lists playlists, each row with play, edit and delete icons whose listeners are rebound on every
 * bind. Edit and delete open AlertDialogs whose OK handlers write through Playlist record methods,
 * then change the shared list and call notifyDataSetChanged. Play reads the playlist's stored
 * songs, decodes each one's JSON into a model Song, and re-encodes the whole list as one JSON
 * array. It passes that array to PlayCloudActivity in its extras. Dialogs and the activity start
 * both use the adapter's Context, so it must be one that can show windows.
 */
package com.cydanor.appplayer.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cydanor.appplayer.PlayCloudActivity;
import com.cydanor.appplayer.R;
import com.cydanor.appplayer.database.Playlist;
import com.cydanor.appplayer.database.PlaylistStore;
import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.support.SiteConstants;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<Playlist> {

    /**
     * Same list object held by ArrayAdapter, so remove and set here change what the ListView shows
     * after refresh.
     */
    private List<Playlist> playlists;
    private Context context;
    private Typeface typeface;
    private int layoutResource;

    public PlaylistAdapter(Context context, int layoutResource, List<Playlist> playlists) {
        super(context, layoutResource, playlists);

        this.playlists = playlists;
        this.context = context;
        this.layoutResource = layoutResource;
        // One font for all rows; createFromAsset throws if the asset is missing.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView titleView;
        public ImageView playIcon;
        public ImageView editIcon;
        public ImageView deleteIcon;
    }

    /**
     * Shows a confirm dialog; on OK the playlist's songs are deleted first, then the playlist row
     * through a new Playlist carrying only the id. If the second step returns -1 or throws a
     * constraint exception, the songs stay deleted while the playlist stays in the list.
     */
    private void confirmDelete(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.deletePlaylistTitle));
        builder.setMessage(context.getString(R.string.deletePlaylistMessage));

        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int deletedId = -1;
                try
                {
                    PlaylistStore db = new PlaylistStore(getContext());
                    // The position was captured when the row was bound and is read again when OK
                    // is pressed.
                    db.deleteSongsByPlaylist(playlists.get(position).getId());

                    Playlist deleted = new Playlist();
                    deleted.setId(playlists.get(position).getId());
                    // delete returning -1, or a constraint exception, leaves the list untouched.
                    deletedId = deleted.delete(getContext());
                }
                catch(SQLiteConstraintException sqle)
                {

                }

                // A swallowed constraint exception leaves deletedId at -1, so the list is left as
                // it was.
                if(deletedId!=-1)
                {
                    // Removal by index; later playlists shift down one place.
                    playlists.remove(position);
                    refresh();
                }
            }
        });

        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Any exception from show is printed and the dialog simply does not appear.
        try
        {
            builder.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the play queue: stored records, then decoded model Songs, then one JSON string handed
     * to PlayCloudActivity.
     */
    private void playPlaylist(Playlist playlist)
    {
        try
        {
            PlaylistStore db = new PlaylistStore(getContext());

            // Returns the song records saved for this playlist id; an empty playlist yields an
            // empty list and an empty JSON array.
            List<com.cydanor.appplayer.database.Song> playlistsSongs = db.getSongsByPlaylist(playlist.getId());
            List<Song> songs = new ArrayList<Song>();


            Gson gson = new Gson();
            for(com.cydanor.appplayer.database.Song song : playlistsSongs)
            {
                // A record whose JSON is null or empty decodes to null and is still added,
                // becoming a null element in the array.
                Song songToPlay = gson.fromJson(song.getJson(), Song.class);
                songs.add(songToPlay);
            }


            // For example, two stored songs become a JSON array of two song objects, which
            // PlayCloudActivity reads under songsJsonKey.
            String json = gson.toJson(songs);

            Bundle bundle = new Bundle();
            bundle.putString(SiteConstants.songsJsonKey, json);

            Intent intent = new Intent(getContext(), PlayCloudActivity.class);
            intent.putExtras(bundle);


            // From a non-Activity Context this call throws without a new-task flag; the catch
            // below only prints it.
            getContext().startActivity(intent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a new name and, on OK, updates a new Playlist holding the same id and the typed
     * text.
     */
    private void editPlaylist(final Playlist playlist, final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.editPlaylist));

        builder.setMessage(context.getString(R.string.enterPlaylistName));

        final EditText nameInput = new EditText(context);
        nameInput.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)
        );

        builder.setView(nameInput);
        builder.setIcon(R.drawable.ic_playlist_play_black_36dp);

        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Playlist renamed = new Playlist();
                renamed.setId(playlist.getId());
                // The text is taken exactly as typed, including empty or whitespace-only input.
                renamed.setName(nameInput.getText().toString());

                int renamedId = -1;
                try
                {
                    renamedId = renamed.update(getContext());
                }
                catch(SQLiteConstraintException sqle)
                {

                }

                // Both a -1 result and a swallowed constraint exception land here, and both are
                // reported with the name-already-exists message.
                if(renamedId==-1)
                {
                    Toast.makeText(context, context.getString(R.string.playlistNameAlreadyExists), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The list entry is replaced by the new object, which holds only the id and
                    // the new name, not other fields of the old playlist.
                    playlists.set(position, renamed);
                    refresh();
                }
            }
        });

        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        try
        {
            builder.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rows are reused through the ViewHolder tag; the title is always reset from the list, and the
     * three listeners capture this bind's position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.playIcon = (ImageView)convertView.findViewById(R.id.ivIconPlay);
            viewHolder.editIcon = (ImageView)convertView.findViewById(R.id.ivIconEdit);
            viewHolder.deleteIcon = (ImageView)convertView.findViewById(R.id.ivIconDelete);
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.tvPlaylistText);
            viewHolder.titleView.setText(playlists.get(position).getName());
            convertView.setTag(viewHolder);
        }

        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem reads the same list, so a non-null result means playlists.get(position) is
        // non-null too.
        Playlist playlist = getItem(position);

        if(playlist!=null)
        {
            viewHolder.titleView.setText(playlists.get(position).getName());
        }

        viewHolder.titleView.setTypeface(this.typeface);

        // The playlist is looked up by position when clicked, not when bound.
        viewHolder.editIcon.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                editPlaylist(playlists.get(position), position);
            }
        });


        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                confirmDelete(position);
            }
        });


        viewHolder.playIcon.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                playPlaylist(playlists.get(position));
            }
        });


        return convertView;
    }

}

/*
 * Shows model Songs as rows with title, artist and a cover image. Each cover is loaded by Picasso
 * only when its string parses as both URL and URI, otherwise the logo is shown. getItem goes
 * through getSong, which reads the same list given to the raw ArrayAdapter. A row passed in for
 * reuse is kept, and a new one is inflated only when none is given.
 */
package com.cydanor.appplayer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cydanor.appplayer.R;
import com.cydanor.appplayer.model.Song;

import java.net.URL;
import java.util.List;

public class SongListAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResource;
    /**
     * Same list passed to the raw ArrayAdapter; its elements must be model Songs or getSong fails
     * with ClassCastException.
     */
    private List<Song> songs;
    /**
     * Loaded once in the constructor and applied to the title and artist views of every row.
     */
    private Typeface typeface;


    public SongListAdapter(Context context, int layoutResource, List songs) {
        super(context, layoutResource, songs);

        this.context = context;
        this.layoutResource = layoutResource;
        this.songs = songs;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
    }

    public Song getSong(int position){
        return songs.get(position);
    }
    @Override
    public Object getItem(int position) {
        return getSong(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null root means the layout's own root layout params are not
            // applied.
            convertView = inflater.inflate(layoutResource, null);
        }

        Song song = songs.get(position);


        if(song!=null) {
            TextView tvTitle = (TextView) convertView.findViewById(R.id.textViewLoading);
            TextView tvArtist = (TextView) convertView.findViewById(R.id.tvArtist);

            tvTitle.setTypeface(this.typeface);
            tvArtist.setTypeface(this.typeface);

            // The image view with this id receives the cover, either Picasso's download or the
            // fallback logo.
            ImageView imageView = (ImageView) convertView.findViewById(R.id.ivIconFavourite);

            if(tvTitle!=null) {
                tvTitle.setText(song.getSongTitle());
            }
            if(tvArtist!=null) {
                tvArtist.setText(song.getSongArtist());
            }

            try
            {
                // Only load the cover when it is a well-formed URI
                URL url = new URL(song.getSongCover());
                // toURI's result is discarded; it only rejects strings URL accepts but URI does
                // not, such as ones with spaces.
                url.toURI();
                Picasso.with(context).load(song.getSongCover()).into(imageView);
            } catch (Exception e)
            {
                Log.d("URL NOT VALID", "URl is not valid: " + song.getSongCover());
                // Null, malformed or non-URI cover strings all end here, logged with the bad
                // value.
                imageView.setImageResource(R.drawable.logo_lp);
            }
        }

        return convertView;
    }
}

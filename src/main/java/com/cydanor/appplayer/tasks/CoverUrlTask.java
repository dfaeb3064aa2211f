/*
 * Produces a song's cover URL without any network access, optionally swapping the size suffix for
 * a larger image. It delivers the result to the listener's onStringResult on the main thread. The
 * background step reads only the Song passed to the constructor and ignores the arguments given to
 * execute.
 */
package com.cydanor.appplayer.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.cydanor.appplayer.listeners.ResultListener;
import com.cydanor.appplayer.model.Song;

import java.net.URL;

public class CoverUrlTask extends AsyncTask {

    private Song song = null;
    public ResultListener listener = null;
    public boolean useHighResCover = false; //If is TRUE get huge cover

    public CoverUrlTask(Song song){
        this.song = song;
    }

    protected String fetchCoverUrl(URL... urls){

        // Starts as an empty string, so a missing song, which throws before the assignment, yields
        // "" rather than null. A song without a cover yields null.
        String cover = "";

        try {

            cover = song.getSongCover();

            if(useHighResCover && cover != null){
                String cover_large = "large.jpg";
                String cover_t500x500 = "t500x500.jpg";
                // replaceAll reads the pattern as a regex, so the dot matches any character.
                // Example: .../artworks-abc-large.jpg becomes .../artworks-abc-t500x500.jpg, and a
                // URL without large.jpg comes back unchanged.
                cover = cover.replaceAll(cover_large,cover_t500x500);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("URL_COVER_DOWNLOADER", "Error: " + e.getMessage());
        }

        return cover;
    }
    /**
     * The listener must be assigned before the task completes, since it is called without a null
     * check.
     */
    protected void deliverCoverUrl(String cover){
        super.onPostExecute(cover);
        listener.onStringResult(cover);
    }
    /**
     * Only hands the values to the base class, so no progress ever reaches the listener.
     */
    protected void publishProgressMessage(String... values){
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchCoverUrl((URL[])objects);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object cover) {
        deliverCoverUrl((String)cover);
    }
    @Override
    protected void onProgressUpdate(Object[] values) {
        publishProgressMessage((String[])values);
    }

}

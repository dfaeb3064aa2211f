/*
 * Downloads an image from the URL given to the constructor on a background thread and hands the
 * decoded Bitmap to the listener on the main thread. doInBackground only passes its arguments
 * along, and any failure yields null instead of an exception.
 */
package com.cydanor.appplayer.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.cydanor.appplayer.listeners.ResultListener;

import java.io.InputStream;
import java.net.URL;

public class CoverDownloadTask extends AsyncTask {

    private String coverUrl;
    public ResultListener listener = null;

    public CoverDownloadTask(String coverUrl){
        this.coverUrl = coverUrl;
    }

    /**
     * Reads coverUrl and ignores params. Bad URLs, network errors and read failures all end in the
     * catch and give null, and decodeStream itself returns null for data it cannot decode.
     */
    protected Bitmap downloadBitmap(String... params){

        Bitmap b = null;

        try {
            URL url = new URL(coverUrl);
            InputStream in = url.openStream();
            b = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e("Cover downloader", "Error to download cover " + e.getMessage());
        }

        return b;
    }
    /**
     * The listener must be set before the task finishes, because it is called without a null
     * check.
     */
    protected void deliverBitmap(Bitmap bitmap){
        listener.onBitmapResult(bitmap);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return downloadBitmap((String[])objects);
    }

    @Override
    protected void onPostExecute(Object bitmap) {
        deliverBitmap((Bitmap)bitmap);
    }

}

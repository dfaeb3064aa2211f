/*
 * Fetches the JSON page whose URL is passed to execute and extracts an MP3 link from it by
 * splitting strings. It tries the full stream key first and falls back to the preview key. The
 * link, or null on failure, goes to the listener's onDownloadLink on the main thread.
 */
package com.cydanor.appplayer.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.cydanor.appplayer.listeners.ResultListener;

import org.jsoup.Jsoup;

public class DownloadLinkTask extends AsyncTask {

    public ResultListener listener = null;

    protected String parseDownloadLink(String... params){
        String downloadLink = params[0];
        try {
            // ignoreContentType lets Jsoup accept a JSON response instead of rejecting non-HTML
            // content; the timeout is 300000 ms, which is five minutes.
            String jsonStr = Jsoup.connect(downloadLink)
                    .userAgent("Mozilla")
                    .ignoreContentType(true)
                    .timeout(300000)
                    .get()
                    .html();

            Log.d("JSON_DESCARGA", jsonStr);

            try {
                downloadLink = jsonStr.split("\"http_mp3_128_url\":\"")[1];
                downloadLink = downloadLink.split("\",")[0];
                downloadLink = downloadLink.replace("\\u0026", "&");
            }catch (ArrayIndexOutOfBoundsException e){
                // The preview value is cut at a quote followed by a closing brace. If this key is
                // missing too, the exception escapes to the outer catch and the result becomes
                // null.
                downloadLink = jsonStr.split("\"preview_mp3_128_url\":\"")[1];
                downloadLink = downloadLink.split("\"\\}")[0];
                downloadLink = downloadLink.replace("\\u0026", "&");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No link could be had: null, not the page URL, goes to the listener.
            downloadLink = null;
        }

        Log.d("ENLACE", "Link: " + downloadLink);

        return downloadLink;
    }
    protected void deliverLink(String link){
        super.onPostExecute(link);
        listener.onDownloadLink(link);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return parseDownloadLink((String[])objects);
    }
    @Override
    protected void onPostExecute(Object result) {
        deliverLink((String)result);
    }

}

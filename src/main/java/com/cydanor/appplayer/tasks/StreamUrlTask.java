/*
 * Requests the URL passed to execute, reads the response as plain text, and sorts it into success
 * or failure for the UrlCallback on the main thread. If the request itself fails, the result is
 * null, which also counts as failure.
 */
package com.cydanor.appplayer.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cydanor.appplayer.listeners.UrlCallback;

import org.jsoup.Jsoup;

public class StreamUrlTask extends AsyncTask {


    private Context context;
    public UrlCallback listener = null;

    public StreamUrlTask(Context context){
        this.context = context;
    }

    protected String requestStreamUrl(String... params){
        String result = null;

        try{

            // text() gives the page's text content. With a 5000 ms timeout, slow responses end in
            // the catch and leave result null.
            result = Jsoup.connect(params[0])
                    .ignoreContentType(true).timeout(5000)
                    .get().text();

        }catch(Exception e){
            Log.e("CHECK_SOUNDCLOUD_ID", "Error: " + e.getMessage());
        }

        return result;
    }

    /**
     * Checks run in order: null or empty, then "404 - Not Found", then max_nr_of_requests, then
     * the http_mp3_128_url key. So a body holding both "404 - Not Found" and http_mp3_128_url
     * still counts as failed. The listener always receives the raw text, or null, rather than a
     * parsed URL.
     */
    protected void handleStreamResult(String result){

        if (result!=null&&result.length() > 0) {

            if(result.contains("404 - Not Found")){
                listener.onUrlFailed(result);
            }else if(result.contains("max_nr_of_requests")){
                listener.onUrlFailed(result);
            }else if(result.contains("http_mp3_128_url")){
                listener.onUrlFound(result);
            }else{
                listener.onUrlFailed(result);
            }

        }else{
            listener.onUrlFailed(result);
        }

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestStreamUrl((String[])objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleStreamResult((String)result);
    }

}

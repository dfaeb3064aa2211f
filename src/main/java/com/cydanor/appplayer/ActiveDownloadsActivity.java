/*
 * Downloads one song for each opening of the screen and lists the downloads made since the process
 * started. onCreate builds a DownloadItem from the "titulo" and "url" extras and adds it to the
 * shared static list. It then starts a DownloadTask, which streams the URL into Music/<titulo>.mp3
 * on a background thread and reports percentages back to the main thread. On the main thread the
 * item's progress is updated and the adapter is refreshed. A failed download shows a network-error
 * toast and removes its row.
 */
package com.cydanor.appplayer;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydanor.appplayer.support.DownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the "url" extra as "titulo".mp3 into the folder My Music lists, and shows the
 * downloads of this run with their progress.
 */
public class ActiveDownloadsActivity extends BaseActivity {

    /**
     * Static, so rows from earlier openings stay listed for as long as the process lives; each
     * onCreate adds exactly one item, and the adapter reads this same list.
     */
    private static final List<DownloadItem> downloads = new ArrayList<>();
    /**
     * Position 2 matches none of BaseActivity's menu ids (1, 3, 6, 8, 9), so all five options
     * appear on this screen.
     */
    private int menuPosition = 2;
    private ArrayAdapter<DownloadItem> adapter;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before any findViewById, because it calls super.onCreate and
        // setContentView; that is also why the missing-super lint is suppressed.
        setContentLayout(savedInstanceState, R.layout.activity_downloads, menuPosition);

        // The adapter wraps the shared list itself, so an add or remove followed by
        // notifyDataSetChanged is all a row needs. Each row shows the item's toString, such as
        // "Nebula Vantor 100 %".
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, downloads);
        ((ListView) findViewById(R.id.listViewDownloads)).setAdapter(adapter);

        Bundle extras = getIntent().getExtras();
        // The current time in milliseconds serves as the item's id.
        DownloadItem item = new DownloadItem(System.currentTimeMillis(), extras.getString("titulo"), extras.getString("url"));
        downloads.add(item);
        // The item is added before the task starts, so its row is visible while the download is
        // still running.
        new DownloadTask(item).execute();

        // The banner is shown only when the layout has an ad slot. Its exceptions are logged here,
        // because an unknown network name makes showBanner throw.
        adContainer = (RelativeLayout) findViewById(R.id.ad);
        if (adContainer != null) {
            try {
                showBanner(appConfig.getFirstBannerNetwork(), appConfig.getFirstBannerPlacementId());
            } catch (Exception e) {
                Log.e("ACTIVE_DOWNLOADS_ACTIVITY", "ERROR SHOWING BANNER: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the file's path, or null when the download failed, whose row is then dropped.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, String> {

        private DownloadItem item;

        /**
         * Holds the row this task updates; the same object is later removed from the shared list
         * on failure.
         */
        DownloadTask(DownloadItem item) {
            this.item = item;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                File folder = new File("/sdcard/Music/");
                folder.mkdirs();
                // FileOutputStream truncates an existing file with the same title, so a repeated
                // download overwrites it.
                File file = new File(folder, item.getName() + ".mp3");

                URLConnection connection = new URL(item.getUrl()).openConnection();
                // When the server gives no length, this is -1, and the loop below publishes no
                // progress.
                int total = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                long received = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    received += read;
                    if (total > 0) {
                        // received is a long, so received * 100 cannot overflow for large files;
                        // for example, 4096 of 8192 bytes gives 50.
                        publishProgress((int) (received * 100 / total));
                    }
                }
                out.close();
                in.close();
                return file.getAbsolutePath();
            } catch (Exception e) {
                // Any failure, whether in the connection, the read or the write, ends here and
                // returns null.
                Log.e("ACTIVE_DOWNLOADS_ACTIVITY", "Error downloading " + item.getUrl(), e);
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread, so the item and the adapter are touched only there.
            item.setProgress(values[0]);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String filePath) {
            if (filePath == null) {
                Toast.makeText(getApplicationContext(), R.string.networkError, Toast.LENGTH_SHORT).show();
                // Removing the row after a failure means the list never shows a download stuck
                // part way.
                downloads.remove(item);
            } else {
                // Progress is set to 100 explicitly, because no update was published when the
                // content length was unknown.
                item.setProgress(100);
                item.setFilePath(filePath);
            }
            adapter.notifyDataSetChanged();
        }
    }
}

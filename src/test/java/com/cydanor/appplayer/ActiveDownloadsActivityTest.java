package com.cydanor.appplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActiveDownloadsActivityTest {

    /**
     * This is the path the screen writes to: the Music folder plus the "titulo" extra plus ".mp3".
     */
    private final File file = new File(Device.MUSIC, "Nebula Vantor.mp3");
    private final Path song = Paths.get(System.getProperty("stub.data"), "song.mp3");

    @After
    public void deleteDownload() {
        // Deleting after each test keeps a file left by one test from satisfying the checks of
        // another.
        file.delete();
    }

    /** Opens the screen with the extras PlayCloudActivity.startDownload hands on. */
    private ActiveDownloadsActivity download(String url) {
        Device.start(null);
        // The config is saved as the splash would save it, because this screen is opened directly.
        Device.saveConfig(Device.config());
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("titulo", "Nebula Vantor");
        // Opening the screen runs onCreate, which adds the row and starts the download at once.
        return Device.open(ActiveDownloadsActivity.class, new Intent().putExtras(extras));
    }

    /** The texts of the list's rows, as shown. */
    private static List<String> rows(Activity activity, int listId, int textId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Passing a null convertView builds each row fresh from the adapter.
            TextView row = list.getAdapter().getView(i, null, list).findViewById(textId);
            rows.add(row.getText().toString());
        }
        return rows;
    }

    @Test
    public void downloadsSongIntoMyMusic() throws Exception {
        ActiveDownloadsActivity activity = download(
                "http://cf-media.sndcdn.com/1001.128.mp3?client_id=stubacceptedclientid&format=mp3_128");

        // "100 %" appears only once onPostExecute has handled a successful download.
        Device.waitUntil(() -> rows(activity, R.id.listViewDownloads, android.R.id.text1).contains("Nebula Vantor 100 %"));
        assertArrayEquals(Files.readAllBytes(song), Files.readAllBytes(file.toPath()));

        // My Music, from the screen's menu, lists the file.
        shadowOf(activity).clickMenuItem(3);
        // The menu id 3 clicked above is My Music, which starts the file explorer; this waits for
        // that intent.
        Intent myMusic = Device.nextStarted(activity);
        FileExplorerActivity explorer = Device.open(FileExplorerActivity.class, myMusic);
        // The explorer lists the file under its full name, extension included.
        assertTrue(rows(explorer, R.id.listViewArchivos, R.id.tvFileName).contains("Nebula Vantor.mp3"));
    }

    @Test
    public void refusedUrlWritesNoSongToastsNetworkErrorAndDropsItsRow() throws Exception {
        ActiveDownloadsActivity activity = download("http://cf-media.sndcdn.com/9999.128.mp3");

        // The toast is shown in onPostExecute, so by the time it appears the row has already been
        // removed.
        Device.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
        // Nothing whole: no file, or not all of the song.
        assertNotEquals(Files.size(song), file.length());
        // The removed row no longer appears, not even at 0 %.
        assertFalse(rows(activity, R.id.listViewDownloads, android.R.id.text1).contains("Nebula Vantor 0 %"));
    }
}

/*
 * Tests FileExplorerActivity on the shared Music folder. setUp writes four files, three of them
 * audio, each as many bytes long as its name. The first test checks the listed names and sizes in
 * their sorted order, and checks that a tap starts PlayFileActivity with the tapped file. The
 * other two drive the storage-permission request by calling onRequestPermissionsResult directly.
 * tearDown deletes the four files again.
 */
package com.cydanor.appplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanor.appplayer.model.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {

    /**
     * The capital C checks that sorting ignores case, and the .txt file checks that non-audio
     * files are left out.
     */
    private static final String[] FILES = {"testsC-b.mp3", "testsC-C.m4a", "testsC-a.mp3", "testsC-d.txt"};
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.start(null);
        Device.saveConfig(Device.config());
        for (String name : FILES) {
            // Each file holds name.length() zero bytes; "testsC-b.mp3" is 12 characters, so the
            // screen shows "File Size: 12".
            Files.write(new File(Device.MUSIC, name).toPath(), new byte[name.length()]);
        }
    }

    @After
    public void tearDown() {
        for (String name : FILES) {
            new File(Device.MUSIC, name).delete();
        }
    }

    @Test
    public void listsAudioFilesSortedAndTapPlaysTheTappedFile() {
        // The explorer is opened with a null intent, as the menu would open it.
        FileExplorerActivity screen = Device.open(FileExplorerActivity.class, null);
        ListView list = screen.findViewById(R.id.listViewArchivos);

        // Other files may be in the shared folder; only this test's rows are checked.
        List<String> mine = new ArrayList<>();
        // This ends at the last matching row, which in sorted order is testsC-C.m4a.
        int tapped = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = text(list, i, R.id.tvFileName);
            if (name.startsWith("testsC-")) {
                mine.add(name + " " + text(list, i, R.id.tvFileSize));
                tapped = i;
            }
        }
        // The case-insensitive order is a, b, C, and testsC-d.txt does not appear.
        assertEquals(List.of("testsC-a.mp3 File Size: 12", "testsC-b.mp3 File Size: 12",
                "testsC-C.m4a File Size: 12"), mine);

        list.performItemClick(null, tapped, tapped);
        Intent next = Device.nextStarted(screen);

        assertEquals(PlayFileActivity.class.getName(), next.getComponent().getClassName());
        // The first song handed to the player is the tapped file, with its absolute path as the
        // URL.
        Song first = Device.songsOf(next)[0];
        assertEquals("testsC-C.m4a", first.getSongTitle());
        assertEquals(new File(Device.MUSIC, "testsC-C.m4a").getAbsolutePath(), first.getSongUrl());
    }

    @Test
    public void withoutGrantAsksAndListsOnlyWhenGranted() {
        // The grant is denied before opening, so the screen has to ask for it.
        shadowOf(app).denyPermissions(PERMS);
        FileExplorerActivity screen = Device.open(FileExplorerActivity.class, null);
        ListView list = screen.findViewById(R.id.listViewArchivos);
        // 25811 is the request code the screen asks with, and the same code is passed back below.
        assertEquals(25811, shadowOf(screen).getLastRequestedPermission().requestCode);

        screen.onRequestPermissionsResult(25811, PERMS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.errorPermissions), ShadowToast.getTextOfLatestToast());
        // While the grant is refused, no adapter is set, so nothing is listed.
        assertNull(list.getAdapter());

        shadowOf(app).grantPermissions(PERMS);
        screen.onRequestPermissionsResult(25811, PERMS, new int[]{PackageManager.PERMISSION_GRANTED});
        // Uses at least 3 rather than an exact count, because the shared folder may hold other
        // files.
        assertTrue(list.getAdapter().getCount() >= 3);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyGrantResultToastsAndFinishes() {
        shadowOf(app).denyPermissions(PERMS);
        FileExplorerActivity screen = Device.open(FileExplorerActivity.class, null);

        // An empty results array makes the screen toast and then finish.
        screen.onRequestPermissionsResult(25811, PERMS, new int[0]);

        assertEquals(app.getString(R.string.errorPermissions), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}

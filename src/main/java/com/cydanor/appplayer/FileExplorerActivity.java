/*
 * Lists the audio files in a fixed music folder on device storage and starts playback of a tapped
 * file. On creation it checks the storage permission. The folder then loads either straight away
 * or once onRequestPermissionsResult reports a grant under the same request code. showFolder
 * filters the folder by file suffix, fills the list adapter and appends each file to the shared
 * playlist field. playSong later moves the tapped song to the front of that list, serializes it
 * with Gson and hands it to PlayFileActivity. playlist must exist before the permission check,
 * because loading writes to it.
 */
package com.cydanor.appplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cydanor.appplayer.adapters.FileListAdapter;
import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.support.FileItem;
import com.cydanor.appplayer.support.SiteConstants;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileExplorerActivity extends BaseActivity {
    /*
     * VARIABLES - BEGIN
     */
    private int menuPosition = 3;
    /**
     * Folder being shown; it is replaced when a folder or parent-directory entry is tapped.
     */
    private File currentDirectory;
    private FileListAdapter adapter;
    private ListView listView;
    private LinearLayout tabLayout;
    /*
     * VARIABLES - END
     */

    private List<Song> playlist;

    private void loadMusicFolder() {
        // The path is fixed. If it is missing or unreadable, showFolder ends up with an empty
        // list.
        currentDirectory = new File("/sdcard/Music/");
        showFolder(currentDirectory);
    }

    private void checkStoragePermission() {
        try {
            // Runtime permissions apply only from API 23 on. Older versions grant the permission
            // at install, so the folder loads directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Must match the case label in onRequestPermissionsResult, or the answer is
                // ignored and nothing loads.
                int permsRequestCode = 25811;

                if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    loadMusicFolder();
                } else {
                    // When the user has already denied once, a Snackbar explains why before asking
                    // again.
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        Snackbar.make(findViewById(android.R.id.content),
                                getString(R.string.infoPermissions),
                                Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(FileExplorerActivity.this, permissions, permsRequestCode);
                            }
                        }).show();
                    } else {
                        ActivityCompat.requestPermissions(this, permissions, permsRequestCode);
                    }
                }
            } else {
                loadMusicFolder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * MAIN METHODS - BEGIN
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentLayout takes the place of super.onCreate, which is why the lint check is
        // suppressed.
        setContentLayout(savedInstanceState, R.layout.activity_my_music, menuPosition);

        // Created before the permission check because loadMusicFolder can run synchronously from
        // it and appends to this list.
        playlist = new ArrayList<>();
        checkStoragePermission();

        // get banner
        adContainer = (RelativeLayout) findViewById(R.id.ad);
        if (adContainer != null) {
            try {
                showBanner(appConfig.getFirstBannerNetwork(), appConfig.getFirstBannerPlacementId());
            } catch (Exception e) {
                Log.e("FILE_EXPLORER_ACTIVITY", "ERROR SHOWING BANNER: " + e.getMessage());
                 e.printStackTrace();
            }
        }
    }

    private void playSong(FileItem file) {
        try {
            // add song to list
            Song cSong = new Song();
            cSong.setSongUrl(file.getPath());
            cSong.setSongTitle(file.getName());

            // avoid duplicates on list
            boolean isRepeated = false;
            // The loop stops at the first match, so at most one earlier entry with the same path
            // is removed.
            for (int i = 0; i < playlist.size() && !isRepeated; i++) {
                Song pSong = playlist.get(i);

                try {
                    if (pSong.getSongUrl().equals(cSong.getSongUrl())) {
                        // Example: with a playlist of [A, B, C] and B tapped, B is removed here
                        // and re-added at the front, giving [B, A, C].
                        playlist.remove(i);
                        isRepeated = true;
                    }
                } catch (Exception ex) {
                    Log.e("ONFILECLIC", ex.getMessage());
                }
            }

            // add selected song at first position to execute it first
            playlist.add(0, cSong);

            // convert list to json
            Gson g = new Gson();
            String songsJson = g.toJson(playlist);

            // get song data to send over bundle
            Bundle bundle = new Bundle();
            // The whole playlist goes to the player, not just the tapped file, with the tapped
            // song first.
            bundle.putString(SiteConstants.songsJsonKey, songsJson);

            Intent intent = new Intent(getApplicationContext(), PlayFileActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class Mp3FileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Each suffix is matched case-sensitively. "a.mp3" and "a.MP3" pass, while "a.Mp3"
            // does not.
            return (name.endsWith(".mp3") || name.endsWith(".MP3") || name.endsWith(".m4a")
                    || name.endsWith(".M4A"));
        }
    }

    private void showFolder(File directory) {
        // listFiles returns null when the directory cannot be read. The loop below then throws,
        // and the empty catch leaves itemsList empty.
        File listFile[] = directory.listFiles(new Mp3FileFilter());
        setTitle(getString(R.string.optionMyMusic));

        List<FileItem> itemsList = new ArrayList<FileItem>();

        try {

            // Every listed file is also appended to playlist, so showing a folder again adds its
            // songs a second time.
            for (File file : listFile) {
                if (file.isFile()) {
                    itemsList.add(new FileItem(file.getName(), "File Size: " + file.length(), file.getAbsolutePath()));

                    Song nSong = new Song();
                    nSong.setSongTitle(file.getName());
                    nSong.setSongUrl(file.getAbsolutePath());
                    playlist.add(nSong);
                }
            }
        } catch (Exception ex) {

        }

        // The order comes from FileItem's own comparison.
        Collections.sort(itemsList);

        adapter = new FileListAdapter(this, R.layout.row_file_chooser, itemsList);

        listView = (ListView) findViewById(R.id.listViewArchivos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FileItem file = adapter.getFile(position);
                // The type is compared case-insensitively. Any other type is treated as a playable
                // file.
                if (file.getType().equalsIgnoreCase("folder")
                        || file.getType().equalsIgnoreCase("parent directory")) {
                    currentDirectory = new File(file.getPath());
                    showFolder(currentDirectory);

                } else {
                    playSong(file);
                }
            }
        });

        tabLayout = (LinearLayout) findViewById(R.id.linearTabMusic);
        tabLayout.setBackgroundColor(getResources().getColor(themeColor));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 25811: {
                try {
                    // An empty grantResults, as when the request is cancelled, throws here. The
                    // catch turns that into a long toast and closes the screen.
                    boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (permissionGranted) {
                        loadMusicFolder();
                    } else {
                        // On denial the screen stays open without loading the folder.
                        Toast.makeText(getApplicationContext(), getString(R.string.errorPermissions), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.errorPermissions), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            break;
            default:
                break;
        }
    }
}

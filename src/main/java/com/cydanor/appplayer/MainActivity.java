/*
 * Shows the home screen's logo and banner. Outside downloader mode, a tap on the logo plays the
 * stored favorites. The favorites are read at each tap, so the list reflects changes made since
 * the screen opened. An empty list yields a toast instead of playback. A non-empty list is
 * serialized with Gson into a bundle under the shared songs key and passed to PlayCloudActivity.
 * checkForUpdates runs last, after the banner.
 */
package com.cydanor.appplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.support.FavoritesStore;
import com.cydanor.appplayer.support.SiteConstants;

import java.util.List;

public class MainActivity extends BaseActivity {
    private ImageView logoView;

    /**
     * The options menu position of this screen, passed to setContentLayout.
     */
    private int menuPosition = 1;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the findViewById calls below, since it sets the layout they search.
        setContentLayout(savedInstanceState, R.layout.activity_main, menuPosition);

        logoView = (ImageView) findViewById(R.id.ivLogo);

        // This is an exact, case-sensitive match. In downloader mode the logo gets the main image
        // and no click handler.
        if (appConfig.getAppModeName().equals("DOWNLOADER")) {
            logoView.setImageResource(R.drawable.main_logo);
        } else {
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // get favorites
                    List<Song> favList = FavoritesStore.getFavorites(getApplicationContext());

                    // check if we have at least one song as favorites
                    if (favList.size() == 0) {
                        Toast.makeText(v.getContext(), getString(R.string.noFavsAlready), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // convert list to json
                        Gson g = new Gson();
                        String songsJson = g.toJson(favList);

                        Bundle bundle = new Bundle();
                        bundle.putString(SiteConstants.songsJsonKey, songsJson);

                        Intent intent = new Intent(v.getContext(), PlayCloudActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        }

        // get banner
        adContainer = (RelativeLayout) findViewById(R.id.ad);
        // A banner is requested only when the layout holds an ad container.
        if (adContainer != null) {
            try {
                showBanner(appConfig.getFirstBannerNetwork(), appConfig.getFirstBannerPlacementId());
            } catch (Exception e) {
                // Banner failures are logged rather than thrown, so checkForUpdates still runs.
                Log.e("MAIN_ACTIVITY", "ERROR SHOWING BANNER: " + e.getMessage());
                e.printStackTrace();
            }
        }

        checkForUpdates();
    }
}

/*
 * Runs the launch screen: it downloads a remote JSON config, stores it in preferences, and loads
 * interstitial ads from several networks in a configured order. It also handles an optional
 * cross-promotion frame and, for the SoundCloud service, tests stream IDs one at a time. onCreate
 * starts ConfigLoadTask, whose handleConfig triggers onAdEvent, which loads the ads. The first
 * successful load starts SplashDelayTask, which then shows the first loaded ad in list order.
 * MainActivity opens only once both configLoaded and interstitialClosed are true. A VIEW intent
 * instead sends its file to PlayFileActivity once the config is settled.
 */
package com.cydanor.appplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanor.appplayer.ads.AdEventListener;
import com.cydanor.appplayer.ads.AdNetwork;
import com.cydanor.appplayer.ads.AdProvider;
import com.cydanor.appplayer.ads.AdmobAdProvider;
import com.cydanor.appplayer.ads.AppnextAdProvider;
import com.cydanor.appplayer.ads.FacebookAdProvider;
import com.cydanor.appplayer.ads.StartAppAdProvider;
import com.cydanor.appplayer.tasks.StreamUrlTask;
import com.cydanor.appplayer.listeners.UrlCallback;
import com.cydanor.appplayer.model.AppConfig;
import com.cydanor.appplayer.model.Interstitial2;
import com.cydanor.appplayer.model.InterstitialListener;
import com.cydanor.appplayer.model.InterstitialState;
import com.cydanor.appplayer.model.MusicService2;
import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.support.AppUtils;
import com.cydanor.appplayer.support.SiteConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;

public class SplashActivity extends Activity implements AdEventListener, InterstitialListener {

    // GENERAL
    private RelativeLayout loadingLayout;
    private ImageView logoImage;
    private TextView titleText;

    // CONFIG
    private AppConfig appConfig;
    /**
     * Written on the background thread in fetchConfig and read later on the UI thread by the
     * interstitial code; when parsing succeeds it is the same object handleConfig stores in
     * appConfig.
     */
    private AppConfig fetchedConfig;
    /**
     * One of the two gates in openMainIfReady. It is set once the SoundCloud test ends, whether an
     * ID is found or every ID fails, or straight away when the service is not SoundCloud.
     */
    private boolean configLoaded;

    // SOUNDCLOUD
    private StreamUrlTask soundCloudLoader;
    /**
     * Candidate IDs from the config, tried in array order by the StreamUrlTask chain.
     */
    private String[] soundCloudIds;
    /**
     * Position of the ID currently under test; onUrlFailed advances it by one per failure.
     */
    private int soundCloudIndex = 0;

    // INTERSTITIAL
    private Map<Integer, Interstitial2> interstitialsById;
    /**
     * Interstitials in the order of the chosen order row; showNextInterstitial scans it front to
     * back, so earlier entries win when several are loaded.
     */
    private List<Interstitial2> interstitials;
    /**
     * Second gate in openMainIfReady, set when an ad closes or when there is nothing loaded to
     * show.
     */
    private boolean interstitialClosed;
    /**
     * Row of the config's interstitial order table used by onAdEvent.
     */
    private static final Integer firstOrderIndex = 0;
    /**
     * Milliseconds SplashDelayTask waits after the first ad loads, so that ads loading in that
     * window can compete by list position.
     */
    private static final Integer interstitialTimeoutMs = 1500;

    // AD PROVIDERS
    private AdProvider appNextAd, facebookAd, admobAd, startAppAd;

    /**
     * Both listener fields point at this activity from onCreate onward.
     */
    public AdEventListener interstitialListener = null;
    public InterstitialListener configListener = null;

    // RETRY BUTTON WHEN INTERNET IS NOT AVAILABLE
    private Button retryButton;

    /**
     * Lets only the first LOADED callback start the delay; later loads just record their state.
     */
    private boolean delayPending = true;

    /**
     * Maps every configured interstitial by id, then resolves one row of ids into objects.
     * Example: order [[3,1],[2]] with intOrder 0 gives [interstitial 3, interstitial 1].
     */
    private void loadInterstitialOrder(int intOrder) {

        // Both collections are rebuilt on each call, so a second call replaces the list rather
        // than appending to it.
        interstitialsById = new HashMap<>();
        interstitials = new ArrayList<>();

        for (Interstitial2 interstitial : fetchedConfig.getInterstitials()) {
            interstitialsById.put(interstitial.getId(), interstitial);
        }

        try {
            // A row index past the end falls back to row 0. Example: intOrder 2 with two rows uses
            // row 0.
            if (intOrder >= fetchedConfig.getInterstitialOrder().length)
                intOrder = 0;

            int[] orderIds = fetchedConfig.getInterstitialOrder()[intOrder];
            for (int interstitialId : orderIds) {
                interstitials.add(interstitialsById.get(interstitialId));
            }

        } catch (IndexOutOfBoundsException e) {
            // An empty order table makes row 0 itself out of range. The list then stays empty, and
            // showNextIfAllFailed passes straight through to opening MainActivity.
            Log.e("SPLASH_ACTIVITY", "Add at least one interstitialOrder");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPlayFile() {
        // The player reads a JSON list of songs, as FileExplorerActivity.playSong hands it.
        Song song = new Song();
        // Builds a one-song list from the intent's data URI; the title is its last path segment,
        // so a URI ending in music/track.mp3 gets the title track.mp3.
        song.setSongUrl(getIntent().getData().toString());
        song.setSongTitle(getIntent().getData().getLastPathSegment());
        Bundle b = new Bundle();
        b.putString(SiteConstants.songsJsonKey, new Gson().toJson(Collections.singletonList(song)));

        Intent intent = new Intent(getApplicationContext(),
                PlayFileActivity.class);
        intent.putExtras(b);
        startActivity(intent);
        // Finishing here makes isFinishing true, which stops openMainIfReady from also starting
        // MainActivity.
        finish();
    }

    // TEST TO DEFINE WHEN MAIN ACTIVITY CAN BEGIN
    private void openMainIfReady() {
        // Both the config (including any SoundCloud check) and the interstitial close must be done
        // before leaving the splash; each path sets its flag and calls this. A splash that has
        // already handed a VIEW file to PlayFileActivity is finishing and opens nothing more.
        if (configLoaded && interstitialClosed && !isFinishing()) {
            Intent goToMain = new Intent(getApplicationContext(),
                    MainActivity.class);
            startActivity(goToMain);
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return to it.
            finish();
        }
    }

    /**
     * The interstitial must be in the list: indexOf would return -1 otherwise, and set would
     * throw. The state change has already been made on the object itself.
     */
    private void updateInterstitial(Interstitial2 interstitial) {
        int modIndex = interstitials.indexOf(interstitial);
        interstitials.set(modIndex, interstitial);
    }

    // SHOW THE NEXT INSTERSITIAL FROM THE LIST
    protected void showNextInterstitial() {
        // Shows only the first LOADED entry and returns. Example: [A FAILED, B LOADED, C LOADED]
        // shows B. Each case uses the provider field most recently created by loadInterstitial for
        // that network.
        Log.d("SPLASH_ACTIVITY", "Showing Interstitial! :)");
        for (Interstitial2 interstitial : interstitials) {
            if (interstitial.getState().equals(InterstitialState.LOADED)) {

                AdNetwork network = AdNetwork.valueOf(interstitial.getNetworkType());

                switch (network) {
                    case ADMOB:
                        admobAd.showInterstitial(interstitial);
                        break;

                    case STARTAPP:
                        startAppAd.showInterstitial(interstitial);
                        break;

                    case FACEBOOK:
                        facebookAd.showInterstitial(interstitial);
                        break;

                    case APPNEXT:
                        appNextAd.showInterstitial(interstitial);
                        break;
                }

                return;
            }
        }

        Log.d("SPLASH_ACTIVITY", "There are not insterstitial loaded to show. Starting MainActivity... ");
        // With nothing loaded there is no interstitial to wait for, so MainActivity opens once the
        // config is loaded too.
        interstitialClosed = true;
        openMainIfReady();
    }

    // With every interstitial failed, or none in the order, nothing will load to start the timer.
    private void showNextIfAllFailed() {
        // Returns at the first entry not yet FAILED. Example: [A FAILED, B INIT] keeps waiting. An
        // all-failed or empty list falls through to showNextInterstitial, which finds nothing
        // loaded and releases the interstitial gate.
        for (Interstitial2 interstitial : interstitials) {
            if (!interstitial.getState().equals(InterstitialState.FAILED)) {
                return;
            }
        }
        showNextInterstitial();
    }

    @Override
    public void onInterstitialShown(Interstitial2 interstitial) {
        // Closing is reported separately by onInterstitialClosed; this only records the state.
        interstitial.setState(InterstitialState.SHOWED);
        updateInterstitial(interstitial);
        Log.d("SPLASH_ACTIVITY", "On Interstitial Showed - INTERSTITIAL SHOWED " + interstitial.getNetworkType() + " - " + interstitial.getState().getValue());
    }

    // BUILDS THE INTERSTITIAL LIST AND STARTS LOADING EACH ONE
    @Override
    public void onAdEvent() {
        // Called from handleConfig once a config has been parsed, always with row 0. The final
        // check covers an empty order, or loads that have already reported failure, since then no
        // LOADED callback would ever start the timer.
        loadInterstitialOrder(firstOrderIndex);
        for (Interstitial2 interstitial : interstitials)
            loadInterstitial(interstitial);
        showNextIfAllFailed();
    }


    @Override
    public void onInterstitialLoaded(Interstitial2 interstitial) {
        interstitial.setState(InterstitialState.LOADED);
        updateInterstitial(interstitial);
        Log.d("SPLASH_ACTIVITY", "On Interstitial Loaded - INTERSTITIAL LOADED " + interstitial.getNetworkType() + " - " + interstitial.getState().getValue());

        // The flag is cleared before the task starts, so a second load arriving during the delay
        // cannot start a second timer.
        if (delayPending) {
            delayPending = false;
            new SplashDelayTask().execute(new Integer[]{interstitialTimeoutMs});
        }
    }

    @Override
    public void onBannerError() {
    }


    @Override
    public void onInterstitialFailed(Interstitial2 interstitial) {
        // Every failure rechecks the whole list, so the last one to fail is the one that moves the
        // splash on.
        interstitial.setState(InterstitialState.FAILED);
        updateInterstitial(interstitial);
        Log.d("SPLASH_ACTIVITY", "On Interstitial Failed - INTERSTITIAL FAILED " + interstitial.getNetworkType() + " - " + interstitial.getState().getValue());
        showNextIfAllFailed();
    }

    @Override
    public void onInterstitialClosed(Interstitial2 interstitial) {
        interstitial.setState(InterstitialState.CLOSED);
        updateInterstitial(interstitial);
        Log.d("SPLASH_ACTIVITY", "On Interstitial Closed - INTERSTITIAL CLOSED " + interstitial.getNetworkType() + " - " + interstitial.getState().getValue());
        // With a cross-promotion package set, MainActivity waits for the frame's close button,
        // which calls openMainIfReady itself.
        interstitialClosed = true;
        if (fetchedConfig.getCrossPromotionPackage().length() == 0) {
            openMainIfReady();
        }
    }

    @Override
    public void onAdUnavailable(Interstitial2 interstitial) {
        // Resetting to INIT means the entry is neither shown nor counted as FAILED by
        // showNextIfAllFailed.
        interstitial.setState(InterstitialState.INIT);
        updateInterstitial(interstitial);
        Log.d("SPLASH_ACTIVITY", "On Interstitial OutTime - INTERSTITIAL NOT LOADED IN TIME " + interstitial.getNetworkType() + " - " + interstitial.getState().getValue());
    }

    @Override
    public void onInterstitialClicked(Interstitial2 interstitial) {
        // OPENED is neither LOADED nor FAILED, so the entry is skipped by both
        // showNextInterstitial and the all-failed check.
        interstitial.setState(InterstitialState.OPENED);
        updateInterstitial(interstitial);
        Log.d("SPLASH_ACTIVITY", "On Interstitial Clicked - INTERSTITIAL CLICKED " + interstitial.getNetworkType() + " - " + interstitial.getState().getValue());
    }


    // LOAD THE GIVEN INTERSTITIAL WITH ITS AD PROVIDER
    protected void loadInterstitial(Interstitial2 interstitial) {
        // A network name that matches no AdNetwork constant becomes DUMMY, which no case handles.
        // Nothing loads for it, so it keeps its current state and never counts as FAILED.
        AdNetwork network;
        try {
            network = AdNetwork.valueOf(interstitial.getNetworkType());
        } catch (IllegalArgumentException e) {
            network = AdNetwork.DUMMY;
        }
        Log.d("SPLASH_ACTIVITY", "Loading " + interstitial.getNetworkType() + " - " + interstitial.getState().getValue());

        switch (network) {
            case ADMOB:
                // A new provider is created for every entry and overwrites the field, so
                // showNextInterstitial uses the latest provider for each network.
                admobAd = new AdmobAdProvider();
                admobAd.listener = this;
                admobAd.loadInterstitial(this, interstitial);
                break;

            case STARTAPP:
                startAppAd = new StartAppAdProvider();
                startAppAd.listener = this;
                startAppAd.loadInterstitial(this, interstitial);
                break;

            case FACEBOOK:
                facebookAd = new FacebookAdProvider();
                facebookAd.listener = this;
                facebookAd.loadInterstitial(this, interstitial);
                break;

            case APPNEXT:
                appNextAd = new AppnextAdProvider();
                appNextAd.listener = this;
                appNextAd.loadInterstitial(this, interstitial);
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);


        interstitialListener = this;
        configListener = this;

        retryButton = (Button) findViewById(R.id.buttonRetryConnection);
        loadingLayout = (RelativeLayout) findViewById(R.id.relativeLayoutLoading);
        titleText = (TextView) findViewById(R.id.titleSplashTextView);
        logoImage = (ImageView) findViewById(R.id.imageViewLogo);

        try {
            // check if connected; retrieve store json config if does
            if (AppUtils.isNetworkAvailable(this)) {

                ConfigLoadTask configLoader = new ConfigLoadTask();
                configLoader.listener = this;
                configLoader.execute(new String[]{getString(R.string.server_url)});

            } else {
                Toast toast = Toast.makeText(this, getString(R.string.noInternetConnection), Toast.LENGTH_LONG);
                toast.show();

                //BUTTON TO RETRY CONNECTION
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (AppUtils.isNetworkAvailable(SplashActivity.this)) {
                            retryButton.setVisibility(View.INVISIBLE);
                            ConfigLoadTask configLoader = new ConfigLoadTask();
                            configLoader.listener = SplashActivity.this;
                            configLoader.execute(new String[]{getString(R.string.server_url)});
                        } else {
                            Toast toast = Toast.makeText(SplashActivity.this, getString(R.string.noInternetConnection), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Any exception during setup skips the splash entirely and goes straight to
            // MainActivity.
            Intent goToMain = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(goToMain);
            finish();
        }
    }

    // DOWNLOADS AND PARSES THE APP CONFIG, THEN CHECKS SOUNDCLOUD IDS
    class ConfigLoadTask extends AsyncTask implements UrlCallback {

        /**
         * Receives onAdEvent after a config has been parsed.
         */
        private InterstitialListener listener;

        /**
         * Runs on the AsyncTask background thread with a 10000 ms timeout. It takes the page's
         * text, and the JSON is the piece after the first "#JSON#" marker. Example: "a #JSON# {…}
         * #JSON# b" parses "{…}". Text without a marker throws on properties[1], which is caught,
         * and the method returns null.
         */
        protected AppConfig fetchConfig(String... params) {
            try {
                String text = Jsoup.connect(params[0]).userAgent("Google Chrome").ignoreContentType(true).timeout(10000).get().text();
                String[] properties = text.split("#JSON#");

                String parsed = properties[1];

                Type type = new TypeToken<AppConfig>() {
                }.getType();

                Gson gson = new Gson();
                fetchedConfig = gson.fromJson(parsed, type);

                return fetchedConfig;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute, and receives null when the fetch or parse
         * failed.
         */
        protected void handleConfig(AppConfig config) {
            super.onPostExecute(config);

            appConfig = config;

            try {
                Gson gson = new Gson();
                AppUtils.setPreference(SplashActivity.this, "app_preferences", gson.toJson(config));

            } catch (Exception e) {
                e.printStackTrace();
            }

            loadingLayout.setVisibility(View.VISIBLE);
            if (config != null) {
                try {
                    // With a package set, the title and logo are hidden and a promotion frame is
                    // shown with a remote image, a store button and a close button.
                    if (config.getCrossPromotionPackage() != null && config.getCrossPromotionPackage().length() > 0) {
                        titleText.setVisibility(View.INVISIBLE);
                        logoImage.setVisibility(View.INVISIBLE);

                        final LinearLayout layout = (LinearLayout) findViewById(R.id.frameClose);
                        final RelativeLayout frame = (RelativeLayout) findViewById(R.id.frameCrossPromotion);
                        final ImageView close = (ImageView) findViewById(R.id.closeCrossPromotion);
                        Button btn = (Button) findViewById(R.id.buttonCross);
                        final ImageView image = (ImageView) findViewById(R.id.imageCross);

                        Picasso.with(getApplicationContext()).load(config.getCrossPromotionImage()).into(image);

                        btn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // The market scheme is tried first; if startActivity throws
                                    // because no app handles it, the catch opens the web store
                                    // page instead.
                                    Uri uri = Uri.parse("market://details?id=" + config.getCrossPromotionPackage());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(goToMarket);
                                } catch (Exception e) {
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + config.getCrossPromotionPackage());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(goToMarket);
                                }
                            }
                        });

                        close.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Closing hides the frame, restores the splash image and tries to
                                // open main, which succeeds only if both gates are already set.
                                layout.setVisibility(View.GONE);
                                frame.setVisibility(View.GONE);
                                Picasso.with(getApplicationContext()).load(R.drawable.splash_screen).into(image);
                                loadingLayout.setVisibility(View.VISIBLE);

                                openMainIfReady();
                            }
                        });

                        layout.setVisibility(View.VISIBLE);
                        frame.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e("SPLASH_ACTIVITY", "Error: " + e.getMessage());
                }
            }

            // For SoundCloud, configLoaded is left false until StreamUrlTask reports through
            // onUrlFound or onUrlFailed, starting from the current soundCloudIndex.
            if (appConfig != null && appConfig.getMusicService().equals(MusicService2.SERVICE_SOUNDCLOUD)) {
                soundCloudIds = appConfig.getScIDs();

                soundCloudLoader = new StreamUrlTask(getApplicationContext());
                soundCloudLoader.listener = this;

                try {
                    soundCloudLoader.execute(new String[]{appConfig.getUrlSCTest() + soundCloudIds[soundCloudIndex]});
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Without a SoundCloud check, the config counts as loaded at once, and a VIEW
                // intent goes straight to the player.
                configLoaded = true;
                if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                    openPlayFile();
                }
            }

            // call the Interstitial Listener in order to start the show; a config that could not
            // be read has no interstitials, and the splash stays loading.
            if (config != null) {
                listener.onAdEvent();
            }
        }

        @Override
        public void onUrlFound(Object track) {
            // Keeps only the working ID and saves it. Example: with IDs [a,b,c], a fails and
            // advances the index to 1, b succeeds, and the saved config holds [b].
            appConfig.setScIDs(new String[]{soundCloudIds[soundCloudIndex]});

            Gson gson = new Gson();
            AppUtils.setPreference(SplashActivity.this, "app_preferences", gson.toJson(appConfig));

            configLoaded = true;

            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                openPlayFile();
            }
            openMainIfReady();
        }

        @Override
        public void onUrlFailed(Object track) {
            // Advances to the next ID. Example: with three IDs all failing, the index goes 1, 2,
            // 3; at 3 the list is exhausted, a notice is shown and the first ID [a] is saved.
            soundCloudIndex++;

            if (soundCloudIndex >= soundCloudIds.length) {
                configLoaded = true;

                Toast toast = Toast.makeText(getApplicationContext(),
                        getString(R.string.limitSoundCloud), Toast.LENGTH_LONG);
                toast.show();

                appConfig.setScIDs(new String[]{soundCloudIds[0]});

                Gson gson = new Gson();
                AppUtils.setPreference(SplashActivity.this, "app_preferences", gson.toJson(appConfig));

                if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                    openPlayFile();
                }
                openMainIfReady();

            } else {
                try {
                    // A fresh StreamUrlTask is needed per attempt because an AsyncTask instance
                    // can execute only once.
                    soundCloudLoader = new StreamUrlTask(
                            getApplicationContext());
                    soundCloudLoader.listener = this;
                    soundCloudLoader.execute(new String[]{appConfig.getUrlSCTest() + soundCloudIds[soundCloudIndex]});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The array passed to execute is a String[] and arrives here as the params array
            // itself, so the cast holds.
            return fetchConfig((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread, which handleConfig needs for its view changes.
            handleConfig((AppConfig) result);
        }
    }

    // WAITS FOR TIME ARGUMENT ANS THEN CALLS INTERSTITIAL SHOW METHOD
    class SplashDelayTask extends AsyncTask {
        /**
         * Starts a separate thread that sleeps for the given time, then posts showNextInterstitial
         * to the UI thread; the AsyncTask itself returns null at once. An interrupted sleep still
         * goes on to show.
         */
        protected String delayThenShow(Integer... params) {
            final int delayMs = params[0];

            Log.d("SPLASH_ACTIVITY", "Waiting for " + delayMs + " miliseconds");

            new Thread(new Runnable() {
                public void run() {

                    try {
                        Thread.sleep(delayMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            showNextInterstitial();
                        }
                    });
                }
            }).start();

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute is called with an Integer[], so the cast holds.
            return delayThenShow((Integer[]) params);
        }
    }
}

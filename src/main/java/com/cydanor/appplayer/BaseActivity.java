/*
 * Common setup for the app's screens and the ad and menu plumbing they share. A subclass calls
 * setContentLayout from its onCreate. That method loads the AppConfig saved as JSON, the font and
 * the theme colour, then starts loading the in-app interstitials. createProvider maps a network
 * name to an AdProvider with this activity as its listener. The provider's callbacks write each
 * Interstitial2's state, and showInterstitial later scans those states for one that is LOADED. A
 * banner error falls back to the config's second banner at most once. The options menu is built
 * from menuItems, leaving out the item of the current screen.
 */
package com.cydanor.appplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.cydanor.appplayer.ads.AdEventListener;
import com.cydanor.appplayer.ads.AdNetwork;
import com.cydanor.appplayer.ads.AdProvider;
import com.cydanor.appplayer.ads.AdmobAdProvider;
import com.cydanor.appplayer.ads.AppnextAdProvider;
import com.cydanor.appplayer.ads.FacebookAdProvider;
import com.cydanor.appplayer.ads.StartAppAdProvider;
import com.cydanor.appplayer.model.AppConfig;
import com.cydanor.appplayer.model.Interstitial2;
import com.cydanor.appplayer.model.InterstitialState;
import com.cydanor.appplayer.support.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen but the splash: layout, saved config, font, theme colour, banner, the
 * in-app interstitial and the options menu that reaches the other screens.
 */
public class BaseActivity extends Activity implements AdEventListener {

    /**
     * Menu positions, the third argument of setContentLayout; a screen's own item is left out.
     */
    private static final int MENU_HOME = 1, MENU_MY_MUSIC = 3, MENU_PLAYLISTS = 6, MENU_SEARCH = 8, MENU_SETTINGS = 9;
    /**
     * Each pair is {menu id, title string}. The id is also used as the sort order in menu.add, so
     * the menu reads Home, My Music, Playlists, Search, Settings.
     */
    private static final int[][] menuItems = {{MENU_HOME, R.string.optionHome}, {MENU_SEARCH, R.string.optionSearch},
            {MENU_MY_MUSIC, R.string.optionMyMusic}, {MENU_PLAYLISTS, R.string.optionPlaylists},
            {MENU_SETTINGS, R.string.optionSettings}};

    /**
     * Set by setContentLayout; when the stored JSON cannot be parsed, an empty AppConfig is used
     * instead.
     */
    protected AppConfig appConfig;
    protected Typeface typeface;
    /**
     * Colour resource of the "theme" preference.
     */
    protected int themeColor;
    /**
     * Subclasses must assign this before calling showBanner, which uses it without a null check.
     */
    protected RelativeLayout adContainer;
    /**
     * The action that waits for the in-app interstitial to close ("PLAY_FILE", "DOWNLOAD_FILE").
     */
    protected String pendingAction = "";
    protected boolean isLocalFile;

    private int menuPosition;
    /**
     * Ensures the second banner is tried only once per screen.
     */
    private boolean secondBannerShown;
    /**
     * Holds only the interstitials of the chosen order, in that order; showInterstitial prefers
     * earlier entries.
     */
    private List<Interstitial2> interstitials = new ArrayList<>();
    /**
     * Keyed by interstitial id. Each loadInterstitial call replaces the entry, so a reload runs on
     * a new provider.
     */
    private Map<Integer, AdProvider> interstitialProviders = new HashMap<>();

    /**
     * Called by the screens in place of super.onCreate.
     */
    protected void setContentLayout(Bundle savedInstanceState, int layoutResId, int menuPosition) {
        // The framework's onCreate has to run before setContentView and everything after it.
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        this.menuPosition = menuPosition;

        try {
            // A parse failure leaves the screen with default config values, so the steps below
            // still run.
            appConfig = new Gson().fromJson(AppUtils.getPreference(this, "app_preferences"), AppConfig.class);
        } catch (Exception e) {
            appConfig = new AppConfig();
        }
        typeface = Typeface.createFromAsset(getAssets(), "roboto.ttf");
        themeColor = getThemeColor(AppUtils.getPreference(this, "theme"));
        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(themeColor)));
        }
        // This comes last because it reads the appConfig loaded above.
        loadInAppInterstitials();
    }

    /**
     * Unknown or unset themes are green sea, as in the players' applyTheme.
     */
    private int getThemeColor(String theme) {
        // Matching is exact and case-sensitive; for example, "amber" falls to the default colour.
        switch (theme) {
            case "AMBER":
                return R.color.action_bar_player_color_amber;
            case "INDIGO":
                return R.color.action_bar_player_color_indigo;
            case "ORANGE":
                return R.color.action_bar_player_color_orange;
            case "PINK":
                return R.color.action_bar_player_color_pink;
            case "RED":
                return R.color.action_bar_player_color_red;
            case "DARKGRAY":
                return R.color.action_bar_player_color_gray;
            case "BLUEGRAY":
                return R.color.action_bar_player_color_blue_gray;
            case "PURPLE":
                return R.color.action_bar_player_color_purple;
            default:
                return R.color.action_bar_player_color_green_sea;
        }
    }

    /**
     * A provider for the network name, or null for an unknown one.
     */
    private AdProvider createProvider(String networkName) {
        AdProvider provider;
        try {
            // valueOf throws IllegalArgumentException for a name that is not a constant, which is
            // caught below and turned into null, just like a constant with no provider.
            switch (AdNetwork.valueOf(networkName)) {
                case ADMOB:
                    provider = new AdmobAdProvider();
                    break;
                case FACEBOOK:
                    provider = new FacebookAdProvider();
                    break;
                case STARTAPP:
                    provider = new StartAppAdProvider();
                    break;
                case APPNEXT:
                    provider = new AppnextAdProvider();
                    break;
                default:
                    return null;
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Without the listener, the provider's load, show and close events would never reach this
        // activity's state callbacks.
        provider.listener = this;
        return provider;
    }

    /**
     * Puts the banner of that network into adContainer; an AdMob AdView is loaded here.
     */
    protected void showBanner(String network, String placementId) {
        // For an unknown network createProvider returns null, so this line throws; both callers
        // catch the exception.
        View banner = createProvider(network).createBanner(this, placementId);
        // Only the AdMob AdView is given its ad request here.
        if (banner instanceof AdView) {
            ((AdView) banner).loadAd(new AdRequest.Builder().build());
        }
        // Clearing the slot first means the second banner replaces the first instead of sitting
        // next to it.
        adContainer.removeAllViews();
        adContainer.addView(banner);
    }

    /**
     * The in-app interstitials are those of the second order, or of the first when there is one.
     */
    private void loadInAppInterstitials() {
        try {
            int[][] orders = appConfig.getInterstitialOrder();
            // With orders {{4,5},{7}} only interstitial 7 is used; with {{4,5}} both 4 and 5 are.
            // Every configured interstitial whose id matches is added, in the order's sequence.
            for (int interstitialId : orders[orders.length > 1 ? 1 : 0]) {
                for (Interstitial2 interstitial : appConfig.getInterstitials()) {
                    if (interstitial.getId() == interstitialId) {
                        interstitials.add(interstitial);
                        loadInterstitial(interstitial);
                    }
                }
            }
        } catch (Exception e) {
            // Interstitials added before the exception stay in the list and keep loading.
            Log.e("BASE_ACTIVITY", "No interstitials to load: " + e);
        }
    }

    /**
     * Loads the interstitial again, so that it can be shown next time.
     */
    protected void loadInterstitial(Interstitial2 interstitial) {
        // With an unknown network type no provider is stored, while the interstitial stays in the
        // list built by loadInAppInterstitials.
        AdProvider provider = createProvider(interstitial.getNetworkType());
        if (provider != null) {
            interstitialProviders.put(interstitial.getId(), provider);
            // The result arrives later, through onInterstitialLoaded or onInterstitialFailed,
            // which set the state that showInterstitial checks.
            provider.loadInterstitial(this, interstitial);
        }
    }

    /**
     * Shows the first loaded interstitial and returns it; null when none is loaded, and the caller
     * then acts at once instead of waiting for onInterstitialClosed.
     */
    protected Interstitial2 showInterstitial() {
        for (Interstitial2 interstitial : interstitials) {
            if (interstitial.getState().equals(InterstitialState.LOADED)) {
                // The state is not changed here; it becomes SHOWED only when the provider calls
                // onInterstitialShown.
                interstitialProviders.get(interstitial.getId()).showInterstitial(interstitial);
                return interstitial;
            }
        }
        return null;
    }

    /**
     * Offers the store page when the config names a newer version than the installed one.
     */
    protected void checkForUpdates() {
        try {
            int installedVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // For example, with a config value of 2 and installed version 1 the dialog appears;
            // with equal values nothing happens.
            if (appConfig.getLastVersionCode() > installedVersion) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.updateTitle)
                        .setMessage(R.string.updateMessage)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openStorePage();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        } catch (Exception e) {
            Log.e("BASE_ACTIVITY", "Error checking for updates: " + e);
        }
    }

    private void openStorePage() {
        try {
            // The market: link comes first. If no app handles it, startActivity throws, and the
            // same page opens in the web store instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int[] item : menuItems) {
            // The current screen's own entry is skipped, so no option reopens the screen already
            // showing.
            if (item[0] != menuPosition) {
                // The id doubles as the order, which keeps the items sorted by position no matter
                // how the array is arranged.
                menu.add(Menu.NONE, item[0], item[0], item[1]);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_HOME:
                new AppUtils().openMainActivity(this);
                return true;
            case MENU_SEARCH:
                askForSearch();
                return true;
            case MENU_MY_MUSIC:
                new AppUtils().openFileExplorer(this);
                return true;
            case MENU_PLAYLISTS:
                startActivity(new Intent(this, PlaylistsActivity.class));
                return true;
            case MENU_SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        // Ids not listed above are left to the platform's default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the words and opens SearchResultActivity with them as "parametros".
     */
    private void askForSearch() {
        final EditText input = new EditText(this);
        input.setHint(R.string.searchHint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.optionSearch)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BaseActivity.this, SearchResultActivity.class);
                        // The typed text goes through unchanged, even when it is empty.
                        intent.putExtra("parametros", input.getText().toString());
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onBannerError() {
        // The second banner is tried once; its own failure leaves the slot as it is.
        if (!secondBannerShown) {
            // The flag is set before the attempt, so an error from the second banner does not
            // trigger a third try.
            secondBannerShown = true;
            try {
                showBanner(appConfig.getSecondBannerNetwork(), appConfig.getSecondBannerPlacementId());
            } catch (Exception e) {
                Log.e("BASE_ACTIVITY", "ERROR SHOWING SECOND BANNER: " + e);
            }
        }
    }

    @Override
    public void onInterstitialFailed(Interstitial2 interstitial) {
        interstitial.setState(InterstitialState.FAILED);
    }

    @Override
    public void onInterstitialLoaded(Interstitial2 interstitial) {
        interstitial.setState(InterstitialState.LOADED);
    }

    @Override
    public void onAdUnavailable(Interstitial2 interstitial) {
        // The ad being unavailable returns the interstitial to INIT rather than FAILED.
        interstitial.setState(InterstitialState.INIT);
    }

    @Override
    public void onInterstitialClicked(Interstitial2 interstitial) {
        // A click marks it OPENED; the close and show callbacks overwrite this state later.
        interstitial.setState(InterstitialState.OPENED);
    }

    /**
     * Screens that wait for the interstitial override this, call super, and run their action.
     */
    @Override
    public void onInterstitialClosed(Interstitial2 interstitial) {
        // Subclasses that override this must call super first, so the state is CLOSED before their
        // pending action runs.
        interstitial.setState(InterstitialState.CLOSED);
    }

    @Override
    public void onInterstitialShown(Interstitial2 interstitial) {
        interstitial.setState(InterstitialState.SHOWED);
    }
}

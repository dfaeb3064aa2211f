package com.cydanor.appplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.support.FavoritesStore;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void logoToastsWithoutFavouritesAndOpensThemInCloudPlayer() {
        MainActivity main = home(Device.config());
        View logo = main.findViewById(R.id.ivLogo);

        // With no favourites saved, the logo only toasts and starts nothing.
        logo.performClick();
        assertEquals(main.getString(R.string.noFavsAlready), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Song song = new Song();
        song.setSongId("1003");
        song.setSongTitle("Thunder");
        song.setSongArtist("Brassica");
        // The song is not yet a favourite, so toggling it adds it.
        FavoritesStore.toggleFavorite(song, main);
        logo.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayCloudActivity.class.getName(), next.getComponent().getClassName());
        Song[] songs = Device.songsOf(next);
        assertEquals(1, songs.length);
        assertEquals("Thunder", songs[0].getSongTitle());
    }

    @Test
    public void downloaderModeLogoHasNoAction() {
        // Replacing the quoted "PLAYER" with "DOWNLOADER" switches the mode, and the logo then
        // gets no click listener.
        MainActivity main = home(Device.config("\"PLAYER\"", "\"DOWNLOADER\""));

        assertFalse(main.findViewById(R.id.ivLogo).hasOnClickListeners());
    }

    @Test
    public void onlyNewerVersionInConfigOffersStorePage() {
        home(Device.config());
        // The default config's version is not above the installed one, so no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising lastVersionCode to 2 makes the config newer than the installed app.
        MainActivity main = home(Device.config("\"lastVersionCode\": 1", "\"lastVersionCode\": 2"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the click work, so the store intent has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market: link is tried first, and here it succeeds.
        assertEquals("market://details?id=com.cydanor.appplayer", store.getDataString());
    }

    @Test
    public void bannerIsFirstNetworksAndSecondsAfterError() {
        MainActivity main = home(Device.config());
        ViewGroup ad = main.findViewById(R.id.ad);
        // The slot holds a single view, the first network's AdMob AdView.
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // Simulates a banner error; showBanner clears the slot before adding the second banner, so
        // it still holds one view.
        main.onBannerError();
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    private static MainActivity home(String config) {
        Device.start(null);
        // Saving the config before the build lets setContentLayout read it.
        Device.saveConfig(config);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}

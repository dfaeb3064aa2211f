/*
 * Covers the settings screen's theme boxes and contact button, and how the stored theme colours
 * other screens. Picking a box stores its theme name under the "theme" preference and restarts
 * SettingsActivity, and the restarted screen must show that box alone as checked. Players and the
 * main screen read the same preference, and their colour is checked after each change. BOXES and
 * THEMES are parallel arrays: index i pairs a box with its theme name, so both must keep the same
 * order and length.
 */
package com.cydanor.appplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;

import com.cydanor.appplayer.support.AppUtils;
import com.cydanor.appplayer.support.SiteConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static final int[] BOXES = {R.id.checkBoxAmber, R.id.checkBoxIndigo, R.id.checkBoxOrange,
            R.id.checkBoxPink, R.id.checkBoxGreenSea, R.id.checkBoxRed, R.id.checkBoxDarkGray,
            R.id.checkBoxBlueGray, R.id.checkBoxPurple};
    private static final String[] THEMES = {"AMBER", "INDIGO", "ORANGE", "PINK", "GREENSEA", "RED",
            "DARKGRAY", "BLUEGRAY", "PURPLE"};

    @Test
    public void eachThemeBoxStoresItsThemeAndRestartsWithOnlyItChecked() {
        SettingsActivity settings = settings();
        for (int i = 0; i < BOXES.length; i++) {
            settings.findViewById(BOXES[i]).performClick();
            assertEquals(THEMES[i], AppUtils.getPreference(settings, "theme"));
            assertOnlyChecked(settings, i);
            assertTrue(settings.isFinishing());
            Intent restart = shadowOf(settings).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());

            // Later rounds click on this rebuilt instance, so each round also proves that the
            // restarted screen still handles its boxes.
            settings = Robolectric.buildActivity(SettingsActivity.class, restart).create().get();
            assertOnlyChecked(settings, i);
        }
    }

    @Test
    public void themeColoursBaseScreensAndPlayers() {
        Application app = Device.start(null);
        Device.saveConfig(Device.config());
        Device.bindMusicService();
        // With no theme stored yet, players use the green sea colour.
        assertEquals(app.getColor(R.color.action_bar_player_color_green_sea), playerColor(PlayFileActivity.class));

        // A player opened after the preference changes takes the new colour.
        AppUtils.setPreference(app, "theme", "RED");
        assertEquals(app.getColor(R.color.action_bar_player_color_red), playerColor(PlayFileActivity.class));

        AppUtils.setPreference(app, "theme", "ORANGE");
        assertEquals(app.getColor(R.color.action_bar_player_color_orange), playerColor(PlayFileActivity.class));
        assertEquals(app.getColor(R.color.action_bar_player_color_orange), playerColor(PlayCloudActivity.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ActionBar has no getter for its background, so the colour is read by reflection from the
        // framework's private mContainerView and its mBackground.
        Object bar = ReflectionHelpers.getField(main.getActionBar(), "mContainerView");
        ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
        assertEquals(app.getColor(R.color.action_bar_player_color_orange), background.getColor());
    }

    @Test
    public void contactButtonOffersMailAppsForContactAddress() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.buttonContact).performClick();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose EXTRA_EMAIL holds just the one contact
        // address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"support@cydanor.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    private static int playerColor(Class<? extends Activity> screen) {
        // the one-song list as My Music hands it on
        Intent intent = new Intent().putExtra(SiteConstants.songsJsonKey,
                "[{\"songTitle\":\"Storm.mp3\",\"songUrl\":\"/sdcard/Music/Storm.mp3\"}]");
        Activity player = Device.open(screen, intent);
        // The cast requires the player's background to be a plain ColorDrawable.
        return ((ColorDrawable) player.findViewById(R.id.relativeLayoutPlayer).getBackground()).getColor();
    }

    private static void assertOnlyChecked(Activity settings, int checked) {
        for (int i = 0; i < BOXES.length; i++) {
            // The theme name is the failure message, so a box in the wrong state is named.
            assertEquals(THEMES[i], i == checked, ((CheckBox) settings.findViewById(BOXES[i])).isChecked());
        }
    }

    private static SettingsActivity settings() {
        Device.start(null);
        Device.saveConfig(Device.config());
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }
}

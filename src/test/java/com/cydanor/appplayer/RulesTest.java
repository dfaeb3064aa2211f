/*
 * Checks small rules of the app one at a time under Robolectric. It covers how AppConfig picks its
 * mode and music service from a single JSON field, how times and play progress are formatted, how
 * SoundCloud and QQ Music answers become Song objects, and how MusicService moves through its
 * playlist. The config helper builds each AppConfig with Gson from a one-field JSON object, so
 * each assertion sees only that field set. The last test starts the app through Device and binds
 * the service before setting and skipping the playlist.
 */
package com.cydanor.appplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cydanor.appplayer.listeners.StatusListener;
import com.cydanor.appplayer.model.AppConfig;
import com.cydanor.appplayer.model.MusicService2;
import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.service.MusicService;
import com.cydanor.appplayer.support.AppUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A null value gives "{}", which leaves the field at AppConfig's default; otherwise
     * config("appMode", "D") gives {"appMode":"D"}.
     */
    private static AppConfig config(String field, String value) {
        return new Gson().fromJson(value == null ? "{}" : "{\"" + field + "\":\"" + value + "\"}", AppConfig.class);
    }

    @Test
    public void configModeByFirstLetterAndServiceByCode() {
        // A full name keeps its mode, a lone "D" already gives DOWNLOADER, and an unknown letter
        // such as "X" falls back to LOCAL.
        assertEquals("PLAYER", config("appMode", "PLAYER").getAppModeName());
        assertEquals("DOWNLOADER", config("appMode", "D").getAppModeName());
        assertEquals("LOCAL", config("appMode", "LOCAL").getAppModeName());
        assertEquals("LOCAL", config("appMode", "X").getAppModeName());
        // S and Q pick their service, while an unknown code "Z" and a missing field both come out
        // as SoundCloud, so SoundCloud is the default.
        assertEquals(MusicService2.SERVICE_SOUNDCLOUD, config("musicService", "S").getMusicService());
        assertEquals(MusicService2.SERVICE_QQMUSIC, config("musicService", "Q").getMusicService());
        assertEquals(MusicService2.SERVICE_SOUNDCLOUD, config("musicService", "Z").getMusicService());
        assertEquals(MusicService2.SERVICE_SOUNDCLOUD, config("musicService", null).getMusicService());
    }

    @Test
    public void timesAndProgress() {
        // 3723000 ms is 3723 s, that is 1 h, 2 min and 3 s, each part padded to two digits.
        assertEquals("01:02:03", AppUtils.formatTime(3723000));
        // 90061000 ms is 90061 s = 25 × 3600 + 61, so hours above 24 are printed as they are.
        assertEquals("25:01:01", AppUtils.formatTime(90061000));
        // whole seconds only: 1.999 s of 4 s is 25 %
        assertEquals(25, new PlayCloudActivity().computeProgress(1999, 4000));
        assertEquals(25, new PlayFileActivity().computeProgress(1999, 4000));
        // A preference that was never set reads back as the string "-1", not null.
        assertEquals("-1", AppUtils.getPreference(RuntimeEnvironment.getApplication(), "absent"));
    }

    @Test
    public void parsesSoundCloudTracks() {
        // One SoundCloud track: the numeric id becomes the string "1002", &amp; in the title and
        // username is decoded, and playback_count 1234 is shown with a dot as the thousands
        // separator.
        List<Song> songs = AppUtils.parseSongs("[{\"id\":1002,\"title\":\"Sunrise &amp; Dawn\",\"playback_count\":1234,"
                + "\"permalink_url\":\"http://soundcloud.com/k/sunrise\",\"artwork_url\":\"http://i/c.jpg\","
                + "\"user\":{\"username\":\"Kelpie &amp; Moss\"}}]");
        Song s = songs.get(0);
        assertEquals("1002", s.getSongId());
        assertEquals("Sunrise & Dawn", s.getSongTitle());
        assertEquals("Kelpie & Moss", s.getSongArtist());
        assertEquals("http://soundcloud.com/k/sunrise", s.getSongUrl());
        assertEquals("http://i/c.jpg", s.getSongCover());
        assertEquals("1.234", s.getFormattedPlaybacks());
        // a stray quote inside a value breaks the JSON; the fallback drops it
        songs = AppUtils.parseSongs("[{\"id\":1,\"title\":\"Say \"hi\" now\",\"user\":{\"username\":\"Vantor\"}}]");
        assertEquals(1, songs.size());
        assertEquals("Say hi now", songs.get(0).getSongTitle());
    }

    @Test
    public void parsesQqSearchResult() {
        // QQ Music hits sit under "list", and songname, singername and m4a map to title, artist
        // and URL, with entities decoded as for SoundCloud.
        Song s = AppUtils.parseTrackList("{\"retcode\":0,\"list\":[{\"id\":7,\"songname\":\"Rock &amp; Roll\","
                + "\"singername\":\"Brassica\",\"m4a\":\"http://qq/7.m4a\"}]}").get(0);
        assertEquals("7", s.getSongId());
        assertEquals("Rock & Roll", s.getSongTitle());
        assertEquals("Brassica", s.getSongArtist());
        assertEquals("http://qq/7.m4a", s.getSongUrl());
    }

    @Test
    public void skipTrackWrapsForwardAndStopsBackAtFirst() {
        Device.start(null);
        MusicService service = Device.bindMusicService();
        service.setPlaybackListener(new StatusListener() {
            public void onStatus(String status) {
            }

            public void onFinish() {
            }
        });
        List<Song> files = new ArrayList<>();
        for (String name : new String[] {"a", "b", "c"}) {
            Song s = new Song();
            s.setSongUrl(Device.MUSIC + "/" + name + ".mp3");
            files.add(s);
        }
        service.setPlaylist(files);
        // From index 0 a step back stays at 0, while a step forward from the last index, 2, wraps
        // to 0 and loads the first file into the player.
        service.skipTrack(-1);
        assertEquals(0, service.getCurrentIndex());
        service.skipTrack(1);
        service.skipTrack(1);
        assertEquals(2, service.getCurrentIndex());
        service.skipTrack(1);
        assertEquals(0, service.getCurrentIndex());
        assertEquals(Device.source(files.get(0).getSongUrl()), shadowOf(service.getMediaPlayer()).getDataSource());
    }
}

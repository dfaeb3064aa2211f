package com.cydanor.appplayer.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.cydanor.appplayer.tasks.DownloadLinkTask;
import com.cydanor.appplayer.listeners.ResultListener;
import com.cydanor.appplayer.listeners.StatusListener;
import com.cydanor.appplayer.model.AppConfig;
import com.cydanor.appplayer.model.MusicService2;
import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.support.AppUtils;
import com.cydanor.appplayer.support.SiteConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays through the playlist. SoundCloud songs resolve their stream URL through a task first, and
 * the result arrives in onDownloadLink.
 */
public class MusicService extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        ResultListener {

    private List<Song> playlist;
    private MediaPlayer mediaPlayer;
    private int currentIndex;
    /**
     * Static, so the listener is shared by every instance and outlives the service.
     */
    private static StatusListener playbackListener;
    private String currentSource;
    private AppConfig settings;

    private final IBinder binder = new LocalBinder();

    public MusicService() {
        playlist = new ArrayList<>();
    }

    /**
     * On the QQ music branch the index is not bounds-checked; setPlaylist starts at 0 and skipTrack
     * stays in range, so only an empty playlist throws IndexOutOfBounds, which the catch only logs.
     */
    public void startPlayback() {
        if (settings.getMusicService().equals(MusicService2.SERVICE_QQMUSIC)) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(playlist.get(currentIndex).getSongUrl());
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.e("MUSIC_SERVICE", "Error setting data source", e);
            }

        } else {
            try {
                if (currentIndex >= playlist.size()) {
                    currentIndex = 0;
                }
                Song playSong = playlist.get(currentIndex);
                // An http URL means a SoundCloud song: its stream URL is fetched asynchronously
                // instead of played directly.
                if (playSong.getSongUrl() != null && playSong.getSongUrl().contains("http")) {
                    currentSource = SiteConstants.soundcloudStreamUrl.replaceAll("IIIIIIIII", playSong.getSongId())
                            .replaceAll("CCCCCCCCC", settings.getScIDs()[0]);
                    DownloadLinkTask downloadLinkTask = new DownloadLinkTask();
                    downloadLinkTask.listener = this;
                    downloadLinkTask.execute(new String[]{currentSource});
                } else {
                    currentSource = playSong.getSongUrl();
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(playSong.getSongUrl());
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        Log.e("MUSIC_SERVICE", "Error setting data source", e);
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.e("MUSIC_SERVICE_2", "Error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects a new track and starts playing it
     *
     * @param direction 1 for next track, -1 for previous track
     */
    public void skipTrack(int direction) {
        // Forward wraps from the last song to the first. Backward stops at 0, and any other
        // direction just restarts the current song.
        if (direction == 1) {
            if (currentIndex == (playlist.size() - 1)) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }
        } else if (direction == -1) {
            if (currentIndex != 0) {
                currentIndex--;
            }
        }
        startPlayback();
    }

    public void setPlaybackListener(StatusListener playbackListener) {
        MusicService.playbackListener = playbackListener;
    }

    /**
     * The list is kept by reference, not copied, and playback starts at its first song.
     */
    public void setPlaylist(List<Song> p) {
        this.playlist = p;
        currentIndex = 0;
        startPlayback();
    }

    public void resume() {
        mediaPlayer.start();
    }

    /**
     * This callback carries the resolved stream URL, or null when none could be had; that song is
     * then skipped, as a MediaPlayer error skips it. The player is released and rebuilt because
     * stop and reset can fail if it is in the error state.
     */
    @Override
    public void onDownloadLink(Object result) {
        if (result == null) {
            onCompletion(mediaPlayer);
            return;
        }
        currentSource = (String)result;
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            Log.e("MUSIC_SERVICE", "El servicio estaba en el estado de ERROR", e);
        }
        try {
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Set listeners
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);

            mediaPlayer.setDataSource(currentSource);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("MUSIC_SERVICE", "Error setting data source", e);
        }
    }

    @Override
    public void onBitmapResult(Object result) {

    }

    @Override
    public void onStringResult(Object result) {

    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public Song getCurrentTrack() {
        return playlist.get(currentIndex);
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The next song is started before the listener is told the current one finished. If no
     * listener was set, this throws.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        skipTrack(1);
        playbackListener.onFinish();
    }

    /**
     * Create new MP
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Type appSettings = new com.google.gson.reflect.TypeToken<AppConfig>(){}.getType();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        try {
            // A missing preference comes back as "-1", which Gson reads as a number, not an
            // AppConfig, so it throws and the defaults are used.
            settings = gson.fromJson(AppUtils.getPreference(this, "app_preferences"), appSettings);
        } catch (Exception excp) {
            settings = new AppConfig();
        }

        currentIndex = 0;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Set listeners
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Returning false makes MediaPlayer call onCompletion next, which skips to the following song.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // The listener gets the URL actually played: the song URL for QQ music and local files,
        // otherwise the resolved stream.
        if (settings.getMusicService().equals(MusicService2.SERVICE_QQMUSIC)) {
            playbackListener.onStatus(playlist.get(currentIndex).getSongUrl());
        } else {
            playbackListener.onStatus(currentSource);
        }
    }

    /**
     * Releases the player on unbind and stops the service, which would otherwise be bound again
     * with its released player; the next binding creates a new service. Returning false means
     * onRebind is not used.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        mediaPlayer.stop();
        mediaPlayer.release();
        stopSelf();
        return false;
    }

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

}

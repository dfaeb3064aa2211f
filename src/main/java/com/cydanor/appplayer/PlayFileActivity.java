/*
 * Plays a playlist that arrives as JSON in the launching intent's extras, through a bound
 * MusicService, and mirrors the service's state on screen and in an ongoing notification. onCreate
 * parses the playlist, binds the views and builds the service connection, then registers a
 * receiver for the notification buttons. onStart binds and starts the service, and the connection
 * hands the service the playlist and this activity as its listener. Each onStatus call wires the
 * controls to the service, refreshes the notification and starts a 100 ms handler loop that moves
 * the seek bar and the elapsed time. Skips and onFinish remove that loop, and onDestroy
 * unregisters, unbinds and cancels the notification.
 */
package com.cydanor.appplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanor.appplayer.listeners.StatusListener;
import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.service.MusicService;
import com.cydanor.appplayer.support.AppUtils;
import com.cydanor.appplayer.support.SiteConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements StatusListener so the service can call onStatus and onFinish, and it gets this
 * listener only after musicService is stored.
 */
public class PlayFileActivity extends BaseActivity implements StatusListener {
    /**
     * Local player tested by the first play listener, by onPause and by onDestroy; the seek bar
     * and the progress loop use the service's player instead.
     */
    protected MediaPlayer mediaPlayer;

    /**
     * Launch intent's extras; the playlist JSON is read from them under
     * SiteConstants.songsJsonKey.
     */
    protected Bundle extras;

    protected ImageButton favButton;
    protected ImageButton playButton;
    protected ImageButton nextButton;
    protected ImageButton previousButton;

    protected TextView artistText;
    protected TextView titleText;
    protected TextView startTimeText;
    protected TextView endTimeText;
    protected TextView currentSongText;
    protected SeekBar seekBar;
    protected ProgressBar loadingProgressBar;
    protected RelativeLayout playerLayout;

    /**
     * Created while the activity is built on the main thread, so updateTimeTask runs there and may
     * touch views.
     */
    protected Handler handler = new Handler();

    /**
     * Most recently created or resumed player; ControlReceiver compares itself against it.
     */
    private static PlayFileActivity instance;
    /**
     * Built in onCreate; used by the bindService call in onStart and the unbindService call in
     * onDestroy.
     */
    private ServiceConnection serviceConnection;
    private ControlReceiver controlReceiver;
    /**
     * Null until the first onStart; once set, later onStart calls neither bind nor start the
     * service again.
     */
    private Intent serviceIntent;
    /**
     * Null until onServiceConnected runs with a non-empty playlist; the button, seek-bar and
     * receiver handlers all dereference it.
     */
    private MusicService musicService;
    /**
     * Replaced in onCreate by the parsed JSON, which may leave it empty or null;
     * onServiceConnected checks for both.
     */
    private List<Song> playlist = new ArrayList<>();
    /**
     * Passed to setContentLayout together with the layout.
     */
    private int menuPosition = 5;

    public static PlayFileActivity getInstance() {
        return instance;
    }

    /**
     * Builds the notification again from the service's current track on every call and posts it
     * under one fixed id, so each call replaces the previous notification rather than adding
     * another. musicService must already be set.
     */
    private void showNotification(boolean isPaused) {
        String title = musicService.getCurrentTrack().getSongTitle();
        String album = musicService.getCurrentTrack().getSongArtist();

        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        Intent intent = new Intent(getApplicationContext(), PlayFileActivity.class);
        // CLEAR_TOP with SINGLE_TOP makes a tap on the notification bring back an existing player
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), Intent.FLAG_ACTIVITY_NEW_TASK, intent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
            .setSmallIcon(R.drawable.ic_play_arrow_white_48dp)
            .setContentIntent(pendingIntent)
            .setContentTitle(title);

        Notification notification = mBuilder.build();
        notification.bigContentView = remoteViews;

        // These actions must match the ones added to the filter in onCreate, or the button
        // broadcasts never reach ControlReceiver.
        Intent nextIntent = new Intent("com.cydanor.appplayer.file.next");
        Intent playIntent = new Intent("com.cydanor.appplayer.file.play");
        Intent pauseIntent = new Intent("com.cydanor.appplayer.file.pause");
        Intent previousIntent = new Intent("com.cydanor.appplayer.file.previous");
        Intent closeIntent = new Intent("com.cydanor.appplayer.file.close");

        // All five use request code 0 but have different actions, so each gets its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes one that already exists.
        remoteViews.setOnClickPendingIntent(R.id.btnNext, PendingIntent.getBroadcast(getApplicationContext(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btnPause, PendingIntent.getBroadcast(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, PendingIntent.getBroadcast(getApplicationContext(), 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btnClose, PendingIntent.getBroadcast(getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The same RemoteViews object is also the expanded view set above, so the visibility and
        // text changes below show in both.
        notification.contentView = remoteViews;

        // Paused shows the play button; callers pass true right after pause() and false after
        // resume().
        if (isPaused) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
        }

        notification.contentView.setTextViewText(R.id.textSongName, title);
        notification.contentView.setTextViewText(R.id.textAlbumName, album);
        notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.logo_lp);
        notification.flags |= Notification.FLAG_ONGOING_EVENT; //Ongoing: the user cannot dismiss it
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // onDestroy and the close action cancel this same id, so all three must stay in step.
        notificationManager.notify(182237499, notification);
    }

    /**
     * Looks up and styles the views. It must run after setContentLayout and before any listener or
     * onStatus uses the views. The play button starts hidden until onStatus shows it.
     */
    private void bindViews() {
        loadingProgressBar = (ProgressBar) findViewById(R.id.progressBarLoadAd);
        loadingProgressBar.setVisibility(View.INVISIBLE);
        playerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPlayer);

        favButton = (ImageButton) findViewById(R.id.buttonFav);
        favButton.setImageResource(R.drawable.ic_cloud_download_white_36dp);
        favButton.setVisibility(View.INVISIBLE);

        nextButton = (ImageButton) findViewById(R.id.buttonNext);
        previousButton = (ImageButton) findViewById(R.id.buttonPrevious);

        startTimeText = (TextView) findViewById(R.id.tvTimeSongStart);
        endTimeText = (TextView) findViewById(R.id.tvTimeSongEnd);
        currentSongText = (TextView) findViewById(R.id.tvCurrentSong);

        currentSongText.setTypeface(typeface);
        endTimeText.setTypeface(typeface);
        startTimeText.setTypeface(typeface);

        artistText = (TextView) findViewById(R.id.tvSongArtist);
        titleText = (TextView) findViewById(R.id.tvSongTitle);

        artistText.setTypeface(typeface);
        titleText.setTypeface(typeface);

        playButton = (ImageButton) findViewById(R.id.buttonPlay);
        playButton.setVisibility(View.INVISIBLE);
        // Drives the local mediaPlayer; setupListeners later replaces this listener with one that
        // drives the service.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    try {
                        mediaPlayer.start();
                        playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                        startProgressUpdates();
                    } catch (Exception ex) {
                        Log.d("ERROR AL LEER FICHERO", ex.getMessage());
                    }
                } else {
                    handler.removeCallbacks(updateTimeTask);
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                }
            }
        });

        seekBar = (SeekBar) findViewById(R.id.seekProgresBar);
        seekBar.setProgress(0);
        // A maximum of 100 makes progress a percentage, the same scale computeProgress returns.
        seekBar.setMax(100);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Only user drags seek. The progress loop's own setProgress calls arrive with
                // fromUser false, so they do not feed back into seekTo.
                if (fromUser) {
                    int progressSeekbar = sb.getProgress();
                    // Turns a percent into milliseconds, multiplying before dividing so integer
                    // division keeps precision, e.g. 25 of a 200000 ms track gives 25 * 200000 /
                    // 100 = 50000 ms.
                    int playPositionInMilliseconds = progressSeekbar * musicService.getMediaPlayer().getDuration() / 100;
                    musicService.getMediaPlayer().seekTo(playPositionInMilliseconds);
                }
            }

            public void onStartTrackingTouch(SeekBar sb) {
            }

            public void onStopTrackingTouch(SeekBar sb) {
            }
        });
    }

    /**
     * Wires the controls to the service and fills the track labels. It runs on every onStatus
     * call, and each set call replaces the earlier listener rather than adding one.
     */
    private void setupListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService.isPlaying()) {
                    musicService.pause();
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                    // The notification is redrawn to match the button, so both show the same
                    // state.
                    showNotification(true);
                } else {
                    musicService.resume();
                    playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                    showNotification(false);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the loop first keeps a later startProgressUpdates from running two
                // loops at once.
                handler.removeCallbacks(updateTimeTask);
                musicService.skipTrack(1);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(updateTimeTask);
                musicService.skipTrack(-1);
            }
        });

        // Only the playing case is set here; otherwise the button keeps the icon it already has.
        if (musicService.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_pause_white_48dp);
        }

        seekBar.setProgress(0);
        seekBar.setMax(100);

        // Same mapping as in bindViews; this listener replaces the earlier one.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (fromUser) {
                    int progressSeekbar = sb.getProgress();
                    int playPositionInMilliseconds = progressSeekbar * musicService.getMediaPlayer().getDuration() / 100;
                    musicService.getMediaPlayer().seekTo(playPositionInMilliseconds);
                }
            }

            public void onStartTrackingTouch(SeekBar sb) {
            }

            public void onStopTrackingTouch(SeekBar sb) {
            }
        });

        titleText.setText(musicService.getCurrentTrack().getSongTitle());
        endTimeText.setText(AppUtils.formatTime(musicService.getMediaPlayer().getDuration()));
        artistText.setText(musicService.getCurrentTrack().getSongArtist());

        // Shows a 1-based position: the int sum is taken before the string joins, so index 2 of 5
        // songs reads 3/5. A single song shows no counter.
        if (playlist.size() > 1) {
            currentSongText.setText(musicService.getCurrentIndex() + 1 + "/" + playlist.size());
        } else {
            currentSongText.setText("");
        }
    }

    /**
     * Colours the player background from the saved "theme" preference, and any unlisted value
     * falls back to green sea. The value must not be null, since a string switch on null throws
     * NullPointerException.
     */
    private void applyTheme() {
        String themeNow = AppUtils.getPreference(getApplicationContext(), "theme");

        switch (themeNow) {
            case "INDIGO":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_indigo));
                break;
            case "BLUEGRAY":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_blue_gray));
                break;
            case "PINK":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_pink));
                break;
            case "GREENSEA":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_green_sea));
                break;
            case "DARKGRAY":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_gray));
                break;
            case "RED":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_red));
                break;
            case "AMBER":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_amber));
                break;
            case "PURPLE":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_purple));
                break;
            case "ORANGE":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_orange));
                break;
            default:
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_green_sea));
                break;
        }

    }

    /**
     * Works in whole seconds, so sub-second progress is dropped, e.g. 59500 of 120000 ms gives
     * 59/120 = 49. A total under one second divides by zero, giving NaN or infinity, whose
     * int value is 0 or Integer.MAX_VALUE.
     */
    public int computeProgress(long start, long total) {
        long startSeconds = (int) (start / 1000);
        long totalSeconds = (int) (total / 1000);

        double percentage = ((double) startSeconds / (double) totalSeconds) * 100;

        return (int) percentage;
    }

    /**
     * Called by the service through the listener set in onServiceConnected, and the status text is
     * not read. It refreshes the notification, controls and labels, starts the progress loop and
     * reveals the play button that bindViews hid.
     */
    @Override
    public void onStatus(String status) {
        showNotification(false);
        setupListeners();
        startProgressUpdates();
        titleText.setText(musicService.getCurrentTrack().getSongTitle());

        if (playButton.getVisibility() != View.VISIBLE)
            playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the change to the UI thread, so callers such as ControlReceiver can use it; true shows
     * the play icon and false shows the pause icon.
     */
    public void updatePlayIcon(final boolean isPaused) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPaused) {
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                }
            }
        });
    }

    public void startProgressUpdates() {
        // The first tick comes after 100 ms; each run then posts itself again.
        handler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Sets the seek bar from the service player's position every 100 ms. It reposts itself before
     * updating the elapsed time, so the loop survives a failure in that step, and only
     * removeCallbacks stops it. An exception before the repost, such as a null musicService, is
     * logged and ends the loop.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            try {
                long totalDuration = musicService.getMediaPlayer().getDuration();
                long currentDuration = musicService.getMediaPlayer().getCurrentPosition();

                int percentage = computeProgress(currentDuration, totalDuration);
                seekBar.setProgress(percentage);

                handler.postDelayed(this, 100);

                // The elapsed label moves only while playing, so a paused track keeps its last
                // shown time.
                if (musicService.getMediaPlayer() != null) {
                    if (musicService.getMediaPlayer().isPlaying()) {
                        startTimeText.setText(AppUtils.formatTime(musicService.getMediaPlayer().getCurrentPosition()));
                    }
                }
            } catch (Exception ex) {
                Log.d("mUpdateTimeTask", "ERROR UPDATING TIME TASK", ex);
            }
        }
    };

    @Override
    public void onFinish() {
        handler.removeCallbacks(updateTimeTask);
    }

    /**
     * Layout is set through setContentLayout rather than a direct super.onCreate call, which the
     * annotation keeps lint from flagging.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentLayout(savedInstanceState, R.layout.activity_play_song, menuPosition);
        extras = getIntent().getExtras();
        // Static reference read by the receiver via getInstance(); onResume sets it again, so it
        // points to the player in front.
        instance = this;
        ImageView ninjaImage = (ImageView) findViewById(R.id.imageViewNinja);
        ninjaImage.setBackgroundColor(getResources().getColor(themeColor));
        // The anonymous subclass keeps the generic type List<Song>, so Gson builds Song objects
        // rather than maps.
        Type listType = new TypeToken<List<Song>>() {
        }.getType();

        Gson gson = new Gson();

        try {
            // A null extras bundle throws here and falls back to an empty list; an absent key
            // makes Gson return null instead.
            playlist = gson.fromJson(extras.getString(SiteConstants.songsJsonKey), listType);
        } catch (Exception ex) {
            playlist = new ArrayList<>();
        }

        bindViews();

        applyTheme();

        if (serviceConnection != null)
            unbindService(serviceConnection);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // With no songs the service reference is never stored, so musicService stays null
                // and no listener is set.
                if (playlist != null && playlist.size() > 0) {
                    MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
                    musicService = binder.getService();
                    musicService.setPlaylist(playlist);
                    // The listener is set after the reference and playlist are stored, so onStatus
                    // and onFinish can rely on musicService.
                    musicService.setPlaybackListener(PlayFileActivity.this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        controlReceiver = new ControlReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Broadcasts without categories still match this filter, and the notification's intents
        // add none.
        intentFilter.addCategory(getPackageName() + ".file");
        intentFilter.addAction("com.cydanor.appplayer.file.play");
        intentFilter.addAction("com.cydanor.appplayer.file.pause");
        intentFilter.addAction("com.cydanor.appplayer.file.next");
        intentFilter.addAction("com.cydanor.appplayer.file.previous");
        intentFilter.addAction("com.cydanor.appplayer.file.close");

        // Unregistered in onDestroy; the receiver lives as long as this activity.
        registerReceiver(controlReceiver, intentFilter);

        adContainer = (RelativeLayout) findViewById(R.id.ad);

        // The banner is optional per layout, and errors are logged so they cannot stop the
        // activity from starting.
        if (adContainer != null) {
            try {
                showBanner(appConfig.getFirstBannerNetwork(), appConfig.getFirstBannerPlacementId());
            } catch (Exception ex) {
                Log.e("PLAY_FILE_ACTIVITY", "ERROR SHOWING BANNER: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(controlReceiver);
        // Unbinding alone does not end the service, because onStart also started it with
        // startService.
        unbindService(serviceConnection);
        handler.removeCallbacks(updateTimeTask);
        // With the receiver gone its buttons no longer act, so the notification goes too.
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(182237499);

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses only the local player; playback through musicService goes on.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The serviceIntent guard keeps bind and start to once per instance, matching the single
        // unbind in onDestroy.
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, MusicService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
            handler.removeCallbacks(updateTimeTask);
        }
    }

    /**
     * Play and pause actions both toggle on the service's current state, so a button that is out
     * of date still flips playback.
     */
    class ControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every player alive has a receiver; only the one in front acts.
            if (getInstance() != PlayFileActivity.this) {
                return;
            }
            switch (intent.getAction()) {
                case "com.cydanor.appplayer.file.play":
                    if (musicService.isPlaying()) {
                        getInstance().updatePlayIcon(true);
                        musicService.pause();
                        showNotification(true);
                    } else {
                        getInstance().updatePlayIcon(false);
                        musicService.resume();
                        showNotification(false);
                    }
                    break;
                case "com.cydanor.appplayer.file.pause":
                    if (musicService.isPlaying()) {
                        getInstance().updatePlayIcon(true);
                        musicService.pause();
                        showNotification(true);
                    } else {
                        getInstance().updatePlayIcon(false);
                        musicService.resume();
                        showNotification(false);
                    }
                    break;
                case "com.cydanor.appplayer.file.next":
                    // onFinish only removes the progress loop, the same step the previous action
                    // takes directly.
                    onFinish();
                    musicService.skipTrack(1);
                    break;
                case "com.cydanor.appplayer.file.previous":
                    handler.removeCallbacks(updateTimeTask);
                    musicService.skipTrack(-1);
                    break;
                case "com.cydanor.appplayer.file.close":
                    // A failed stop is only printed, so the notification is still cancelled and
                    // the activity still finishes.
                    try {
                        musicService.stop();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(182237499);
                    // finish leads to onDestroy, which unregisters this receiver and unbinds the
                    // service.
                    finish();
                    break;
            }
        }
    }
}

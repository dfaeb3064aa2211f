/*
 * Shows the now-playing screen for a list of songs passed in as JSON, driving playback through a
 * bound MusicService and mirroring its state in on-screen controls and an ongoing notification.
 * onCreate parses the playlist, binds views and registers a ControlReceiver for the notification's
 * broadcast actions; onStart binds and starts the service once, and the connection hands the
 * service the playlist and this activity as listener. onStatus then wires the controls, starts the
 * 100 ms progress loop and, in downloader mode, the download button, while setupControls starts a
 * cover lookup that ends with the notification being posted. The static instance, refreshed in
 * onCreate and onResume, picks which live activity reacts to notification buttons.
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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanor.appplayer.tasks.CoverDownloadTask;
import com.cydanor.appplayer.tasks.CoverUrlTask;
import com.cydanor.appplayer.listeners.ResultListener;
import com.cydanor.appplayer.listeners.StatusListener;
import com.cydanor.appplayer.model.Interstitial2;
import com.cydanor.appplayer.model.MusicService2;
import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.support.AppUtils;
import com.cydanor.appplayer.support.FavoritesStore;
import com.cydanor.appplayer.support.SiteConstants;
import com.cydanor.appplayer.service.MusicService;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * This activity is the listener both for its own cover tasks and for the music service, so results
 * from both arrive through the interface methods below.
 */
public class PlayCloudActivity extends BaseActivity implements ResultListener, StatusListener {

    /**
     * Static handle to the player most recently created or resumed; ControlReceiver compares
     * against it so only one live activity reacts to a broadcast, and updatePlayIcon is called
     * through it.
     */
    private static PlayCloudActivity instance;
    /**
     * Last cover bitmap delivered to onBitmapResult; used on screen and as the notification's
     * large icon and album art, and stays null until a bitmap arrives.
     */
    private Bitmap albumArt;
    private ImageView  ninjaImage, coverImage;
    private TextView songTitleView, totalTimeView, currentTimeView, playlistPositionView, artistView;
    /**
     * Stays null until onStart first runs, which limits binding and starting the service to once
     * per activity; onDestroy passes it to stopService.
     */
    private Intent serviceIntent;
    /**
     * Playlist parsed from the intent's JSON extra in onCreate, or an empty list if parsing
     * throws; its size drives the position label.
     */
    private List<Song> songs;
    /**
     * Null until onServiceConnected runs with a non-empty playlist; the control handlers and the
     * progress loop read it without a null check.
     */
    private MusicService musicService;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Created while the activity is constructed, so posted work runs on the main thread, where
     * progressUpdater may touch views.
     */
    private Handler handler = new Handler();
    private ServiceConnection serviceConnection;
    private ControlReceiver receiver;
    private Bundle extras;
    private ImageButton    favButton, playButton, nextButton, previousButton, shareButton, downloadButton;
    private SeekBar seekBar;
    private ProgressBar  adProgressBar;
    /**
     * Holds the url passed to onStatus; downloadWithPermission and the permission result both
     * start the download with it.
     */
    private String songUrl = "";
    private RelativeLayout playerLayout;
    private int menuPosition = 4;

    public static PlayCloudActivity getInstance()
    {
        return instance;
    }

    /**
     * Repeats every 100 ms: reads duration and position from the service's MediaPlayer, turns them
     * into a 0 to 100 seekbar value and updates the elapsed time label.
     */
    private Runnable progressUpdater = new Runnable(){

        public void run(){

            try {
                long duration = musicService.getMediaPlayer().getDuration();
                long position = musicService.getMediaPlayer().getCurrentPosition();
                int newProgress = computeProgress(position, duration);

                //update the value
                seekBar.setProgress(newProgress);
                // The re-post sits after the reads, so any exception thrown above it ends the loop
                // until startProgressUpdates posts it again.
                handler.postDelayed(this, 100);

                // Elapsed time only changes while playing, so a paused track keeps its last label.
                if(musicService.getMediaPlayer() != null && musicService.getMediaPlayer().isPlaying()){
                    currentTimeView.setText(AppUtils.formatTime(musicService.getMediaPlayer().getCurrentPosition()));
                }


            }catch (Exception e){
                Log.d("mUpdateTimeTask", "ERROR UPDATING TIME TASK",e);

            }
        }
    };

    /**
     * Opens ActiveDownloadsActivity with the url under "url" and the title and artist joined by a
     * space under "titulo"; a null or empty url shows the network error toast instead.
     */
    private void startDownload(String url)
    {
        if(url != null && url.length() > 0){
            Bundle extras = new Bundle();
            extras.putString("url", url);
            extras.putString("titulo", musicService.getCurrentTrack().getSongTitle()+ " "+musicService.getCurrentTrack().getSongArtist());
            Intent i = new Intent(getApplicationContext(), ActiveDownloadsActivity.class);
            i.putExtras(extras);
            startActivity(i);
        }else {
            Toast.makeText(getApplicationContext(), R.string.networkError,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds and posts the ongoing player notification for the current track under id 182237499,
     * the same id cancelNotification and the close action remove; isPaused picks which of the play
     * and pause buttons is visible, so the shown button is the one that toggles the state.
     */
    private void showNotification(boolean isPaused)    {
        String songTitle = musicService.getCurrentTrack().getSongTitle();
        String albumName =  musicService.getCurrentTrack().getSongArtist();
        //init the remote view and set our notification's view
        RemoteViews mRemoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        Intent resultIntent = new Intent(getApplicationContext(), PlayCloudActivity.class);
        resultIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification body reopens this activity; CLEAR_TOP with SINGLE_TOP brings
        // back an existing instance rather than stacking a new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), Intent.FLAG_ACTIVITY_NEW_TASK, resultIntent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        mBuilder.setSmallIcon(R.drawable.ic_play_arrow_white_48dp)
                .setContentIntent(resultPendingIntent)
                .setLargeIcon(albumArt)
                .setContentTitle(songTitle);
        Notification notification = mBuilder.build();

        //set big content view
        notification.bigContentView = mRemoteViews;

        //set the intent that will happen when hitting one of the buttons
        Intent nextIntent = new Intent("com.cydanor.appplayer.next");
        Intent playIntent = new Intent("com.cydanor.appplayer.play");
        Intent pauseIntent = new Intent("com.cydanor.appplayer.pause");
        Intent previousIntent = new Intent("com.cydanor.appplayer.previous");
        Intent closeIntent = new Intent("com.cydanor.appplayer.close");

        //set the listeners for the notification buttons
        mRemoteViews.setOnClickPendingIntent(R.id.btnNext, PendingIntent.getBroadcast(getApplicationContext(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mRemoteViews.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mRemoteViews.setOnClickPendingIntent(R.id.btnPause, PendingIntent.getBroadcast(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mRemoteViews.setOnClickPendingIntent(R.id.btnPrevious, PendingIntent.getBroadcast(getApplicationContext(), 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mRemoteViews.setOnClickPendingIntent(R.id.btnClose, PendingIntent.getBroadcast(getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        //set the notification's contentView
        notification.contentView = mRemoteViews;

        //paused: show the play button
        if(isPaused){
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
        }else{
            //we unpause so show the pause button
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
        }

        //set text and image
        notification.contentView.setTextViewText(R.id.textSongName, songTitle);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);
        notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);

        //keep the notification ongoing
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(182237499, notification);
    }

    /**
     * Looks up every player view and sets its starting state: play button hidden and loading
     * indicator shown until onStatus swaps them, elapsed time at "00:00:00", and the ad progress
     * bar hidden.
     */
    private void bindViews(){

        adProgressBar              = (ProgressBar) findViewById(R.id.progressBarLoadAd);
        playerLayout               = (RelativeLayout) findViewById(R.id.relativeLayoutPlayer);
        coverImage                 = (ImageView) findViewById(R.id.ivCover);
        currentTimeView            = (TextView) findViewById(R.id.tvTimeSongStart);
        totalTimeView              = (TextView) findViewById(R.id.tvTimeSongEnd);
        totalTimeView.setTypeface(typeface);
        currentTimeView.setTypeface(typeface);
        currentTimeView.setText("00:00:00");
        playlistPositionView       = (TextView) findViewById(R.id.tvCurrentSong);
        playlistPositionView.setTypeface(typeface);
        artistView                 = (TextView) findViewById(R.id.tvSongArtist);
        songTitleView              = (TextView) findViewById(R.id.tvSongTitle);
        artistView.setTypeface(typeface);
        songTitleView.setTypeface(typeface);
        adProgressBar.setVisibility(View.INVISIBLE);

        // downloadButton and favButton are the same R.id.buttonFav view: in PLAYER mode it serves
        // as the favourite toggle, otherwise it stays hidden until onStatus turns it into the
        // download button in DOWNLOADER mode.
        downloadButton             = (ImageButton ) findViewById(R.id.buttonFav);
        if(appConfig.getAppModeName().equals("PLAYER")){
            favButton              = (ImageButton ) findViewById(R.id.buttonFav);
            favButton.setVisibility(View.VISIBLE);
        }else{
            downloadButton.setVisibility(View.INVISIBLE);
            downloadButton.setImageResource(R.drawable.ic_cloud_download_white_36dp);
        }

        playButton                 = (ImageButton ) findViewById(R.id.buttonPlay);
        playButton.setVisibility(View.INVISIBLE);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView);
        loadingIndicator.setVisibility(View.VISIBLE);

        shareButton                = (ImageButton ) findViewById(R.id.buttonShare);
        nextButton                 = (ImageButton ) findViewById(R.id.buttonNext);
        previousButton             = (ImageButton ) findViewById(R.id.buttonPrevious);
        seekBar                    = (SeekBar)      findViewById(R.id.seekProgresBar);
        ninjaImage                 = (ImageView) findViewById(R.id.imageViewNinja);
        // themeColor is a color resource id, resolved here into the actual color.
        ninjaImage.setBackgroundColor(getResources().getColor(this.themeColor));
    }

    /**
     * Wires the on-screen controls to the current track, fills in title, artist, duration and
     * playlist position, and starts the cover lookup; it needs musicService connected and runs
     * again on each onStatus call.
     */
    private void setupControls() {

        if(appConfig.getAppModeName().equals("PLAYER")) {
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggleFavorite returns the new state, so the icon follows what was stored
                    // rather than the old state.
                    boolean fav = FavoritesStore.toggleFavorite(musicService.getCurrentTrack(), getApplicationContext());
                    if (fav) {
                        favButton.setImageResource(R.drawable.ic_fav_enable);
                    } else {
                        favButton.setImageResource(R.drawable.ic_fav_disable);
                    }

                }
            });

            // The icon shows whether the current track is a favourite.
            if(FavoritesStore.isFavorite(musicService.getCurrentTrack(), getApplicationContext())){
                favButton.setImageResource(R.drawable.ic_fav_enable);
            } else {
                favButton.setImageResource(R.drawable.ic_fav_disable);
            }
        }

        // Pausing or resuming also reposts the notification so its button matches the on-screen
        // one.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService.isPlaying()) {
                    musicService.pause();
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                    showNotification(true);
                } else{
                    musicService.resume();
                    playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                    showNotification(false);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the progress loop while the track changes; startProgressUpdates posts it
                // again.
                handler.removeCallbacks(progressUpdater);
                musicService.skipTrack(1);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(progressUpdater);
                musicService.skipTrack(-1);
            }
        });

        // When already playing, the button shows pause; otherwise it keeps whatever icon it has.
        if(musicService.isPlaying()){
            playButton.setImageResource(R.drawable.ic_pause_white_48dp);
        }

        // Starts the cover lookup for the current track with this activity as listener; with
        // SoundCloud as the configured service the task is asked for a high-resolution cover.
        CoverUrlTask coverUrlTask = new CoverUrlTask(musicService.getCurrentTrack());
        coverUrlTask.listener = this;
        coverUrlTask.useHighResCover = appConfig.getMusicService().equals(MusicService2.SERVICE_SOUNDCLOUD);
        coverUrlTask.execute(new URL[]{});

        // The bar works in percent, with max 100, matching computeProgress and the seek math
        // below.
        seekBar.setProgress(0);
        seekBar.setMax(100);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // seekbar derived position
                if(fromUser){
                    // Maps a percentage back to milliseconds: progress 25 on a 180000 ms track
                    // gives 25 * 180000 / 100 = 45000 ms. Only user drags seek; the loop's own
                    // setProgress calls arrive with fromUser false.
                    int deriveProgressPosition = (seekBar.getProgress() * musicService.getMediaPlayer().getDuration()) /100;
                    musicService.getMediaPlayer().seekTo(deriveProgressPosition);
                }
            }
        });

        songTitleView.setText(musicService.getCurrentTrack().getSongTitle());
        totalTimeView.setText(AppUtils.formatTime(musicService.getMediaPlayer().getDuration()));
        artistView.setText(musicService.getCurrentTrack().getSongArtist());
        // A single song shows no position; with 5 songs and index 2 the label reads "3/5".
        if(songs.size() > 1){
            playlistPositionView.setText((musicService.getCurrentIndex()+1) + "/"+songs.size());
        }else {
            playlistPositionView.setText("");
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song line is used only when the url is set: a null url concatenates as the
                // text "null", and the contains check then falls back to the app text alone.
                String appText = "Listen free music in your android phone: https://play.google.com/store/apps/details?id="+getPackageName();
                String applyText = "Check this song: "+musicService.getCurrentTrack().getSongUrl();
                String shareBody = appText;
                if(!applyText.contains("null")) {
                    shareBody = applyText + ". \n\n"+appText;
                }
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
            }
        });
    }

    /**
     * Colors the player background from the "theme" preference; unknown names fall back to green
     * sea, the same as "GREENSEA". The preference must be non-null, since a switch on a null
     * String throws NullPointerException.
     */
    private void applyTheme() {

        String theme = AppUtils.getPreference(getApplicationContext(), "theme");
        switch (theme){
            case "GREENSEA":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_green_sea));
                break;
            case "PINK":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_pink));
                break;
            case "INDIGO":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_indigo));
                break;
            case "DARKGRAY":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_gray));
                break;
            case "AMBER":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_amber));
                break;
            case "RED":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_red));
                break;
            case "BLUEGRAY":
                playerLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_blue_gray));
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
     * Runs the download only when the recorded pending action is DOWNLOAD_FILE, compared ignoring
     * case; called from the download button and after an interstitial closes.
     */
    private void checkPendingDownload() {
        if(pendingAction.equalsIgnoreCase("DOWNLOAD_FILE")){
            downloadWithPermission();
        }
    }

    /**
     * On API 23 and above, storage write permission is checked at run time: if granted the
     * download starts now; otherwise the request goes out, after a snackbar explanation when the
     * system says one is due, and onRequestPermissionsResult carries on. Older versions download
     * at once.
     */
    private void downloadWithPermission()
    {
        try {
            if (Build.VERSION.SDK_INT > 22) {
                final String[] neededPermissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (ContextCompat.checkSelfPermission(this, neededPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    startDownload(songUrl);
                } else if (shouldShowRequestPermissionRationale(neededPermissions[0])) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.infoPermissions), Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Request code 25811 must match the case in
                                    // onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions(PlayCloudActivity.this,neededPermissions,25811 );
                                }
                            }).show();
                } else {
                    ActivityCompat.requestPermissions(this, neededPermissions, 25811);
                }
            } else {
                startDownload(songUrl);
            }
        }catch (Exception e){
            // Any failure is printed and the download is simply not started.
            e.printStackTrace();
        }
    }

    /**
     * Whole seconds of position over whole seconds of total, as a percentage truncated to int:
     * 45300 ms of 180000 ms gives 45 / 180 = 0.25, so 25. Under a second of total the divisor is 0
     * and the double division yields Infinity or NaN, which the int cast turns into
     * Integer.MAX_VALUE or 0.
     */
    public int computeProgress(long pos, long total){
        //compute progress percentage
        double perc = (((double)(int) (pos/1000)) / ((int) (total/1000)))*100;
        return (int) perc;
    }

    @Override
    public void onStringResult(Object url) {
        // The result is taken to be the cover url string; this activity is again the listener, so
        // the bitmap comes back through its own listener methods.
        CoverDownloadTask downloadTask = new CoverDownloadTask((String) url);
        downloadTask.listener = this;
        downloadTask.execute(new String[]{});
    }

    /**
     * Receives the track url and brings the screen up for it: wires controls, starts the progress
     * loop and swaps the loading indicator for the play button the first time. Each call runs
     * setupControls again, replacing listeners and starting another cover lookup.
     */
    @Override
    public void onStatus(String url) {
        songUrl = url;
        setupControls();
        startProgressUpdates();
        if(playButton.getVisibility() != View.VISIBLE) {
            playButton.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.INVISIBLE);
        }
        // The download button appears only in DOWNLOADER mode and for tracks that are not local
        // files.
        if(appConfig.getAppModeName().equals("DOWNLOADER") && !isLocalFile) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageResource(R.drawable.ic_cloud_download_white_36dp);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingAction = "DOWNLOAD_FILE";
                    // The download starts here only when showInterstitial returns null;
                    // otherwise pendingAction stays set and checkPendingDownload runs it when
                    // the interstitial closes.
                    if (showInterstitial() == null) {
                        checkPendingDownload();
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread so broadcast handlers and other callers can use it from any thread;
     * isPaused true shows the play icon.
     */
    public void updatePlayIcon(final boolean isPaused){
        runOnUiThread(new Runnable() {
            public void run() {
                if(isPaused){
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                }else{
                    playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                }
            }
        });

    }

    /**
     * Starts the progress loop after 100 ms; the runnable keeps reposting itself from there.
     */
    public void startProgressUpdates(){
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onDownloadLink(Object link) {
    }

    /**
     * Keeps the bitmap as album art and shows it only when wider than 250 px; a null or narrower
     * image is replaced by a drawable picked at random from a one-element array, so it is always
     * logo_lp. The cover fades in over one second and keeps full opacity afterwards, then the
     * notification is posted as playing.
     */
    @Override
    public void onBitmapResult(Object bm) {
        albumArt = (Bitmap) bm;
        if(albumArt != null && albumArt.getWidth() > 250){
            coverImage.setImageBitmap(albumArt);
        }else{
            int numberArray[] = {
                    R.drawable.logo_lp
            };
            Random rand = new Random();
            coverImage.setImageResource(numberArray[rand.nextInt(numberArray.length)]);
        }

        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(1000L);
        alpha.setFillAfter(true);
        coverImage.startAnimation(alpha);
        try {
            // The notification needs the service and its current track, so a failure there is
            // printed and the screen keeps working.
            showNotification(false);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onInterstitialClosed(Interstitial2 interstitial) {
        // The base class records the close first, then the interstitial is loaded again and any
        // deferred download is run.
        super.onInterstitialClosed(interstitial);
        loadInterstitial(interstitial);
        checkPendingDownload();
    }

    /**
     * Stops the progress loop; the next-track broadcast also calls it before skipping.
     */
    @Override
    public void onFinish() {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Removes the player notification by the same id showNotification posts it under; errors are
     * printed.
     */
    protected void cancelNotification() {
        try {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(182237499);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the notification's button broadcasts into service calls; one is registered per
     * activity instance in onCreate and unregistered in onDestroy.
     */
    class ControlReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every player alive has a receiver; only the one in front acts.
            if (getInstance() != PlayCloudActivity.this) {
                return;
            }
            // "play" and "pause" are handled identically: each toggles on the service's current
            // state rather than on the action name, and reposts the notification with the matching
            // button.
            switch (intent.getAction())
            {
                case "com.cydanor.appplayer.play":
                    if(musicService.isPlaying()){
                        // The icon is updated through the static instance, the player in front.
                        PlayCloudActivity.getInstance().updatePlayIcon(true);
                        musicService.pause();
                        showNotification(true);
                    }else{
                        PlayCloudActivity.getInstance().updatePlayIcon(false);
                        musicService.resume();
                        showNotification(false);
                    }
                    break;
                case "com.cydanor.appplayer.pause":
                    if(musicService.isPlaying()){
                        PlayCloudActivity.getInstance().updatePlayIcon(true);
                        musicService.pause();
                        showNotification(true);
                    }else{
                        PlayCloudActivity.getInstance().updatePlayIcon(false);
                        musicService.resume();
                        showNotification(false);
                    }
                    break;
                case "com.cydanor.appplayer.next":
                    // onFinish stops the progress loop here, the same step the previous action
                    // does directly.
                    onFinish();
                    musicService.skipTrack(1);
                    break;
                case "com.cydanor.appplayer.previous":
                    handler.removeCallbacks(progressUpdater);
                    musicService.skipTrack(-1);
                    break;
                case "com.cydanor.appplayer.close":
                    // A stop failure is printed so the notification is still removed and the
                    // activity still finishes.
                    try {
                        musicService.stop();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel(182237499);
                    finish();
                    break;
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentLayout(savedInstanceState, R.layout.activity_play_song, menuPosition);
        extras = getIntent().getExtras();
        // Claims the static instance right away so the receiver registered below acts for this
        // activity.
        instance = this;
        // The playlist arrives as a JSON array of Song under SiteConstants.songsJsonKey; missing
        // extras or bad JSON leave an empty list, while a missing string makes Gson return null.
        final Type songListType = new TypeToken<List<Song>>(){}.getType();
        final Gson gson = new Gson();
        try {
            songs = gson.fromJson(extras.getString(SiteConstants.songsJsonKey), songListType);
        }catch (Exception e){
            songs = new ArrayList<>();
        }

        bindViews();
        applyTheme();

        if(serviceConnection != null){
            unbindService(serviceConnection);
        }

        serviceConnection = new ServiceConnection(){
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // With no songs the service is never given a playlist and musicService stays
                    // null.
                    if(songs != null && songs.size() >0){
                        MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
                        musicService = binder.getService();

                        musicService.setPlaylist(songs);
                        musicService.setPlaybackListener(PlayCloudActivity.this);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

        // The filter also carries a category, while the notification's broadcast intents carry
        // none; an intent with no categories still matches a filter that has some.
        receiver = new ControlReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addCategory("com.cydanor.appplayer");
        filter.addAction("com.cydanor.appplayer.play");
        filter.addAction("com.cydanor.appplayer.pause");
        filter.addAction("com.cydanor.appplayer.next");
        filter.addAction("com.cydanor.appplayer.previous");
        filter.addAction("com.cydanor.appplayer.close");
        this.registerReceiver(receiver, filter);

        adContainer = (RelativeLayout ) findViewById(R.id.ad);

        // The banner only shows when the layout has an ad container; any failure is logged and the
        // screen carries on.
        if (adContainer != null) {
            try {
                showBanner(appConfig.getFirstBannerNetwork(), appConfig.getFirstBannerPlacementId());
            } catch (Exception e) {
                Log.e("PLAY_CLOUD_ACTIVITY","ERROR SHOWING BANNER: "+e.getMessage());
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding and stopping the service end playback with the activity; with no serviceIntent
        // nothing was bound, and the throw is only printed.
        try {
            unbindService(serviceConnection);
            stopService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Receiver, progress loop and notification are all torn down so no broadcast or queued
        // update reaches the destroyed activity.
        unregisterReceiver(receiver);
        handler.removeCallbacks(progressUpdater);
        cancelNotification();
        super.onDestroy();
    }

    /**
     * Only code 25811, from downloadWithPermission, is handled: granted starts the download with
     * songUrl, denied shows a short error toast. An empty result array throws on grantResults[0];
     * the catch then shows a long toast and finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 25811:
                try {
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        startDownload(songUrl);
                    }else{
                        Toast.makeText(getApplicationContext(),getString(R.string.errorPermissions), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),getString(R.string.errorPermissions), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reclaims the static instance whenever this activity comes to the front, so its receiver
        // is the one that acts and updatePlayIcon targets it.
        instance = this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Binding and starting happen once per activity instance; later onStart calls after
        // returning from the background skip them. startService alongside the BIND_AUTO_CREATE
        // binding keeps the service running apart from the binding until stopService.
        if(serviceIntent == null){
            serviceIntent = new Intent(this, MusicService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
            handler.removeCallbacks(progressUpdater);
        }
    }
}

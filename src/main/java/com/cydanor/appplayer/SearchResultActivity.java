package com.cydanor.appplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanor.appplayer.adapters.SearchResultAdapter;
import com.cydanor.appplayer.model.Interstitial2;
import com.cydanor.appplayer.model.MusicService2;
import com.cydanor.appplayer.model.Song;
import com.cydanor.appplayer.support.AppUtils;
import com.cydanor.appplayer.support.SiteConstants;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Lists search results for the query passed in the "parametros" extra and opens the player with
 * the song the user taps.
 */
public class SearchResultActivity extends BaseActivity {

	private ListView resultsList;
	private TextView noResultsText;
	private ProgressBar progressBar;
	private String query;
	public String searchUrl;
	private SearchTask searchTask;
	private String responseBody;
	private int selectedPosition;
	private int menuPosition = 8;
	
	/**
	 * Runs only when the pending action is "PLAY_FILE", so a service result that arrives with no
	 * tap pending does not open the player.
	 */
	private void playSelected() {
		if (pendingAction.equalsIgnoreCase("PLAY_FILE")) {
			openPlayer();
		}
	}
	
	private void startSearch(String query) {
		try {
			// With no config, SoundCloud, the default service, is searched after the error toast.
			if (appConfig == null || appConfig.getMusicService().equals(MusicService2.SERVICE_SOUNDCLOUD)) {
				// Asigno la url de búsqueda de Soundcloud
				searchUrl = SiteConstants.soundcloudSearchUrl;
				// Remplazar todas las Cs por el client id de configuracion
				String clientId = "";
				
				if (appConfig == null) {
					Toast.makeText(getApplicationContext(), getString(R.string.errorRestart), Toast.LENGTH_SHORT).show();		
				} else {
					clientId = appConfig.getScIDs()[0];	
				}
				
				// replaceAll treats "CCCCCCCCC" as a regex; it has no special characters, so it
				// matches literally.
				searchUrl = searchUrl.replaceAll("CCCCCCCCC", clientId);
				// El texto buscado se inserta codificado para la URL
				searchUrl = searchUrl.replace("PPPPPPPPP", Uri.encode(query));

			} else if (appConfig.getMusicService().equals(MusicService2.SERVICE_QQMUSIC)) { // QQ MUSIC
				// Reemplazo los espacios por signos de mas
				searchUrl = "http://open.music.qq.com/fcgi-bin/fcg_weixin_music_search.fcg?w=#PARAM_QQMUSIC#&platform=weixin&jsonCallback=MusicJsonCallback&perpage=50&curpage=1";
				// Spaces become the plus sign, so "daft punk" turns into "daft" + plusSign +
				// "punk" in the w parameter.
				String q = query.trim();
				q = q.replaceAll(" ", SiteConstants.plusSign);
				searchUrl = searchUrl.replace("#PARAM_QQMUSIC#", Uri.encode(q, SiteConstants.plusSign));
			} 

			// A new task is created on each search because an AsyncTask instance can be executed
			// only once.
			searchTask = new SearchTask();
	        searchTask.execute(new URL(searchUrl));			

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	// Abrir el reproductor seleccionando canción de la lista de busqueda
	private void openPlayer() {
		try {
			// selectedPosition is set by the item click listener before this runs; the player gets
			// a one-song list.
			Song selectedSong = (Song) resultsList.getItemAtPosition(selectedPosition);		
			List<Song> songs = new ArrayList<Song>();
			
			songs.add(selectedSong);
			
			String songsJson = new com.google.gson.Gson().toJson(songs);
			Bundle bundle = new Bundle();
			
			bundle.putString(SiteConstants.songsJsonKey, songsJson);
			Intent i = new Intent(getApplicationContext(), PlayCloudActivity.class);
			i.putExtras(bundle);
			startActivity(i);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} // Fin de openPlayer
	
	@Override
	public void onInterstitialClosed(Interstitial2 interstitial) {
		super.onInterstitialClosed(interstitial);
        // The interstitial is loaded again for next time, then the selected song is played.
        loadInterstitial(interstitial);
        // Abrir el player
        playSelected();
	}	
	
	private class SearchTask extends AsyncTask<URL, String, List<Song>> {
		
	    /**
	     * Returns an empty list when there is no network or the request fails, never null.
	     */
	    protected List<Song> fetchResults(URL ... params) {
			List<Song> listaCanciones = new ArrayList<Song>();
			if (AppUtils.isNetworkAvailable(getApplicationContext())) {
				try {
					
					if (appConfig.getMusicService().equals(MusicService2.SERVICE_SOUNDCLOUD)) {
						Document doc = Jsoup.connect(searchUrl)
								.data("query", "Java")
								.userAgent("Chrome")
								.ignoreContentType(true)
								.ignoreHttpErrors(true)
								.timeout(10000)
								.get();
						
						responseBody = doc.html();

						// Dump only html body
						responseBody = responseBody.split("<body>\n")[1];
						responseBody = responseBody.split("</body>\n")[0];
						responseBody = responseBody.trim();
						// JSON null values are rewritten as empty strings before parsing.
						responseBody = responseBody.replaceAll(":null,", ":\"\",");
						responseBody = responseBody.replaceAll("\n", "");
						
						listaCanciones = AppUtils.parseSongs(responseBody);

					} else if (appConfig.getMusicService().equals(MusicService2.SERVICE_QQMUSIC)) { // QQ MUSIC

						Document doc = Jsoup.connect(searchUrl)
								.userAgent("Chrome")
								.ignoreContentType(true)
								.ignoreHttpErrors(true)
								.timeout(10000)
								.get();
						
						// Obtener texto de la respuesta
						responseBody = doc.html();
						// Dump only html body
						responseBody = responseBody.split("<body>\n")[1];
						responseBody = responseBody.split("</body>\n")[0];
						// Strips the "MusicJsonCallback( " wrapper and the closing " )" requested
						// by jsonCallback in the URL, leaving plain JSON.
						responseBody = responseBody.replace("MusicJsonCallback( ", "");
						responseBody = responseBody.replace("} )", "}");
						
						listaCanciones = AppUtils.parseTrackList(responseBody);						
					} 
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Error al conectar" + e.getMessage());
				}
			}
			return listaCanciones;
		} // Fin de fetchResults

	    protected void showResults(List<Song> results) {
	        super.onPostExecute(results);
	        progressBar.setVisibility(View.GONE);
	        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(SearchResultActivity.this, R.layout.row_search_result, results);
	        resultsList.setAdapter(searchResultAdapter);
	        // The no-results text appears only for an empty list; the list is never null here.
	        if (results != null && results.size() == 0) {
	        	noResultsText.setVisibility(View.VISIBLE);
	        }
		} // Fin showResults

	    protected void updateProgress(String ... values) {
	        super.onProgressUpdate(values);
	    }
		
		@Override
		protected List<Song> doInBackground(URL ... params) {
			return fetchResults(params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}



		@Override
		protected void onPostExecute(List<Song> result) {
			showResults(result);
		}

		@Override
		protected void onProgressUpdate(String ... values) {
			updateProgress(values);
		}
		
	} // Fin de class SearchTask

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Llamo a configuracion interna
		setContentLayout(savedInstanceState, R.layout.activity_search_result, menuPosition);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		resultsList = (ListView) findViewById(R.id.el);
		noResultsText = (TextView) findViewById(R.id.withoutResults);
		
		query = getIntent().getExtras().getString("parametros");

		// Cuando uno de los elementos resultantes sea clickeado
		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				pendingAction = "PLAY_FILE";
		    	selectedPosition = pos;
		    	
		    	// With an interstitial shown, the tap only records the action and position;
		    	// playback then waits for onInterstitialClosed.
		    	if (showInterstitial() == null) {
		    		playSelected();
		    	}
			}
		});
		
		// Iniciar la búsqueda de canciones
		startSearch(query);
		
		// Cargar Banners de Publicidad
		adContainer = (RelativeLayout) findViewById(R.id.ad);
		
		// Mostrar el Banner
		if (adContainer != null) {
			try {
				// Se carga banner 1 por defecto
				this.showBanner(appConfig.getFirstBannerNetwork(), appConfig.getFirstBannerPlacementId());

			} catch (Exception e) {
				Log.e("SEARCH_RESULT_ACTIVITY", "ERROR SHOWING BANNER: " + e.getMessage());
				e.printStackTrace();
			}
		}		
	} // Fin de onCreate

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always returns to MainActivity and closes this screen instead of popping the
            // back stack.
            Intent i = new Intent(this.getApplicationContext(), MainActivity.class);
            
            startActivity(i);
            finish();

            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
} // Fin de class SearchResultActivity

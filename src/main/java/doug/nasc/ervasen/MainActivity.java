/*
 * Drives a plant browser through three screens held in screen: menu, list, and a loading screen
 * between them. The consent check opens the menu first, and its start button runs ReloadTask. That
 * task shows loading, waits, drops the old database and list state off the UI thread, then builds
 * the list. Back from the list runs the same task to return to the menu, at most once through an
 * interstitial ad. Debounced typed searches and the favorites button both refill one shared plants
 * list through filterPlants.
 */
package doug.nasc.ervasen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
	
	/**
	 * Backing list shared with the adapter; filterPlants clears and refills this same object, and
	 * ReloadTask sets it to null.
	 */
	ArrayList<Plant> plants;
	ListView listView; 
	EditText searchField;
	Button favButton;
	PlantAdapter adapter;

	PlantDatabase database;
	/**
	 * True while a SearchDelayTask is pending, so later keystrokes only move lastKeyTime instead
	 * of starting another task.
	 */
	boolean searching=false;
	/**
	 * Written on the UI thread and polled by the search task's worker thread; volatile makes each
	 * new time visible to that loop.
	 */
	volatile long lastKeyTime=0;
	boolean favoritesOnly=false;
	public int screen =1;//1=menu, 2=list, 3=loading
	/**
	 * Null while no list is shown. Maps a first letter to the position of the first name with
	 * that letter in the list showing.
	 */
	Map<String, Integer> sectionIndex = null;

	AdView adView;
	AdRequest.Builder adRequestBuilder;

	InterstitialAd mInterstitialAd=null;
	boolean showAdAfterLoading=true;
	
	ConsentManager consentManager; //GDPR

	ProgressDialog progress; //progress

	Handler handler = new Handler ();

	/**
	 * Rebuilds the letter column from sectionIndex, one tappable label per key. It therefore needs
	 * a non-null map and the list layout already set as content view. Keys keep insertion order,
	 * which follows the order of the names.
	 */
	private void buildSideIndex() { 
		LinearLayout sideIndex = findViewById(R.id.side_index); 
		sideIndex.removeAllViews();  
		
		List<String> indexList = new ArrayList<String>(sectionIndex.keySet()); 
		for (String index : indexList)  
		{ 
			TextView textView = (TextView) getLayoutInflater().inflate( 
					R.layout.side_index_item, null);     
			textView.setText(index); 
			sideIndex.addView(textView);    
			
			textView.setOnClickListener(new View.OnClickListener() 
			{  
				@Override public void onClick(View view) 
				{     
					try {
						TextView selectedIndex = (TextView) view;     
						// Unboxing throws if the map no longer holds the letter, and the catch
						// then leaves the list where it was.
						listView.setSelection(sectionIndex.get(selectedIndex.getText().toString())); 
					} catch (Exception e) {
					 
					}
					
				} 
			}); 
		}

}
	/**
	 * Always replaces the map. Example: the names Alho, Arnica, Erva, Ésula give A at 0 and E at
	 * 2, since Ésula also yields E, which is already present.
	 */
	private void buildIndex(String[] names) {
		
		sectionIndex = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < names.length; i++) {

			// Strips accents so they share the plain letter. For example, "É" under NFD becomes
			// "E" plus a combining mark, and the non-ASCII mark is removed. Expects names non-null
			// with no empty names, because substring(0,1) throws on an empty one.
			String index = 	Normalizer.normalize(names[i].substring(0, 1).toUpperCase(), Normalizer.Form.NFD)
			.replaceAll("[^\\p{ASCII}]", "");
		 
			if (!sectionIndex.containsKey(index)) {
				sectionIndex.put(index,i);
			}
		}

		buildSideIndex();
	}

	public void showProgress(String abstitle,String msg) {
		
		progress = new ProgressDialog(this);
		progress.setTitle(abstitle);
		progress.setMessage(msg);
		progress.setCancelable(false);
		progress.show();
	}
	public void hideProgress() {
		if (progress!=null) { 
			progress.dismiss();
			progress=null;
		}
	}

	/**
	 * Waits 50 ms on the UI thread, flips the stored flag, and sets the box from the returned "1"
	 * or "0". It then reloads the cached favorites that getView and the favorites view read.
	 */
	public void toggleFavorite(final String name, final CheckBox box) {

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				String fav = database.toggleFavorite(name);
				box.setChecked(fav.equals("1")?true:false);
				database.loadFavorites();
			}
		}, 50);
		
		
	}

	/**
	 * Called from ReloadTask when leaving the menu. The database is opened and favorites are
	 * loaded before rows are filled, because getView reads database.favorites.
	 */
	public void showPlantList() {
		
		screen = 2;

		// Initialization
		plants = new ArrayList<Plant>();// Lista vazia de plantas
		adapter = new PlantAdapter(this,getApplicationContext(), plants);

		database = new PlantDatabase(this);
		database.openPlantDatabase();

		database.loadFavorites();

		String[] names = database.getPlantNames();
		if(names!=null) {
			for (String elemento : names) {
				Plant plant = new Plant(elemento);
				plants.add(plant);// Passa cada registro para o vetor
				adapter.notifyDataSetChanged();//Solicita que se atualizem os dados
			}
		}

		setContentView(R.layout.activity_main);

        LinearLayout la=findViewById(R.id.adMob);

        // adView exists here because the menu, which creates it, always precedes the list. A view
        // can have only one parent, so one still held by an earlier list layout is detached and
        // given a fresh ad request before being added.
        if (adView.getParent()!=null) {
            ((LinearLayout)adView.getParent()).removeView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        la.addView(adView);

		listView = findViewById(R.id.lv);
		searchField = findViewById(R.id.et);
		searchField.setHint("Search");

		favButton = findViewById(R.id.btn);
		favButton.setText("FAVs");

		listView.setAdapter(adapter);

		/** Listeners **/
		searching=false;
		favoritesOnly=false;
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				lastKeyTime = System.currentTimeMillis();
				if (!searching) {
					searching = true;
					new SearchDelayTask().execute("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});

		favButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {//Alterna a lista FAVORITA
				// The filtering is posted 50 ms later, so the dialog is shown before that work
				// occupies the UI thread.
				showProgress("","loading...");

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        favoritesOnly=favoritesOnly?false:true;
                        filterPlants("",favoritesOnly);
                        hideProgress();
                    }
                }, 50);


			}});
//Se ainda não houver index, constroi um
		if (sectionIndex==null) {
			buildIndex(names);
		}
	}

	public void showPlantInfo(final String name) {
	// Detalhes das plantas
		 
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom);
		dialog.setTitle(name); 
		final TextView html=dialog.findViewById(R.id.html);
		html.setText("");
		dialog.show();
		
		handler.post(new Runnable() {

			@Override
			public void run() {
				html.setText(Html.fromHtml(database.getPlantInfo(name)));
			}
		});
		
	}

	public void showLoading() {

		screen = 3;
		setContentView(R.layout.loading);
	}

	public void showMenu() {

		screen = 1;
		setContentView(R.layout.menu);

		Button bt = findViewById(R.id.btStart);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new ReloadTask().execute("");
			}
		});
		Button btFechar = findViewById(R.id.btFechar);
		btFechar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		Button btSobre = findViewById(R.id.btSobre);
		btSobre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 
				new AlertDialog.Builder(MainActivity.this)
				.setTitle("Sobre")
				.setMessage(Html.fromHtml("This application is designed to help you learn about herbs, herbal remedies and their preventive and curative properties.<br><br>Please note: For your health consult a doctor."))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton("Fechar", null).show();
			}
		});
        Button btRev = findViewById(R.id.revokeButton);
        btRev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                consentManager.showConsentDialog("REVOKE","YES, Continue.");
            }
        });


        // Ads are set up once per activity. The content rating goes into the request configuration
        // before initialization, and the banner is sized and loaded only in the callback after the
        // SDK has initialized.
        if ( (adView==null)) {
        	
        	
        	RequestConfiguration.Builder b = MobileAds.getRequestConfiguration().toBuilder();
        	b.setMaxAdContentRating("G");
        	MobileAds.setRequestConfiguration(b.build());
        	
    		
            adView = new AdView(this);
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus b) {

                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

                    adRequestBuilder = new AdRequest.Builder();

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);

                }
            });


        }
        // Loaded once; closing it shows the menu, so the ad sits between leaving the list and
        // reaching the menu.
        if (mInterstitialAd==null) {
             mInterstitialAd= new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    showMenu();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

	}

	/**
	 * Favorites take precedence over the text, and the text over the full list. Example: " ar " is
	 * trimmed to "ar" and searched as a name prefix. When the query yields null, the list stays
	 * empty and the index is left as it was.
	 */
	public void filterPlants(String filter,boolean favorites) {
	//Ação de filtrar resultados
		filter=filter.trim();
		plants.clear();
		adapter.notifyDataSetChanged();
		
		favButton.setTextColor(Color.BLACK);
		
		String[] names=null;
		if (favorites) {
			favButton.setTextColor(Color.RED);
			names = database.getFavorites();
		}else
		{
		
			if (filter.length()>0) {
				names = database.searchPlants(filter);// Consulta o banco de dados
			}else { // se o campo filtro está vazio e favs=false
				names = database.getPlantNames();
			}
		}
		
		
		if(names!=null){// Se existe dados na pesquisa
			for (String elemento : names) {
				Plant plant = new Plant(elemento);
				plants.add(plant);
				adapter.notifyDataSetChanged();
			}
			// The side index follows the rows shown. A search can end after Back has put up the
			// loading screen, which has no side index.
			if (screen==2) {
				buildIndex(names);
			}
			
			listView.setSelection(0);
		}
	}

	/**
	 * On the loading screen neither branch matches, so Back is ignored while ReloadTask runs.
	 */
	@Override
	public void onBackPressed() {
			 
	if (screen==1) {
			finish();
		}else
		if (screen==2) {
			new ReloadTask().execute("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		consentManager = new ConsentManager(this);
		consentManager.checkConsent(); //GDPR
		
	}

	/**
	 * Also called directly when consent is declined; on that path, the finish after
	 * super.onDestroy is what closes the screen.
	 */
	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
		super.finish();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onStop() {
		/** Called when the activity is no longer visible. */
		super.onStop();
	}


	/**
	 * Debounces typing. Example: the task starts at t=0 with keys at 0 and 500. At 0 the gap is
	 * under 800, so it sleeps to 800, where the gap from 500 is 300, so it sleeps to 1600. The gap
	 * is then 1100 and the search runs.
	 */
	private class SearchDelayTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... ph) {

			searching=true;
			// Waits until no key was typed for 800 ms
			while (System.currentTimeMillis() - lastKeyTime < 800) {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Reads the field when the wait ends, so only the latest text is searched, always
			// outside favorites mode.
			filterPlants(searchField.getText().toString().trim(),false);
			searching=false;
		}
	}

	class ReloadTask extends AsyncTask<String, Void, String> {
		
		public int previousScreen=1;
		
		public ReloadTask() {
			// Captured on the UI thread before onPreExecute switches to loading. 1 therefore means
			// the user came from the menu and leads to the list; any other value leads back to the
			// menu.
			previousScreen = screen;
		}
		@Override
		protected String doInBackground(String... ph) {

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
			}
			
			// Closing and nulling the database and list state makes the next showPlantList rebuild
			// everything, and the null sectionIndex forces a new side index.
			if (database!=null) {
				database.close();
				database = null;
				
			}
			
			if(plants!=null) {
				plants.clear();
				plants=null;
				adapter=null;
				sectionIndex=null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			if (previousScreen==1) {
				showPlantList();
			}else{
				// The ad is shown only on the first return to the menu and only if it has loaded;
				// its close listener then calls showMenu.
				if (showAdAfterLoading && mInterstitialAd.isLoaded()) {
					showAdAfterLoading=false;
					mInterstitialAd.show();
				}else{
					showMenu();
				}
			}
			
			
		}
		@Override
		protected void onPreExecute() {
			showLoading();
		}
	}

}

/*
 * Runs a French medical-term dictionary through three pages tracked by pg: menu (1), term list (2)
 * and loading screen (3). MudaPg switches between the menu and the list behind a loading screen.
 * showApp opens the database, fills modelList with every name, wires the search box and the
 * favourites button, and builds a first-letter side index. Typing is debounced through SearchTask
 * using the shared timePress and loading fields. Favourites are toggled through setFav,
 * definitions open in a dialog, and banner and interstitial ads are managed across resume and
 * destroy.
 */
package piter.terme.medical;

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

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
	SqlLiteDbHelper		db;
	ListView 			lv;
	EditText 			et;
	ProgressDialog 		progress;
	Button				btFavs;

	ArrayList<Model> 	modelList;
	CustomAdapter 		adapter;

	AdView 				mAdView;
	AdRequest.Builder 	adRequestBuilder;
	LinearLayout 		layoutAdmob;

	boolean 			loading=false;
	long 				timePress=0;
	boolean 			is_favs=false;

	/**
	 * Passed through Html.fromHtml in the About dialog, so the <br> tags become line breaks.
	 */
	public static final String ABOUT_TXT = "Offline Terme Medicaux <br><br>"+
			"Plus de 40.000 entrées de la santé entre les maladies et les termes médicaux.<br>" +
			"Bon pour les professionnels de la santé tels que la médecine, la pharmacie, la dentisterie, physiothérapie.<br>";
	
	public static final String TITLE = "Terme Medicaux";
	public static final String BT_START = "COMMENCER";
	public static final String BT_EXIT = "Quitter";
	public static final String BT_ABOUT = "About";
	public static final String STR_BT_FAVS = "FAVs";
	public static final String STR_LOADING = "Chargement...";
	public static final String STR_HINT_EDIT = "Chercher";
	/**
	 * 1 = menu, 2 = list, 3 = loading; onBackPressed and MudaPg branch on this value.
	 */
	public int pg=1;

    /**
     * Maps a first letter (upper-cased, accent stripped) to the position of the first name with
     * that letter in the full list. LinkedHashMap keeps the letters in the order they were first
     * seen.
     */
    Map<String, Integer> mapIndex = null;

	InterstitialAd 		mInterstitialAd = null;
	/**
	 * Cleared only when the interstitial is actually shown, so the ad appears at most once per
	 * activity instance.
	 */
	boolean 			firstTimeInterstitial=true;

	/**
	 * Created with the activity on the main thread, so every runnable posted to it runs on the UI
	 * thread.
	 */
	Handler 			handler=new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    mAdView = new AdView(this);
	    mAdView.setAdSize(AdSize.BANNER);
        // The banner is created once here and re-attached to each new activity_main layout in
        // showApp.
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

	    adRequestBuilder = new AdRequest.Builder();

		// Must come before any setContentView, which showMenu performs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		showMenu();
	}

	public void showMenu() {
		pg=1;
		setContentView(R.layout.menu);

		Button btStart = findViewById(R.id.btStart);
		btStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				new MudaPg().execute("");
			}
		});

		Button btFechar = findViewById(R.id.btFechar);
		btFechar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Calls onDestroy directly; that closes the database, destroys the banner and
				// finishes the activity.
				onDestroy();
			}
		});

		Button btSobre = findViewById(R.id.btSobre);
		btSobre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				new AlertDialog.Builder(MainActivity.this)
				.setTitle(BT_ABOUT)
				.setMessage(Html.fromHtml(ABOUT_TXT))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton(BT_EXIT, null).show();
			}
		});	
	}

	public void showLoading() {
		pg=3;
		setContentView(R.layout.loading);
	}

	public void showApp() {
		pg=2;

		// A new list and adapter are created on each visit because MudaPg nulls both when leaving
		// the list.
		modelList = new ArrayList<Model>();
		adapter = new CustomAdapter(this,getApplicationContext(), modelList);
		db = new SqlLiteDbHelper(this);
		db.openDataBase();
		// Favourites are loaded before rows exist, so the adapter can tick their checkboxes.
		db.setFavs();
		String[] names = db.getAllNames();
		if (names!=null) {
			int s = names.length;
			for (int i = 0; i < s; i++) {
				Model md = new Model(names[i]);
				modelList.add(md);
				adapter.notifyDataSetChanged();
			} 			
		}

		setContentView(R.layout.activity_main);
		
		LinearLayout layoutadMob=	findViewById(R.id.adMob);
		// A view can have only one parent. A banner still attached to the previous layout is
		// detached and reloaded before being added to the new container.
		if (mAdView.getParent()!=null) {
		    ((LinearLayout)mAdView.getParent()).removeView(mAdView);
		    mAdView.loadAd(adRequestBuilder.build());
		} 
		layoutadMob.addView(mAdView);


		lv = findViewById(R.id.lv);
		et = findViewById(R.id.et);
		et.setHint(STR_HINT_EDIT);

		btFavs = findViewById(R.id.btn);
		btFavs.setText(STR_BT_FAVS);

		lv.setAdapter(adapter);
		loading=false;
		is_favs=false;
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
			// Each keystroke stamps timePress. The loading flag keeps only one SearchTask running,
			// and that task waits until typing pauses.
			public void afterTextChanged(Editable s) {
				timePress=System.currentTimeMillis();
				if (!loading) {
					loading=true;
					new SearchTask().execute("");
				}
			}
		});	

		
		btFavs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reload runs 50 ms later through the handler, after the spinner is shown, and
				// the spinner is closed at the end of that runnable.
				chamaSpin("",STR_LOADING);
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!is_favs) {
							is_favs=true;		
							showResults("",true);
						} else {
							is_favs=false;
							showResults("",false);
						}
						fechaSpinMsg();
					}
				}, 50);
			}
		});

        // The index is built only once. Later calls to showApp keep the existing mapIndex and
        // show it again in the new layout.
        if (mapIndex == null) {
            getIndexList(names);
        } else {
            displayIndex();
        }
	}


    /**
     * Expects a non-null array of non-empty names, since substring(0, 1) throws on an empty
     * string. Example: "Abcès", "Acné", "Éruption" give A→0 and E→2, because NFD splits É into E
     * plus an accent mark, which the ASCII filter removes.
     */
    private void getIndexList(String[] names) {
        mapIndex = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String index = name.substring(0, 1).toUpperCase();
            index = Normalizer.normalize(index, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

            // Only the first position per letter is kept; because names arrive sorted, it is the
            // top of that letter's block.
            if (!mapIndex.containsKey(index)) {
                mapIndex.put(index, i);
            }

        }
        displayIndex();
    }

    /**
     * Load the index bar on the right hand side.
     */
    private void displayIndex() {
        LinearLayout indexLayout = findViewById(R.id.side_index);
        // Clearing first stops letters from being duplicated when the index is shown again after
        // returning to the list.
        indexLayout.removeAllViews();

        TextView textView;
        List<String> indexList = new ArrayList<String>(mapIndex.keySet());
        for (String i : indexList) {
            textView = (TextView) getLayoutInflater().inflate(
                    R.layout.side_index_item, null);
            textView.setText(i);
            indexLayout.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mapIndex holds positions in the full list, so the row is looked up in the
                    // list now shown, which may be a search result or the favourites. A letter
                    // that no shown name starts with leaves the selection as it is.
                    try {
                        TextView selectedIndex = (TextView) v;
                        String letter = selectedIndex.getText().toString();
                        for (int p = 0; p < modelList.size(); p++) {
                            String first = modelList.get(p).getName().substring(0, 1).toUpperCase();
                            first = Normalizer.normalize(first, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                            if (first.equals(letter)) {
                                lv.setSelection(p);
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

	/**
	 * Runs 50 ms later on the UI thread. db.setFav returns the newly stored value, "1" or "0", and
	 * the box follows it. favsList is then reloaded so later rows and the favourites view match
	 * the database.
	 */
	public void setFav(String tok,final CheckBox rm_btn) {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (db.setFav(tok).equals("1")) {
					rm_btn.setChecked(true);
				} else {
					rm_btn.setChecked(false);
				}
				db.setFavs();
			}
		}, 50);
	}

	public void showResults(String tok,boolean favs) {
		modelList.clear();
		adapter.notifyDataSetChanged();

		// SearchTask calls this with favs false, so typing leaves favourites mode.
		is_favs=favs;
		btFavs.setTextColor(Color.BLACK);
		String[] names=null;
		// Favourites mode ignores tok; an empty tok lists every name, and otherwise a prefix
		// search runs. A null result (no match, no favourites) leaves the list empty.
		if (favs) {
			btFavs.setTextColor(Color.RED);
			names = db.getFavs();
		} else {
			if (tok.length() > 0) {
				names = db.getDoencas(tok);
			} else {
				names = db.getAllNames();
			}			
		}

		if (names!=null) {
			int s = names.length;
			for (int i = 0; i < s; i++) {
				Model md = new Model(names[i]);
				modelList.add(md);
				adapter.notifyDataSetChanged();
			}
			lv.setSelection(0);
		}  
	}	

	/**
	 * The dialog opens with empty text. The definition query is posted to the handler, so it runs
	 * after show() has returned.
	 */
	public void showDoenca(final String doenca) {
	    final Dialog dialog = new Dialog(this);
	    dialog.setContentView(R.layout.custom);
	 
	    dialog.setTitle(doenca);
	    
	    final TextView txtView = dialog.findViewById(R.id.html);
	 	txtView.setText("");

	    dialog.show();

	
		handler.post(new Runnable() {
			public void run() {
			    txtView.setText(Html.fromHtml(db.getDoenca(doenca)));
			}
		});		
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // Each resume requests a fresh banner ad.
	    mAdView.loadAd(new AdRequest.Builder().build());

		// The interstitial is created and loaded once per activity instance; closing it brings
		// back the menu.
		if (mInterstitialAd==null) {
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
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

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {		
		if (db!=null) {
			db.close();
		}
		mAdView.destroy();
		System.gc();
		super.onDestroy();
		super.finish();
	}

	public void chamaSpin(String titulo,String msg) {
		progress = new ProgressDialog(this);
		progress.setTitle(titulo);
		progress.setMessage(msg);
		progress.setCancelable(false);
		progress.show();
	}
	
	public void fechaSpinMsg() {
		if(progress!=null){
			progress.dismiss();
			progress=null;
		}
	}
	
    @Override
    public void onBackPressed() {
		// Back exits from the menu and goes to the menu from the list; on the loading screen it
		// does nothing.
		if (pg==1) {
			onDestroy();
		} else
		if (pg==2) {
			new MudaPg().execute("");
		}
    }

	
	/**
	 * Opens the database after an 800 ms pause off the UI thread, then fills the list and wires
	 * listeners in onPostExecute. modelList, adapter, et and btFavs must already exist. Unlike
	 * showApp, it does not redisplay an existing index.
	 */
	class InitTask extends AsyncTask<String, Void, String> {
		public InitTask() {
			db =  new SqlLiteDbHelper(MainActivity.this);
		}
		
		@Override
		protected void onPreExecute() {
			chamaSpin("",STR_LOADING);
		}

		@Override
		protected String doInBackground(final String... args) {
			try {Thread.sleep(800);} catch (InterruptedException e) {}
			
			db.openDataBase();
			
			return null;
		}
		
		protected void onPostExecute(String result) {
			db.setFavs();
			String[] names = db.getAllNames();
			if (names!=null) {
				int s = names.length;
				for (int i = 0; i < s; i++) {
					Model md = new Model(names[i]);
					modelList.add(md);
					adapter.notifyDataSetChanged();
				} 			
			}
			
			loading=false;
			et.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
				public void afterTextChanged(Editable s) {
					timePress=System.currentTimeMillis();
					if (!loading) {
						loading=true;
						new SearchTask().execute("");
					}
				}
			});	
			
			btFavs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chamaSpin("",STR_LOADING);
					handler.postDelayed(new Runnable() {
						public void run() {
							if (!is_favs) {
								is_favs=true;		
								showResults("",true);
							} else {
								is_favs=false;
								showResults("",false);
							}
							fechaSpinMsg();
						}
					}, 50);
				}
			});

			if (mapIndex == null) {
				getIndexList(names);
			}
			fechaSpinMsg();
		}
	}

	class MudaPg extends AsyncTask<String, Void, String> {
		public int pgAnterior=1;
		
		public MudaPg() {
			// Captures the page the change starts from, before onPreExecute's showLoading sets pg
			// to 3.
			pgAnterior = pg;
		}
		
		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected String doInBackground(final String... arg0) {
			// The 2 s pause and the teardown run on a background thread while the loading layout
			// is visible.
			try {Thread.sleep(2000);} catch (InterruptedException e) {}
			if (db!=null) {
				db.close();
				db=null;
			}
			if (modelList!=null) {
				modelList.clear();
				modelList=null;
				adapter=null;
			}
			return null;
		}
		
		protected void onPostExecute(String r) {
			// From the menu it opens the list. From the list it returns to the menu, showing the
			// interstitial first on the first pass if the ad is loaded; onAdClosed then calls
			// showMenu.
			if (pgAnterior==1) {
				showApp();
			} else
			if (!firstTimeInterstitial) { 
				showMenu();
			} else 
			if (mInterstitialAd.isLoaded()) {
				firstTimeInterstitial=false;
				mInterstitialAd.show();
			} else {
				showMenu();
			}
		}
	}

	/**
	 * Waits until 800 ms pass with no keystroke. Example: a key at t=0 with a check at about t=0
	 * gives a gap under 800, so it sleeps; at t=800 the gap is 800, so it stops. A key at t=500
	 * gives a gap of 300 at t=800, so it sleeps again and finishes near t=1600.
	 */
	private class SearchTask extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(final String... params) {
			loading=true;
			while (System.currentTimeMillis()-timePress<800) {			
				try {Thread.sleep(800);} catch (InterruptedException e) { }			
			}
			return null;
		}
		
		protected void onPostExecute(String result) {
			// Reads the text only when the wait ends, so a single search uses the final query.
			// Clearing loading afterwards lets the next keystroke start a new task.
			showResults(et.getText().toString().trim(),false);
			loading=false;
		}
	}
}

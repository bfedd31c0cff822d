/*
 * Drives the search screen. The user picks a search key with four radio buttons, types a value,
 * can pick a province, and starts a search from the button or the keyboard's search action. A
 * search shows a wait panel and fetches a wait message over HTTP on a helper thread. After a
 * configured delay it hands the query to GenericApi and keeps the request handle. The Global
 * application object holds the shared state: provinces, config, session, the back flag and the
 * search parameters. Back presses cancel pending requests, then close panels and fragments one
 * layer at a time before finishing.
 */
package com.dormevel.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.MapFragment;
import com.dormevel.android.app.adapter.ProvinceAdapter;
import com.dormevel.android.app.adapter.ResultAdapter;
import com.dormevel.android.app.components.TextViewItalic;
import com.dormevel.android.app.libs.Utils;
import com.dormevel.android.app.rest.GenericApi;
import com.loopj.android.http.RequestHandle;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;

/**
 * 
 * Classe che implementa la main activity con il menu che l'utente dovrà utilizzare per poter svolgere la ricerca
 *
 */
public class MainActivity extends Activity {
    /**
     * Wait panel shown while a search runs. Its visibility is also the signal read by the delayed
     * search runnable: if it is INVISIBLE when the delay ends, no search is sent.
     */
    private LinearLayout rFirstDelay;
    /**
     * Stays null until onBackPressed looks it up, which it does again on each press.
     */
    private LinearLayout rSecondDelay;
	private ImageView btnSearch;
	private RadioButton radioNAME;
	private RadioButton radioCF;
	private RadioButton radioVAT;
	private RadioButton radioREA;
	private EditText editSearchValue;
	private ImageView imageAddProv;
	private ImageView imageViewClokkone;
	private ImageView imageGotoPremiumFirstMedia;
	private LinearLayout relLayoutFirstDelayMedia;
	private TextViewItalic txtDomandaProv;
	private TextViewItalic labelDescAnalisi2;
	/**
	 * Written by the helper thread in startSearch and read by updateViewElement. It is null until
	 * a fetch succeeds, and after that it keeps the last message fetched.
	 */
	private String randomMessage;
	
	/**
	 * Created with the activity on the main thread, so postDelayed runs the search runnable on
	 * that thread, where views may be touched.
	 */
	private final Handler handler = new Handler();
	/**
	 * Search key sent with the query: DENOM, CF, PIVA or REA. The default matches radioNAME being
	 * checked in onCreate.
	 */
	private String paramToSearch = "DENOM";
	/**
	 * Two-character province code. It is null before any choice and "" after the user clears it;
	 * startSearch treats both as no province.
	 */
	private String province;
	private ImageView imageAlt;
	/**
	 * Handle of the running search call. Both the close image and back cancel it.
	 */
	RequestHandle rhSearchRequest;
	/**
	 * Set from outside through setRhReportRequest and cancelled on back.
	 */
	RequestHandle rhReportRequest;
	Handler searchHandler;
	Handler reportHandler;
	
	
	public void setRhReportRequest(RequestHandle rhReportRequest) {
		this.rhReportRequest = rhReportRequest;
	}

	public void setSearchHandler(Handler searchHandler) {
		this.searchHandler = searchHandler;
	}

	/**
	 * onBackPressed removes all pending callbacks and messages of the handler stored here.
	 */
	public void setReportHandler(Handler reportHandler) {
		this.reportHandler = reportHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Resources res = getResources();
		
		setContentView(R.layout.activity_main);
		btnSearch = (ImageView)findViewById(R.id.search_button);
		editSearchValue = (EditText)findViewById(R.id.editSearchValue);
		radioNAME = (RadioButton)findViewById(R.id.flag_button_nome);
		radioCF = (RadioButton)findViewById(R.id.flag_button_cod_fisc);
		radioVAT = (RadioButton)findViewById(R.id.flag_button_part_iva);
		radioREA = (RadioButton)findViewById(R.id.flag_button_rea);
		rFirstDelay = (LinearLayout)findViewById(R.id.relFirstDelayLayout);
		imageAlt = (ImageView)findViewById(R.id.altImage);
		imageAddProv = (ImageView)findViewById(R.id.imageAddProv);
		txtDomandaProv = (TextViewItalic) findViewById(R.id.domanda_prov);
		imageViewClokkone = (ImageView)findViewById(R.id.clokkone);
		imageGotoPremiumFirstMedia = (ImageView)findViewById(R.id.imageGoPremiumFirstMedia);
		labelDescAnalisi2 = (TextViewItalic)findViewById(R.id.labelDescAnalisi2);
		relLayoutFirstDelayMedia = (LinearLayout)findViewById(R.id.relLayoutFirstDelayMedia);
		radioNAME.setChecked(true);		
		// The province list read from Global feeds the province dialog. If it is null or empty,
		// the dialog below only offers to end the process with System.exit.
		final Global global = (Global)getApplicationContext();
		
		if (global.getProvince() == null || global.getProvince().size() == 0) {
			new AlertDialog.Builder(this)
			.setTitle("Attenzione!")
			.setMessage("Si sono verificati problemi di rete durante la fase di inizializzazione. L'applicazione verrà terminata.")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			})
			.setCancelable(true)
			.show();
			
		}
		
		// The keyboard search action and the button share one guard: the button's clickable flag.
		// It is cleared before startSearch and set again either on a validation failure or when
		// the panel animation ends, so a second tap in between is ignored.
		editSearchValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Returning false for any other action leaves it to the default handling.
				if (btnSearch.isClickable() && actionId == EditorInfo.IME_ACTION_SEARCH) {
					btnSearch.setClickable(false);
					startSearch(global, v.getRootView());
					handled = true;
				}
				return handled;
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnSearch.isClickable()) {
					btnSearch.setClickable(false);
					startSearch(global, v);
				}
			}
		});
		// The four radio listeners keep exactly one button checked by hand. Each checks its own
		// button, unchecks the other three and sets paramToSearch.
		radioNAME.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioNAME.setChecked(true);
				radioCF.setChecked(false);
				radioVAT.setChecked(false);
				radioREA.setChecked(false);
				paramToSearch = "DENOM";
				txtDomandaProv.setText(getText(R.string.domanda_prov));
			}
		});
		radioCF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioNAME.setChecked(false);
				radioVAT.setChecked(false);
				radioREA.setChecked(false);
				radioCF.setChecked(true);
				paramToSearch = "CF";
				txtDomandaProv.setText(getText(R.string.domanda_prov));
			}
		});
		radioVAT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioCF.setChecked(false);
				radioNAME.setChecked(false);
				radioREA.setChecked(false);
				radioVAT.setChecked(true);
				paramToSearch = "PIVA";
				txtDomandaProv.setText(getText(R.string.domanda_prov));
			}
		});
		radioREA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioCF.setChecked(false);
				radioVAT.setChecked(false);
				radioNAME.setChecked(false);
				radioREA.setChecked(true);
				paramToSearch = "REA";
				// REA shows a different prompt text, since startSearch refuses REA without a
				// province.
				txtDomandaProv.setText(getText(R.string.affermazione_provincia));
			}
		});
		// Hides the wait panel and cancels the search request if one was sent. If the delay has
		// not ended yet, hiding the panel alone stops the search, because the delayed runnable
		// skips it when the panel is INVISIBLE.
		imageAlt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rFirstDelay.setVisibility(View.INVISIBLE);
				if(rhSearchRequest!=null){
					Log.v("killing", "sto killando la richiesta di search");
					rhSearchRequest.cancel(true);
				}else{
					Log.v("killing", "richiesta di search nulla non killo");
				}
			}
		});
		// Toggles on textProv's visibility. GONE means no province is chosen, so the list dialog
		// opens; otherwise the choice is cleared and the plus icon and the prompt come back.
		imageAddProv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Disabled while a tap is handled so a double tap cannot open two dialogs; both
				// branches enable it again.
				imageAddProv.setEnabled(false);
				final TextViewItalic textProv = (TextViewItalic) findViewById(R.id.textProv);
				if (textProv.getVisibility() == View.GONE) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
					dialog.setTitle("Seleziona provincia");
					dialog.setCancelable(true);
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View dialogView = inflater.inflate(R.layout.modal_province, null);
					dialog.setView(dialogView);
					final AlertDialog alert = dialog.create();
					final ListView listProvince = (ListView) dialogView.findViewById(R.id.listProvince);
					ProvinceAdapter provAdapter = new ProvinceAdapter(global.getProvince(), MainActivity.this);
					listProvince.setAdapter(provAdapter);
					listProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Only the first two characters of the chosen item are kept, e.g. an
							// item "AB something" gives province "AB". substring needs the item to
							// have at least two characters.
							String prov = ((String)listProvince.getItemAtPosition(position)).substring(0, 2);
							textProv.setVisibility(View.VISIBLE);
							textProv.setText("Provincia selezionata: (" + prov + ") ");
							province = prov;
							alert.dismiss();
							imageAddProv.setImageResource(R.drawable.chiudi_annuncio_white);
							txtDomandaProv.setVisibility(View.GONE);
						}
					});
					alert.show();
					// show() does not block, so the icon is enabled again while the dialog is
					// still open.
					imageAddProv.setEnabled(true);
				} else {
					textProv.setText("");
					textProv.setVisibility(View.GONE);
					province = "";
					imageAddProv.setImageResource(R.drawable.plus_green);
					txtDomandaProv.setVisibility(View.VISIBLE);
					imageAddProv.setEnabled(true);
				}
			}
		});
		
		imageGotoPremiumFirstMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent myIntent = new Intent(v.getContext(), UpgradeActivity.class);
            	startActivityForResult(myIntent, 0);            		
            }
        });
		
        // The version string resource decides at run time: "pro" hides the upgrade mini view, and
        // any other value shows it.
        if("pro".equals(res.getString(R.string.version))){
        	relLayoutFirstDelayMedia.setVisibility(View.GONE);//se pro nascondo la miniview
        }else{
        	relLayoutFirstDelayMedia.setVisibility(View.VISIBLE);//se lite mostro la miniview
        }
        
        // A stored LICENSE of -1, which is also the default when the key is absent, means not yet
        // accepted. The license screen then opens with request code 1, which onActivityResult
        // checks.
        SharedPreferences settings=getSharedPreferences("LICENZE", MODE_PRIVATE);
		Integer privacy=settings.getInt("LICENSE", -1);
		
		if(privacy==-1){
			Intent myIntent = new Intent(MainActivity.this, LicenseActivity.class);
	    	startActivityForResult(myIntent,1);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // here we are just forwarding the result     

        // Only request 1 (license) is handled. The result code is ignored and the stored
        // preference decides: if it is still -1, the activity finishes. Request 0 from the upgrade
        // screen needs no action.
        if (requestCode == 1) {
        	
        	SharedPreferences settings=getSharedPreferences("LICENZE", MODE_PRIVATE);
    		Integer privacy=settings.getInt("LICENSE", -1);
    		if(privacy==-1){
    			finish();
    		}
        	
        }
    }
	
	/**
	 * Hides, then removes, the fragment in one transaction, with optional slide animations. commit
	 * schedules the change rather than applying it at once, and f must not be null.
	 */
	public void clearFragment(Fragment f,Boolean animation)
	{
	      FragmentTransaction t=getFragmentManager().beginTransaction();
	      
	      if(animation) t.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_right);
	      
	      t.hide(f);
	      t.remove(f);
	      t.commit();      
	}
	
	/**
	 * Unwinds one layer per press, in this order: the detail fragment with its ad and map
	 * fragments; else a visible second wait panel; else the list fragment with its two ad
	 * fragments; else a visible first wait panel; else finish. While one press is being handled,
	 * the backStarted flag in Global makes further presses do nothing.
	 */
	public void onBackPressed() {
		
		Global global =(Global)getApplicationContext();
		if(global.isBackStarted()==false)
		{
			// This method resets the flag only in the branches that merely hide a panel; the
			// branches that remove fragments leave it set until onResume.
			global.setBackStarted(true);
			
			// All pending network work is stopped first, whichever layer is closed afterwards.
			if(reportHandler!=null)
			{
				Log.v("killing", "sto killando il report handler ");
				reportHandler.removeCallbacksAndMessages(null);
			}else{
				Log.v("killing", "richiesta di report nulla non killo");
			}
			
			if(rhSearchRequest!=null){
				Log.v("killing", "sto killando la richiesta di search");
				rhSearchRequest.cancel(true);
			}else{
				Log.v("killing", "richiesta di search nulla non killo");
			}
	

			if(rhReportRequest!=null){
				Log.v("killing", "sto killando la richiesta di report");
				rhReportRequest.cancel(true);
			}else{
				Log.v("killing", "richiesta di report nulla non killo");
			}

			// Looked up on each press since it may be absent. When it is null, the last branch
			// repeats the list and first-panel steps without the second-panel step.
			rSecondDelay = (LinearLayout)findViewById(R.id.relSecondDelayLayout);			
			final ResultSearchDettFragment dettFrag = (ResultSearchDettFragment) getFragmentManager().findFragmentByTag("DETTFRAG");
			
			if(dettFrag!=null)
			{
				if(rSecondDelay!=null){
					if(rSecondDelay.getVisibility()==View.VISIBLE){
						rSecondDelay.setVisibility(View.INVISIBLE);
					}				
				}
				
			      clearFragment(dettFrag,true);
			      AdFragment4 adFrag=(AdFragment4)getFragmentManager().findFragmentById(R.id.adFragmentDett);
			      clearFragment(adFrag, true);
			      MapFragment mapFragment=(MapFragment)getFragmentManager().findFragmentById(R.id.mappa);
			      clearFragment(mapFragment, true);
			}else if(rSecondDelay!=null){
				if(rSecondDelay.getVisibility()==View.VISIBLE){
					rSecondDelay.setVisibility(View.INVISIBLE);
					global.setBackStarted(false);
				}else{
					ResultSearchListFragment listFrag = (ResultSearchListFragment) getFragmentManager().findFragmentByTag("LISTFRAG");
					if(listFrag!=null)
					{
						if(rFirstDelay!=null){						
							if(rFirstDelay.getVisibility() == View.VISIBLE) {
								rFirstDelay.setVisibility(View.INVISIBLE);
			    	  		}
						}
						
						clearFragment(listFrag,true);
						
						AdFragment adFrag=(AdFragment)getFragmentManager().findFragmentById(R.id.adFragmentList);
						clearFragment(adFrag, true);
						
						
						AdFragment3 adFragSecList=(AdFragment3)getFragmentManager().findFragmentById(R.id.adFragmentSecondList);
						clearFragment(adFragSecList, true);
						
					}else if(rFirstDelay!=null){						
						if(rFirstDelay.getVisibility() == View.VISIBLE) {
							rFirstDelay.setVisibility(View.INVISIBLE);
							global.setBackStarted(false);
		    	  		}else{
		    	  			finish();
		    	  		}
					}else{
						finish();//fine del programma
					}
				}
								
			}else{//se rSecondDelay null
				
				
				// Same steps as the list branch above, for when the second panel cannot be found.
				ResultSearchListFragment listFrag = (ResultSearchListFragment) getFragmentManager().findFragmentByTag("LISTFRAG");
				if(listFrag!=null)
				{
					if(rFirstDelay!=null){						
						if(rFirstDelay.getVisibility() == View.VISIBLE) {
							rFirstDelay.setVisibility(View.INVISIBLE);
		    	  		}
					}
					
					clearFragment(listFrag,true);
					
					//Per chiudere gli adFragment
					
					AdFragment adFrag=(AdFragment)getFragmentManager().findFragmentById(R.id.adFragmentList);
					clearFragment(adFrag, true);
					
					
					AdFragment3 adFragSecList=(AdFragment3)getFragmentManager().findFragmentById(R.id.adFragmentSecondList);
					clearFragment(adFragSecList, true);
					
				}else if(rFirstDelay!=null){						
					if(rFirstDelay.getVisibility() == View.VISIBLE) {
						rFirstDelay.setVisibility(View.INVISIBLE);
						global.setBackStarted(false);
	    	  		}else{
	    	  			finish();
	    	  		}
				}else{
					finish();//fine del programma
				}
				
			}
		}
	}
	/**
	 * Returning to this screen clears the back flag, so a flag left set by a fragment-removing
	 * press does not block later presses.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		MainActivity.this.findViewById(R.id.mainLayout).invalidate();
		
		Global global = (Global)getApplicationContext();
		global.setBackStarted(false);
		
	}
	
	/**
	 * 
	 * Avvia la ricerca: recupera un messaggio di attesa e, dopo l'attesa minima, lancia la chiamata per scaricare la lista
	 *
	 */
	private void startSearch (final Global global, final View v) {
		
		// Each attempt is logged as a Search/start event labelled with the search key, even when
		// validation then fails.
		Tracker t = ((Global)getApplication()).getTracker(
				   Global.TrackerName.APP_TRACKER);
		 t.send(new HitBuilders.EventBuilder()
		            .setCategory("Search")
		            .setAction("start")
		            .setLabel(paramToSearch)
		            .build());
		
		final Resources res = getResources();
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before validation, so it stays hidden even when an error dialog
		// follows.
		imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
		// The emptiness check uses the trimmed text, as the search itself does.
		if("".equals(editSearchValue.getText().toString().trim()) == true) {
			btnSearch.setClickable(true);
			new AlertDialog.Builder(v.getContext())
			.setTitle("Attenzione!")
			.setMessage("Inserire un valore valido per la ricerca.")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			.setCancelable(true)
			.show();
			   
		} else if ("REA".equals(paramToSearch) && (province == null || "".equals(province))) {
			btnSearch.setClickable(true);
			new AlertDialog.Builder(v.getContext())
			.setTitle("Attenzione!")
			.setMessage("Provincia obbligatoria. Selezionare una provincia")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			.setCancelable(true)
			.show();
		} else {
			// The clock frame animation starts from the wait drawable before the helper thread
			// runs.
			ImageView clockImage = (ImageView)findViewById(R.id.clokkone);
			clockImage.setBackgroundResource(R.drawable.wait);
			AnimationDrawable frameAnimation = (AnimationDrawable) clockImage.getBackground();
			frameAnimation.start();
			
			Thread th = new Thread(new Runnable() {
				

				@Override
				public void run() {
										
						// Timeout in ms from config key mg.http.timeout, default 19000. It is used
						// for both the connect and the socket read timeout.
						Integer tOutHttp = Utils.readIntegerCfgParam(getResources(), global, "mg.http.timeout", 19000);
						Log.v("CfgParam", "tOutHttp in MainActivity: " + tOutHttp);
						
						HttpParams httpparams = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(httpparams, tOutHttp);
				        HttpConnectionParams.setSoTimeout(httpparams, tOutHttp);
						
						
						
						HttpClient httpclient = new DefaultHttpClient(httpparams);
				        HttpGet httpget = new HttpGet(res.getString(R.string.endpoint) + "/api/guilabels4apprandom/wait.msg" + "/2");
				        // Sends the session id held by Global as a cookie.
				        httpget.setHeader("Cookie", "JSESSIONID="+global.getSessionId());
			            try {
				            HttpResponse response = httpclient.execute(httpget);
				            Log.i("MESSAGGI RANDOM", response.getStatusLine().toString());
				            HttpEntity entity = response.getEntity();
				            if (entity != null) {
				            	InputStream instream = entity.getContent();
				    			String result= Utils.convertStreamToString(instream);
				    			instream.close();
				    			JSONArray arrMessaggi = new JSONArray(result);
				    			// The second message is optional: a one-element array logs it as "".
				    			Log.v("MESSAGGIO1", arrMessaggi.getString(0));
				    			Log.v("MESSAGGIO2", arrMessaggi.optString(1));
				    			// Only the first message is kept. An empty array or a body that is
				    			// not a JSON array throws and is logged, leaving randomMessage
				    			// unchanged.
				    			randomMessage = arrMessaggi.getString(0);
				            }
				        } catch(Exception e) {
				        	Log.v("ERRORE GET RANDOM MESSAGGI",  "err", e);
				        } finally {
				        	// Closes the connection, and with it a stream left open by a failure.
				        	httpclient.getConnectionManager().shutdown();
				        }
				}
				
				
			});
			th.start();
			try {
				
				Integer joinWait = Utils.readIntegerCfgParam(getResources(), global, "mg.thread.join", 3111);
				Log.v("CfgParam", "joinWait in MainActivity: " + joinWait);
				
				// The main thread waits at most joinWait ms (config mg.thread.join, default 3111)
				// for the message. Example: if the reply takes 5000 ms, the label below shows the
				// previous message or nothing, and the late message shows only on the next search.
				th.join(joinWait);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			updateViewElement();
			
			// The panel toggles. If it is already visible, this call hides it, so a search started
			// while it shows closes the panel and the delayed runnable then sends nothing.
			boolean isVisible = rFirstDelay.getVisibility() == View.VISIBLE ? true : false;
			Animation anim;
			if(!isVisible) {
				anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_in_right);
			} else {
				anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_out_right);
			}
			
			rFirstDelay.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
			rFirstDelay.clearAnimation();
			rFirstDelay.startAnimation(anim);
			// Re-enabling the button only at the end of the slide closes the guard set up in the
			// search listeners.
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
			
				@Override
				public void onAnimationEnd(Animation animation) {
					btnSearch.setClickable(true);
				}
			
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			    });
			
			//facciamo partire la chiamata per la lista dopo l'attesa minima
			
			Integer waitTime = Utils.readIntegerCfgParam(res, global, "mg.min.wait.search", 4000);
			Log.v("CfgParam", "waitTime in mainActivity: " + waitTime);
			
			// After waitTime ms (config mg.min.wait.search, default 4000) the search is sent, but
			// only if the panel is still shown. Example: if the user closes it at 2000 ms, nothing
			// is sent.
			handler.postDelayed(new Runnable() {
		
			@Override
			public void run() {
				
				if(rFirstDelay.getVisibility() != View.INVISIBLE) {
					
					String apiEndpoint = res.getString(R.string.endpoint);
					String apiSearchAddress = res.getString(R.string.apisearch);
					String apiAuth = res.getString(R.string.apiauth);
				    String apiCfg = res.getString(R.string.apiconfigparams);
					
					ResultAdapter adapter = new ResultAdapter(null, v.getContext());
					GenericApi objApi = new GenericApi(adapter, global, v);
					Activity activity = MainActivity.this;
					
					// Value, key and province are stored in Global before the call; the value is
					// trimmed the same way as the one passed to call.
					global.setParamToSearch(paramToSearch);
					global.setDataForSearch(editSearchValue.getText().toString().trim());
					global.setProvinceForSearch(province);
					
					// The handle is kept so that the close image and back can cancel the request.
					rhSearchRequest = objApi.call(apiEndpoint, apiSearchAddress, apiAuth, apiCfg, editSearchValue.getText().toString().trim(), paramToSearch, province, activity);
					
				}
			}
			}, waitTime);
		}
	}
	
	/**
	 * Metodo per aggiornare la descrizione dell'analisi
	 */
	private void updateViewElement() {
		// A null randomMessage shows as empty text.
		labelDescAnalisi2.setText(randomMessage);
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // onStart and onStop send the analytics start and stop reports as a pair, matching the time
	  // the activity is visible.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}

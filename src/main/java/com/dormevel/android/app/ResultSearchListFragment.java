/*
 * Shows a list of search results from an adapter handed in through setAdapter, with the searched
 * text and the item count as a header. Tapping a row whose "data4small" value is not "false"
 * slides in a waiting panel with a clock animation. After a configurable delay, it builds a report
 * path from the row's map and starts the request through GenericApi. The home and close buttons
 * remove this fragment and two ad fragments through MainActivity. The alt image hides the panel,
 * drops the pending delayed task and cancels the running request. Builds whose version string is
 * "pro" hide the ad layouts and one upgrade button. setAdapter must run before onCreateView,
 * because the view reads the adapter's count at once.
 */
package com.dormevel.android.app;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dormevel.android.app.adapter.ResultAdapter;
import com.dormevel.android.app.components.TextViewItalic;
import com.dormevel.android.app.libs.Utils;
import com.dormevel.android.app.rest.GenericApi;
import com.loopj.android.http.RequestHandle;

import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ResultSearchListFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ResultSearchListFragment extends Fragment {
	

	/**
	 * Cast from the application context in onAttach; it supplies the analytics tracker and the
	 * config source for the report wait time, and its back-started flag is cleared when a
	 * transition animator ends.
	 */
	private Global global = null;
	private ListView lResView;
	private RelativeLayout rLayoutLista;
	private ResultAdapter adapter;
    private TextView txtViewSearchValue;
    private TextView textTotal;
    private ImageButton btnGoHome;
    /**
     * Looked up in the activity's layout, not in this fragment's view, so it belongs to the host;
     * both close buttons hide it.
     */
    private LinearLayout rFirstDelay;
	/**
	 * Waiting panel shown while a report is pending; its visibility is also the signal the delayed
	 * report task checks before it sends anything.
	 */
	private LinearLayout rSecondDelay;
	private LinearLayout relSecondDelayMediaList;
	private ImageView imgClose;
	private ImageView imageViewClokkone;
	private TextViewItalic labelDescAnalisi2;
	private ImageView imageAlt;

    /**
     * Kept from onAttach so onCreateAnimator can reach Global through it.
     */
    private Activity activity;
	
	private String apiAuth;
	private String apiEndpoint;
	private String apiSearchAddress;
	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_SEARCH_VALUE = "param1";
	private static final String ARG_WHAT_TO_SEARCH = "param2";
	private RelativeLayout relLayoutMediaList;
	
    private ImageView imageGotoPremiumSecondMedia;
    private ImageView imageGotoPremiumList;
    private ImageView imageGotoPremiumSblocca1;
    private ImageView imageGoPortal1;
    /**
     * One handler per fragment, bound to the looper of the thread that builds the fragment; every
     * delayed report task is posted here, so one removeCallbacksAndMessages(null) call clears all
     * of them.
     */
    private final Handler handler= new Handler();

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param searchValue the searched text, shown in the header.
	 * @param whatToSearch what is being searched.
	 * @return A new instance of fragment ResultSearchListFragment.
	 */
	public static ResultSearchListFragment newInstance(String searchValue, String whatToSearch) {
		// Only the two strings go into the arguments; the adapter is not part of them and must be
		// given separately through setAdapter.
		ResultSearchListFragment fragment = new ResultSearchListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SEARCH_VALUE, searchValue);
		args.putString(ARG_WHAT_TO_SEARCH, whatToSearch);
		fragment.setArguments(args);
		return fragment;
	}


    private String paramSearchValue;
    private String paramWhatToSearch;
    private OnFragmentInteractionListener mListener;
    /**
     * Handle of the latest report call, replaced on each new request and kept so the alt image can
     * cancel it.
     */
    private RequestHandle rhReportRequest;

    public ResultSearchListFragment() {
		// Required empty public constructor
	}
	
	  @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
		  // The cast requires the application class to be Global.
		  global = (Global) activity.getApplicationContext();
		  Resources res = getResources();
		  
		  // Resource strings are read here because getResources needs an attached activity.
		  apiEndpoint = res.getString(R.string.endpoint);
		  apiSearchAddress = res.getString(R.string.apisearch);
		  apiAuth = res.getString(R.string.apiauth);
		  
		  this.activity = activity;
	        	        
	    }
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter comes only through setAdapter, so the fragment itself outlives a rotation.
		setRetainInstance(true);
        if (getArguments() != null) {
        	paramSearchValue = getArguments().getString(ARG_SEARCH_VALUE);
        	paramWhatToSearch = getArguments().getString(ARG_WHAT_TO_SEARCH);

        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		Resources res = getResources();

	    View v = inflater.inflate(R.layout.fragment_result_search_list, container, false);

		rLayoutLista = (RelativeLayout) v.findViewById(R.id.relMainLayout);
	    lResView = (ListView) v.findViewById(R.id.listResult);
	    btnGoHome = (ImageButton) v.findViewById(R.id.btnGoHome);
        rFirstDelay = (LinearLayout) getActivity().findViewById(R.id.relFirstDelayLayout);

        rSecondDelay = (LinearLayout) v.findViewById(R.id.relSecondDelayLayout);
        txtViewSearchValue = (TextView) v.findViewById(R.id.textSearchValue);
        textTotal = (TextView) v.findViewById(R.id.textTotal);
        imageAlt = (ImageView) v.findViewById(R.id.altImage);
        imgClose = (ImageView) v.findViewById(R.id.imgChiudiRes);

	    // The adapter must already be set: the next lines call adapter.getCount(), so a null
	    // adapter throws here.
	    lResView.setAdapter(adapter);
		imageViewClokkone = (ImageView) v.findViewById(R.id.clokkone);
		imageGotoPremiumSecondMedia = (ImageView) v.findViewById(R.id.imageGoPremiumSecondMedia);
		imageGotoPremiumList = (ImageView) v.findViewById(R.id.imageGoPremiumList);
		imageGotoPremiumSblocca1 = (ImageView) v.findViewById(R.id.imageGoPremiumSblocca1);
		imageGoPortal1 = (ImageView) v.findViewById(R.id.imageGoPortal1);
		labelDescAnalisi2 = (TextViewItalic) v.findViewById(R.id.labelDescAnalisi2);

        txtViewSearchValue.setText(paramSearchValue);
        // With 12 adapter items the header reads "12 risultati per: ", and the searched text sits
        // in its own view.
        textTotal.setText(adapter.getCount() + " risultati per: ");

		// AD Layout //

		relLayoutMediaList = (RelativeLayout) v.findViewById(R.id.relLayoutMediaList);
		relSecondDelayMediaList = (LinearLayout) v.findViewById(R.id.relSecondDelayMediaList);

		// Only the exact string "pro" hides the ad slots; any other version value shows them.
		if ("pro".equals(res.getString(R.string.version))) {
			relLayoutMediaList.setVisibility(View.GONE);
		} else {
			relLayoutMediaList.setVisibility(View.VISIBLE);
		}

		if ("pro".equals(res.getString(R.string.version))) {
			relSecondDelayMediaList.setVisibility(View.GONE);
		} else {
			relSecondDelayMediaList.setVisibility(View.VISIBLE);
		}

        // END //
		
		btnGoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home and close do the same work: they hide the host's panel and remove this
                // fragment and the two ad fragments, found by id, through
                // MainActivity.clearFragment.
                rFirstDelay.setVisibility(View.INVISIBLE);
                ((MainActivity) getActivity()).clearFragment(ResultSearchListFragment.this, true);
                AdFragment adFrag = (AdFragment) getFragmentManager().findFragmentById(R.id.adFragmentList);
                ((MainActivity) getActivity()).clearFragment(adFrag, true);
                AdFragment3 adFragSecList = (AdFragment3) getFragmentManager().findFragmentById(R.id.adFragmentSecondList);
                ((MainActivity) getActivity()).clearFragment(adFragSecList, true);
            }
        });
		
		
		imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rFirstDelay.setVisibility(View.INVISIBLE);
                ((MainActivity) getActivity()).clearFragment(ResultSearchListFragment.this, true);
                AdFragment adFrag = (AdFragment) getFragmentManager().findFragmentById(R.id.adFragmentList);
                ((MainActivity) getActivity()).clearFragment(adFrag, true);
                AdFragment3 adFragSecList = (AdFragment3) getFragmentManager().findFragmentById(R.id.adFragmentSecondList);
                ((MainActivity) getActivity()).clearFragment(adFragSecList, true);
            }
        });
		
	    lResView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// The event is sent on every tap, including taps the busy check below ignores.
				Tracker t = global.getTracker(Global.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("Report").setAction("reportRequest").setLabel("").build());

				// The clickable flag works as a busy lock. While it is false, taps only send the
				// event. It is restored at once when the row has no report, or when the slide
				// animation ends.
				if (lResView.isClickable()) {

					lResView.setClickable(false);

					Resources res = getResources();
					
					// List items are expected to be Map<String, String>; the cast is unchecked.
					final Map<String, String> datiSelected = ((Map<String, String>) lResView.getItemAtPosition(position));

                    // Any casing of "false" means the row has no report, so only the lock is
                    // released; a missing key goes on to the report path.
                    if(datiSelected.get("data4small") != null && datiSelected.get("data4small").equalsIgnoreCase("false")) {

						lResView.setClickable(true);

					} else {
                        labelDescAnalisi2.setText(datiSelected.get("denom"));

                        // Here v is the fragment's root view captured from onCreateView, not the
                        // tapped row.
                        ImageView clockImage = (ImageView) v.findViewById(R.id.clokkone);
                        clockImage.setBackgroundResource(R.drawable.wait);

                        // Get the background, which has been compiled to an AnimationDrawable object.
                        AnimationDrawable clockAnimation = (AnimationDrawable) clockImage.getBackground();

                        // Start the animation (looped playback by default).
                        clockAnimation.start();

                        // The tap toggles the panel: a tap while it is visible slides it out and
                        // marks it INVISIBLE, and that also stops the pending task from sending.
                        boolean isVisible = rSecondDelay.getVisibility() == View.VISIBLE;
                        Animation anim;

                        if (!isVisible) {
                            anim = AnimationUtils.loadAnimation(view.getContext(),
                                    R.anim.slide_in_right);
                        } else {
                            anim = AnimationUtils.loadAnimation(view.getContext(),
                                    R.anim.slide_out_right);
                        }

                        // adding the animation to the desired view
                        rSecondDelay.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
                        // Cancels a slide still running, so a quick second tap restarts the
                        // animation instead of stacking one on top of it.
                        rSecondDelay.clearAnimation();
                        rSecondDelay.startAnimation(anim);

                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
								// Taps are accepted again only after the slide has finished.
								lResView.setClickable(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // 4000 ms is passed as the default argument for the configured wait.
                        Integer waitTime = Utils.readIntegerCfgParam(res, global, "mg.min.wait.report.small", 4000);
                        Log.v("CfgParam","waitTime in resultSearchListFragment: "+waitTime);


						// The task is posted on the shared handler, so the alt image's
						// removeCallbacksAndMessages(null) drops it before it runs.
						handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Skips the request if the panel was hidden during the wait,
                                // either by a second tap or by the alt image.
                                if (rSecondDelay.getVisibility() != View.INVISIBLE) {

                                    String apiEndpoint = res.getString(R.string.endpoint);
                                    String apiReportAddress;

                                    // The length of "cf" picks the endpoint: more than 11
                                    // characters uses the persone report; 11 or fewer uses the
                                    // small report with "/small" in pro builds and "/xsmall"
                                    // otherwise.
                                    if ((datiSelected.get("cf")).length() > 11) {
                                        apiReportAddress = res.getString(R.string.apireportpersone);

                                    } else {
                                        if ("pro".equals(res.getString(R.string.version))) {
                                            apiReportAddress = res.getString(R.string.apismallreport) + "/small";
                                        } else {
                                            apiReportAddress = res.getString(R.string.apismallreport) + "/xsmall";
                                        }
                                    }
                                    // For a cf of 11 characters or fewer, the path is the base
                                    // plus "/ND" followed by rea, provcciaa, cf, citta and
                                    // provsigla, each segment replaced by "/ND" when empty. For
                                    // example, a non-pro build with an empty rea gives
                                    // base/xsmall/ND/ND/<provcciaa>/<cf>/<citta>/<provsigla>.
                                    if((datiSelected.get("cf")).length() <=11) {
                                        apiReportAddress = apiReportAddress + "/ND";
                                        if(!"".equals(datiSelected.get("rea"))) {

                                            apiReportAddress = apiReportAddress + "/" + datiSelected.get("rea");
                                        }else{
                                            apiReportAddress = apiReportAddress + "/ND" ;
                                        }
                                        if(!"".equals(datiSelected.get("provcciaa"))) {

                                            apiReportAddress = apiReportAddress + "/" + datiSelected.get("provcciaa");
                                        }else{
                                            apiReportAddress = apiReportAddress + "/ND" ;
                                        }
                                        if(!"".equals(datiSelected.get("cf"))) {

                                            apiReportAddress = apiReportAddress + "/" + datiSelected.get("cf");
                                        }else{
                                            apiReportAddress = apiReportAddress + "/ND" ;
                                        }

                                        if(!"".equals(datiSelected.get("citta"))) {

                                            apiReportAddress = apiReportAddress + "/" + datiSelected.get("citta");
                                        }else{
                                            apiReportAddress = apiReportAddress + "/ND" ;
                                        }
                                        if(!"".equals(datiSelected.get("provsigla"))) {

                                            apiReportAddress = apiReportAddress + "/" + datiSelected.get("provsigla");
                                        }else{
                                            apiReportAddress = apiReportAddress + "/ND" ;
                                        }
									}else{

                                        // A cf longer than 11 characters with provsigla "XX" gives
                                        // base/CF/<cf>/XX/0, with no empty-value checks.
                                        apiReportAddress = apiReportAddress + "/CF/" + datiSelected.get("cf") + "/" + datiSelected.get("provsigla") + "/" + 0;
									}

                                    Log.v("URL PER CHIAMATA DETTAGLIO REPORT", apiReportAddress);

                                    String apiAuth = res.getString(R.string.apiauth);
                                    String apiCfg = res.getString(R.string.apiconfigparams);

                                    // The API object gets the fragment's root view, and its
                                    // context is cast to Activity for callReport below.
                                    GenericApi objApi = new GenericApi(global, v);

                                    Log.v("richiestaReport", "avvio richiesta report");

                                    // The row position is sent as a string; the returned handle is
                                    // stored for cancellation and also handed to MainActivity.
                                    rhReportRequest = objApi.callReport(apiEndpoint, apiReportAddress, apiAuth, apiCfg, String.valueOf(position), (Activity) v.getContext());

                                    ((MainActivity) getActivity()).setRhReportRequest(rhReportRequest);

                                }

                            }}, waitTime);

                        ((MainActivity) getActivity()).setReportHandler(handler);

					}
				}
            }
        });
	    
	    imageAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the panel first also makes any task that still runs skip its request,
                // because of the visibility check in the delayed task.
                rSecondDelay.setVisibility(View.INVISIBLE);

                if(handler != null){
                    Log.v("killing", "sto killando il report handler ");
                    // Passing null removes every pending runnable and message on this handler,
                    // including the delayed report task.
                    handler.removeCallbacksAndMessages(null);
                }else{
                    Log.v("killing", "richiesta di report nulla non killo");
                }
                if(rhReportRequest != null){
                    Log.v("killing", "sto killando la richiesta di report");
                    // cancel(true) allows the running request to be interrupted.
                    rhReportRequest.cancel(true);
                }else{
                    Log.v("killing", "richiesta di report nulla non killo");
                }
            }
        });
	    
	    // All upgrade images open UpgradeActivity with request code 0.
	    imageGotoPremiumSecondMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), UpgradeActivity.class);
			    startActivityForResult(myIntent, 0);
            }
        });
	    
	    imageGotoPremiumList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        	    Intent myIntent = new Intent(v.getContext(), UpgradeActivity.class);
			    startActivityForResult(myIntent, 0);

            }
        });
	    
	    // The unlock button is wired only in non-pro builds; pro builds hide it instead.
	    if(!"pro".equals(res.getString(R.string.version))) {
			imageGotoPremiumSblocca1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(v.getContext(), UpgradeActivity.class);
					startActivityForResult(myIntent, 0);
				}
			});
		}else{
			imageGotoPremiumSblocca1.setVisibility(View.GONE);
		}

	    // Opens PortalActivity, using request code 0 like the upgrade buttons.
	    imageGoPortal1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), PortalActivity.class);
			    startActivityForResult(myIntent, 0);
            }
        });
	    
	    return v;
	}

	/**
	 * Forwards the URI only when mListener is set; onDetach clears it, so a call after detaching
	 * does nothing.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	public ResultAdapter getAdapter() {
		return adapter;
	}


	/**
	 * Only stores the adapter; the list picks it up in onCreateView, so calling this after the
	 * view exists leaves the shown list unchanged.
	 */
	public void setAdapter(ResultAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * For a transaction with a custom animator resource, loads it and, when it ends, clears
	 * Global's back-started flag; otherwise defers to the default.
	 */
	@Override
    public Animator onCreateAnimator(int transit, boolean enter, final int nextAnim) {
		
        // A transaction without custom animations passes 0: there is no animator to load.
        if (nextAnim == 0) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        // When the next animation is started
        Animator anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);

         // When the animation ends
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
		        Log.d("SEARCHLISTFRAGMENT","Animation ended.");
		        ((Global) activity.getApplicationContext()).setBackStarted(false);
            }
        });
		
        return anim;
	    }


}

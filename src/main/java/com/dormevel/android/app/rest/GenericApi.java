/*
 * Runs two-step HTTP flows with the async-http client: each public method POSTs a form login to
 * endpoint+auth, stores the response body as the session id in the shared Global, then adds cookie
 * and device headers to the same client and issues a GET. call turns the GET's JSON array into row
 * maps for the adapter and adds a list fragment; callReport keeps the report body and shows it in
 * a detail fragment, or offers the upgrade screen when the server answers 204. A failure on either
 * step shows an alert. Each method returns a wrapper handle whose cancel follows whichever request
 * its field holds at that moment.
 */
package com.dormevel.android.app.rest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dormevel.android.app.Global;
import com.dormevel.android.app.R;
import com.dormevel.android.app.ResultSearchDettFragment;
import com.dormevel.android.app.ResultSearchListFragment;
import com.dormevel.android.app.UpgradeActivity;
import com.dormevel.android.app.adapter.ResultAdapter;
import com.dormevel.android.app.libs.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;

public class GenericApi {
	
	/**
	 * Receives the parsed search rows in call; only the three-argument constructor sets it.
	 */
	private ResultAdapter adapter = null;
	private Global global = null;
	/**
	 * Its context builds every alert dialog and starts the upgrade activity.
	 */
	private final View v;
	/**
	 * Last report body; set on each report GET success other than 204 and read through
	 * getResDettAzienda.
	 */
	private String resDettAzienda;
	private Integer numTentativi = 0;
	/**
	 * Holds the login handle first, then the search GET handle assigned inside the login success
	 * callback; the wrapper returned by call reads it only when cancel runs.
	 */
	private RequestHandle rhSearchRequest;
	/**
	 * Same two-stage role as rhSearchRequest, for callReport.
	 */
	private RequestHandle rhReportRequest;
	
	public GenericApi(Global global, View view) {
		super();
		this.global = global;
		 v = view;
	}

	public GenericApi(ResultAdapter resultAdapter, Global global, View view) {
		super();
		this.adapter = resultAdapter;
		this.global = global;
		 v = view;
	}

	/**
	 * The URL is built from apiEndpoint, apiAddress, whatToSearch, searchValue and province; the
	 * result arrives later through callbacks, and the method itself returns only a cancel handle.
	 */
	public RequestHandle call(final String apiEndpoint, final String apiAddress, final String apiAuth, final String apiCfg, final String searchValue,final String whatToSearch, final String province, final Activity activity) {

		// A fresh list per call, filled in the GET callback, so each search hands the adapter its
		// own rows.
		final List<Map> lstData = new ArrayList<Map>();
		final AsyncHttpClient client = new AsyncHttpClient();

		// Configuration values with fallbacks of 1000 and 30000 when the parameter cannot be read.
		Integer tOutHttpRetry = Utils.readIntegerCfgParam(
				activity.getResources(), global, "mg.http.timeout.retry",
				1000);
		Integer tOutHttp = Utils.readIntegerCfgParam(
				activity.getResources(), global, "mg.http.timeout",
				30000);
		Log.v("CfgParam",
				"tOutHttpRetry e tOutHttp in genericApi: " + tOutHttpRetry
						+ " / " + tOutHttp);

		// Up to 3 retries, with tOutHttpRetry as the retry timeout; setTimeout then sets the
		// overall connection timeout used by both requests.
		client.setMaxRetriesAndTimeout(3, tOutHttpRetry);
		client.setTimeout(tOutHttp);
		Log.v("GenericApi", "setto maxretry = 3 e timeout complessivo = " + tOutHttp);


		// Waiting layout looked up once; its visibility decides whether the list fragment is
		// added, and the error paths hide it. It may be null, which the fragment check allows for.
		final LinearLayout rFirstDelay = (LinearLayout) activity
				.findViewById(R.id.relFirstDelayLayout);
		StringEntity entity = null;
		try {
			// Login form body, sent with the form-urlencoded content type on the POST below.
			entity = new StringEntity("j_username=USERNAME&j_password=PASSWORD");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Log.v("GenericApi", "eseguo post a "+apiEndpoint+apiAuth);
		rhSearchRequest = client.post(null,apiEndpoint+apiAuth, entity, "application/x-www-form-urlencoded",new AsyncHttpResponseHandler() {
			@Override 
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {	
				Log.v("GenericApi", "onSucess della post");
				String res = null;
				try {
					// The whole UTF-8 body is taken as the session id; storing it in Global makes
					// it available outside this request.
					res = new String( responseBody, "UTF-8" );				
				} catch ( UnsupportedEncodingException e ) {
					e.printStackTrace();					
				}
				//l'id di sessione servirà per le chiamate http successive
				global.setSessionId(res);	
				// Headers are added to this client after the login POST was sent, so they apply to
				// the GET that follows, not to the login.
				client.addHeader("Cookie", "JSESSIONID=" + global.getSessionId());			
				client.addHeader("deviceUniqueId", global.getDeviceUniqueId());
				client.addHeader("appVersion", global.getAppVersion());

				String searchUrl = "";
				// The province segment is appended only when it is non-empty, e.g.
				// endpoint+address+"/"+what+"/"+value+"/"+province versus
				// endpoint+address+"/"+what+"/"+value. The value is encoded as one path segment,
				// so the client must send the address as it is.
				client.setURLEncodingEnabled(false);
				if(province!=null && !"".equals(province))
					searchUrl = apiEndpoint+apiAddress+"/"+whatToSearch+"/"+Uri.encode(searchValue)+"/"+province;											
				else searchUrl = apiEndpoint+apiAddress+"/"+whatToSearch+"/"+Uri.encode(searchValue);	

				Log.v("GenericApi", "eseguo get a serchUrl: "+searchUrl+" con timeout "+client.getTimeout());

				// Reassigning the field here makes the handle returned by call cancel the GET from
				// now on.
				rhSearchRequest = client.get(searchUrl, new AsyncHttpResponseHandler() {	

					@Override 
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {	
						Log.v("GenericApi", "onSuccess della get");
						String res = null;
						try { 
							res = new String( responseBody, "UTF-8" );				
						} catch ( UnsupportedEncodingException e ) {
							System.out.println(e.getMessage());					
						}
						try {
							// Each element must have all nine keys read below, or get throws
							// JSONException. The loop then stops, adapter.setData is skipped, and
							// rows already parsed stay only in lstData. The formaLegale and
							// provSigla keys are stored as forma and provsigla.
							JSONArray arrAziende = new JSONArray(res);
							for(int index=0;index<arrAziende.length();index++)
							{
								Map<String, String> mData = new HashMap<String, String>();
								mData.put("denom",arrAziende.getJSONObject(index).get("denom").toString());
								mData.put("prov",arrAziende.getJSONObject(index).get("prov").toString());
								mData.put("forma",arrAziende.getJSONObject(index).get("formaLegale").toString());
								mData.put("rea",arrAziende.getJSONObject(index).get("rea").toString());
								mData.put("provcciaa",arrAziende.getJSONObject(index).get("provcciaa").toString());
								mData.put("cf",arrAziende.getJSONObject(index).get("cf").toString());
								mData.put("citta",arrAziende.getJSONObject(index).get("citta").toString());
								mData.put("provsigla",arrAziende.getJSONObject(index).get("provSigla").toString());
								mData.put("data4small",arrAziende.getJSONObject(index).get("data4small").toString());
								lstData.add(mData);
							}
							adapter.setData(lstData); 
							try {
								// The fragment is added only while the waiting layout is visible
								// and no LISTFRAG fragment exists; an existing one stays in place
								// and only the adapter's data changes.
								if (rFirstDelay != null && rFirstDelay.getVisibility() == View.VISIBLE) {
									ResultSearchListFragment searchListFragment =  (ResultSearchListFragment) activity.getFragmentManager().findFragmentByTag("LISTFRAG");
									if (searchListFragment == null) {							
										searchListFragment =  ResultSearchListFragment.newInstance(searchValue,whatToSearch);
										searchListFragment.setAdapter(adapter);
										FragmentTransaction t = activity.getFragmentManager().beginTransaction();
										t.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_right);
										t.add(R.id.mainContainer, searchListFragment, "LISTFRAG");
										// commit throws IllegalStateException if the activity has
										// already saved its state, which the catch below handles.
										t.commit(); 
									}
								}
							}catch(IllegalStateException ex){
								// il commit del fragment non è riuscito: nasconde il layout di attesa
								rFirstDelay.setVisibility(View.INVISIBLE);
								Log.v("Errore start fragment", "Trappo l'errore sull'apertura della view di upgrade app", ex);
							}
							
						} catch (JSONException e) {
							System.out.println(e.getMessage());					
						}
					} 

					@Override 
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {	
						Log.v("GenericApi", "onFailure della get");
						String res; 
						
						try {
							Log.v("GenericApi","status code: "+String.valueOf(statusCode));
							// A request that fails without a body, such as a timeout, gets
							// placeholder text for the log.
							if (errorResponse != null) {
								res = new String( errorResponse, "UTF-8" );
							} else {
								res = "Error not defined";
							}
							Log.v("GenericApi", "errore nella api: "+res);
							// The waiting layout is hidden only when the user taps OK, so the
							// screen stays in its waiting state until the alert is acknowledged.
							new AlertDialog.Builder(v.getContext()).setTitle("Attenzione!").setMessage("Si sono verificati alcuni problemi di rete, riprovare più tardi").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									rFirstDelay.setVisibility(View.INVISIBLE);
								}
							}).setCancelable(true).show();


						} catch ( UnsupportedEncodingException e1 ) {
							Log.v("GENERIC API FAILURE EXCEPTION : ", e1.getMessage());
						}
					}					
				});
			} 

			@Override 
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {	
				String res; 
				try {
					if (errorResponse != null) {
						res = new String( errorResponse, "UTF-8" );
					} else {
						res = "Error not defined";
					}
					Log.v("AUTHENTICATION FAILURE : ", res);			
					new AlertDialog.Builder(v.getContext()).setTitle("Attenzione!").setMessage("Si sono verificati alcuni problemi di rete, riprovare più tardi").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							rFirstDelay.setVisibility(View.INVISIBLE);
						}
					}).setCancelable(true).show();

				} catch ( UnsupportedEncodingException e1 ) {
					Log.v("AUTHENTICATION FAILURE : ", e1.getMessage());
				}
			}					
		});

			// The handle cancels the request of this search that runs when it is called: the login,
			// or the search GET that takes its place in rhSearchRequest once login succeeds.
			return new RequestHandle(null) {
				@Override
				public boolean cancel(boolean mayInterruptIfRunning) {
					return rhSearchRequest.cancel(mayInterruptIfRunning);
				}
			};
	}
	
	/**
	 * Same login and header sequence as call, but the GET goes to apiEndpoint+apiAddress with no
	 * path segments appended.
	 */
	public RequestHandle callReport(final String apiEndpoint, final String apiAddress, final String apiAuth, final String apiCfg, final String position, final Activity activity) {

		final AsyncHttpClient client = new AsyncHttpClient();

		Integer tOutHttpRetry = Utils.readIntegerCfgParam(
				activity.getResources(), global, "mg.http.timeout.retry",
				1000);
		Integer tOutHttp = Utils.readIntegerCfgParam(
				activity.getResources(), global, "mg.http.timeout",
				30000);
		Log.v("CfgParam",
				"tOutHttpRetry e tOutHttp in genericApi: " + tOutHttpRetry
						+ " / " + tOutHttp);

		client.setMaxRetriesAndTimeout(3, tOutHttpRetry);
		client.setTimeout(tOutHttp);
		Log.v("GenericApi", "call report setto maxretry = 3 e timeout complessivo = " + tOutHttp);

		StringEntity entity = null;
		try {
			entity = new StringEntity("j_username=USERNAME&j_password=PASSWORD");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rhReportRequest = client.post(null,apiEndpoint+apiAuth, entity, "application/x-www-form-urlencoded",new AsyncHttpResponseHandler() {
			@Override 
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {	
				String res = null;
				try {
					res = new String( responseBody, "UTF-8" );				
				} catch ( UnsupportedEncodingException e ) {
					e.printStackTrace();					
				}
				//l'id di sessione servirà per le chiamate http successive
				global.setSessionId(res);	
				client.addHeader("Cookie", "JSESSIONID=" + global.getSessionId());		
				client.addHeader("deviceUniqueId", global.getDeviceUniqueId());
				client.addHeader("appVersion", global.getAppVersion());

				// Reassigning the field lets the handle returned by callReport cancel this GET
				// instead of the finished login.
				rhReportRequest = client.get(apiEndpoint+apiAddress, new AsyncHttpResponseHandler() {		
					@Override 
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {	
						
						// A 204 reply is treated as the daily report limit: no body is read, the
						// field keeps its previous value, and OK opens UpgradeActivity.
						if(statusCode==HttpStatus.SC_NO_CONTENT){
							Log.d("max.transactions", "superato numero max di report giornalieri");

							new AlertDialog.Builder(v.getContext()).setTitle("Attenzione!").setMessage("Superato il numero massimo di report giornalieri").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// click su Ok fa un redirect su una apposita schermata
									Intent myIntent = new Intent(v.getContext(), UpgradeActivity.class);
									v.getContext().startActivity(myIntent); 
								}
							}).setCancelable(true).show();
			 
						}else{
						
							try {
								// Stored before the fragment is built, so getResDettAzienda
								// returns it even when no fragment is shown.
								resDettAzienda = new String( responseBody, "UTF-8" );		
								Log.v("REPORT", resDettAzienda);
							} catch ( UnsupportedEncodingException e ) {
								System.out.println(e.getMessage());					
							}
				
							final LinearLayout rSecondDelay = (LinearLayout) activity.findViewById(R.id.relSecondDelayLayout);
							ResultSearchDettFragment searchDettFragment =  (ResultSearchDettFragment) activity.getFragmentManager().findFragmentByTag("DETTFRAG");
							// The transaction is always started but committed only when no
							// DETTFRAG fragment exists and the second waiting layout is visible;
							// otherwise it is dropped uncommitted.
							FragmentTransaction t = activity.getFragmentManager().beginTransaction();
					
					
							if (searchDettFragment == null) {
								searchDettFragment =  ResultSearchDettFragment.newInstance(resDettAzienda);				      
								t.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_right);
								t.add(R.id.mainContainerDett, searchDettFragment, "DETTFRAG");
								if (rSecondDelay != null && rSecondDelay.getVisibility() == View.VISIBLE) {
									try {
										t.commit();
									}catch(IllegalStateException ex){
										// il commit del fragment non è riuscito: nasconde il layout di attesa
										rSecondDelay.setVisibility(View.INVISIBLE);
										Log.d("ERRORE APERTURA FRAME", ex.getMessage());
									}
								}
							}
						}
					} 

					@Override 
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {	
						String res; 
						
						try {
							Log.v("STATUS CODE: ", String.valueOf(statusCode));
							if (errorResponse != null) {
								res = new String( errorResponse, "UTF-8" );
							} else {
								// Placeholder text used for the log when the failure has no body.
								res = "Errore generico IWT";
							}
							Log.v("GENERIC API FAILURE : ", res);
							// In callReport, tapping OK on either failure alert ends the process
							// with System.exit(0) rather than hiding a waiting layout.
							new AlertDialog.Builder(v.getContext()).setTitle("Attenzione!").setMessage("Si sono verificati alcuni problemi di rete").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									System.exit(0);
								}
							}).setCancelable(true).show();
						} catch ( UnsupportedEncodingException e1 ) {
							Log.v("GENERIC API FAILURE EXCEPTION : ", e1.getMessage());
						}
					}					
				});
			} 

			@Override 
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {	
				String res; 
				try {
					if (errorResponse != null) {
						res = new String( errorResponse, "UTF-8" );
					} else {
						res = "Error not defined";
					}
					Log.v("AUTHENTICATION FAILURE : ", res);			
					new AlertDialog.Builder(v.getContext()).setTitle("Attenzione!").setMessage("Si sono verificati alcuni problemi di rete").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					}).setCancelable(true).show();

				} catch ( UnsupportedEncodingException e1 ) {
					Log.v("AUTHENTICATION FAILURE : ", e1.getMessage());
				}
			}					
		});

		// As with call, the handle cancels the login or the report GET that follows it.
		return new RequestHandle(null) {
			@Override
			public boolean cancel(boolean mayInterruptIfRunning) {
				return rhReportRequest.cancel(mayInterruptIfRunning);
			}
		};
	}
	
	/**
	 * Returns null until a report GET first succeeds with a status other than 204; each later such
	 * success replaces it.
	 */
	public String getResDettAzienda() {
		return resDettAzienda;
	}
}

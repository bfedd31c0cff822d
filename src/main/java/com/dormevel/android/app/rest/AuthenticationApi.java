/*
 * Logs in to a server with a form-encoded POST, keeps the response body in Global as the session
 * id, and then runs a GET that sends that id as a JSESSIONID cookie along with device and version
 * headers. call does this asynchronously with AsyncHttpClient, starting the GET inside the login
 * success callback and loading keyName/keyValue pairs into Global's config map. getProvince and
 * getWaitTime do the same synchronously with DefaultHttpClient, so they block the calling thread
 * until both requests finish or time out. The session id and config map in Global are shared
 * state, and call and getWaitTime both clear and refill the same map.
 */
package com.dormevel.android.app.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dormevel.android.app.Global;
import com.dormevel.android.app.R;
import com.dormevel.android.app.libs.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class AuthenticationApi {

	/**
	 * Source of the session id, device id, app version and config map that every request here
	 * reads or writes.
	 */
	private Global global = null; 
	/**
	 * Reassigned on each synchronous call; only its versionCode is read, for the appVersionNumber
	 * header.
	 */
	private PackageInfo pInfo = null; 
	private Context context;
	public AuthenticationApi(Global global, Context context) {
		this.global = global;
		this.context = context;
	}

	/**
	 * Holds only the most recent login request, because each call overwrites it.
	 */
	private RequestHandle rhLoginRequest;

	/**
	 * Returns as soon as the login POST is queued. The config GET starts later and only from the
	 * login onSuccess callback, and its own handle is not kept, so the returned handle refers to
	 * the login POST alone.
	 */
	public RequestHandle call(final String apiAddress, final String apiCfg) {


		AsyncHttpClient client = new AsyncHttpClient();

		// If building the entity throws, entity stays null and the POST is still sent with a null
		// body.
		StringEntity entity=null;
		try {
			entity = new StringEntity("j_username=USERNAME&j_password=PASSWORD");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// The first argument passes a null Context to the post call.
		rhLoginRequest = client.post(null, apiAddress, entity,"application/x-www-form-urlencoded",  new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The whole UTF-8 body of the login reply is stored as the session id, with no
					// further check of its content.
					String res = new String(responseBody, "UTF-8");
					global.setSessionId(res);

					// A separate client is used so the Cookie and device headers are attached only
					// to the config GET.
					AsyncHttpClient client = new AsyncHttpClient();
					client.addHeader("Cookie", "JSESSIONID="+res);
					client.addHeader("deviceUniqueId", global.getDeviceUniqueId());
					client.addHeader("appVersion", global.getAppVersion());
					client.get(apiCfg,  new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int _statusCode, Header[] _headers, byte[] _responseBody) {
							try {
								String res = new String(_responseBody, "UTF-8");
								try {
									JSONArray arrParameters = new JSONArray(res); 
									// The map is cleared only after the body has parsed as a JSON
									// array, but if a later element lacks keyName or keyValue, the
									// map is left holding only the entries read before it. For
									// example, [{"keyName":"a","keyValue":"1"}] leaves the map as
									// a=1.
									global.getCfgParam().clear();															
									for (int i = 0; i < arrParameters.length(); ++i){
										global.getCfgParam().put(arrParameters.getJSONObject(i).get("keyName").toString(), arrParameters.getJSONObject(i).get("keyValue").toString());
									}

									for (String key : global.getCfgParam().keySet()) {
										Log.d("cfgParam", key + " === " + global.getCfgParam().get(key));
									}
									return;		
								} catch (JSONException e) {
									Log.v("ERRORE GET CFG", e.getMessage());
									e.printStackTrace();
								}
							} catch (UnsupportedEncodingException e) {
								System.out.println(e.getMessage());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] _errorResponse, Throwable error) {
							try {
								// When the server sends no body, the fixed text "Error not
								// defined" is logged in its place.
								String res = (_errorResponse != null) ? new String(_errorResponse, "UTF-8") : "Error not defined";
								Log.v("GET SETTING PARAMETERS FAILURE : ",  res);
							} catch (UnsupportedEncodingException e) {
								Log.v("GET SETTING PARAMETERS FAILURE : ",  e.getMessage());
							} 
						}
					});

				} catch (UnsupportedEncodingException e) {
					System.out.println(e.getMessage());
				}


			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				try {
					String res = (errorResponse != null) ? new String(errorResponse, "UTF-8") : "Error not defined";
					Log.v("AUTHENTICATION FAILURE : ",  res);
				} catch (UnsupportedEncodingException e1) {
					Log.v("AUTHENTICATION FAILURE : ",  e1.getMessage());
				}

			}

		});

		return rhLoginRequest;
	}

	public void getProvince(String login, String getProvincia) {
		String res;
		List<String> lstProv = new ArrayList<String>();
		StringEntity entityForLogin = null;


        // The same value, with 19000 passed as the fallback, sets both the connect timeout and the
        // socket read timeout below.
        Integer tOutHttp = Utils.readIntegerCfgParam(global.getBaseContext().getResources(), global, "mg.http.timeout", 19000);
        Log.v("CfgParam", "tOutHttp in authenticationApi: "+tOutHttp);
        
        
        //Sets connection and socket timeout for httpclient
        HttpParams httpparams = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpparams,tOutHttp); 
    	HttpConnectionParams.setSoTimeout(httpparams,tOutHttp);
        
		// A new client is built for each call and shut down at the end of the method.
		HttpClient httpclient = new DefaultHttpClient(httpparams);
		try {

			// Login
			entityForLogin = new StringEntity("j_username=USERNAME&j_password=PASSWORD");

		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		HttpPost httppost = new HttpPost(login);

		httppost.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		httppost.setEntity(entityForLogin);
		HttpResponse response;

		try {
			response = httpclient.execute(httppost);
			// The body is read even on a non-200 status, but in that case it is only logged by its
			// length.
			res = EntityUtils.toString(response.getEntity());

			Log.v("JSESSIONID su login per download province", "length " + res.length());
			Log.v("STATUSCODE su login per download province",response.getStatusLine()+"");
			// A non-200 login status is only logged, and its body is not taken as the session id,
			// so the GET below uses the session id stored before, as when login throws.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.v("Errore login sul download province", "ERRORE");		
			} else {
				global.setSessionId(res);
			}
		} catch (IOException e) {
			Log.v("Errore autenticazione per download province", e.getMessage());
		}

		HttpGet httpget = new HttpGet(getProvincia);
		// Sends whatever session id Global holds at this point, which may be the one just stored
		// or an earlier one.
		httpget.setHeader("Cookie", "JSESSIONID="+global.getSessionId());
		httpget.addHeader("deviceUniqueId", global.getDeviceUniqueId());
		httpget.addHeader("appVersion", global.getAppVersion());

		try {
			// Package info is fetched for this app's own package to supply versionCode.
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		httpget.addHeader("appVersionNumber",String.valueOf(pInfo.versionCode));
		httpget.addHeader("appOs",  "android");
		
		try {
			Log.v("get provincia","sto chiamando");	
			response = httpclient.execute(httpget);						
			// A 204 reply skips parsing: it sets the back-started flag and stores the iwtMsg
			// header text.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT)
			{			
				global.setBackStarted(true);
				global.setMsgBadVersion(response.getFirstHeader("iwtMsg").getValue());
			}
			else
			{
				// Every status other than 204 reaches this branch, error codes included, and the
				// body is parsed as a JSON array. A body that is not an array throws and is caught
				// below, so the province list is left unchanged.
				HttpEntity entity = response.getEntity();
				if (entity != null) 
				{
					/* inizio chiamata */
					InputStream instream = entity.getContent();
					String result = Utils.convertStreamToString(instream);
					instream.close();

					JSONArray arrProvince = new JSONArray(result);
					for (int i = 0; i < arrProvince.length(); ++i)
					{
						Log.v("Provincia",arrProvince.getJSONObject(i).getString("sigla") );
						// Each entry becomes sigla, a dash, then descrizione; for example,
						// {"sigla":"AB","descrizione":"X"} gives "AB-X".
						lstProv.add(arrProvince.getJSONObject(i).getString("sigla")+"-"+arrProvince.getJSONObject(i).getString("descrizione"));
					}
					// The list is stored only after every element has been read, so a failure
					// partway through keeps Global's previous list.
					global.setProvince(lstProv);
					/* fine chiamata */
				}
			}
		} catch (Exception e)
		{
			// Catches every exception from the GET and its parsing and only logs it, so the caller
			// cannot tell that it failed.
			Log.v("ERRORE GET PROVINCE","err",e);
			//errore nella get delle province
		}		
		// Reached after both requests whether they succeeded or not, and releases the client's
		// connections.
		httpclient.getConnectionManager().shutdown();

	}	
	
	
	
	/* metodo per caricare dal server i tempi di attesa */
	public void getWaitTime(String login, String getWaittime) {
		String res;
		StringEntity entityForLogin = null;


        Integer tOutHttp = Utils.readIntegerCfgParam(global.getBaseContext().getResources(), global, "mg.http.timeout", 19000);
        Log.v("CfgParam", "tOutHttp in authenticationApi: "+tOutHttp);

        
        //Sets connection and socket timeout for httpclient
        HttpParams httpparams = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpparams,tOutHttp); 
    	HttpConnectionParams.setSoTimeout(httpparams,tOutHttp);
               
		HttpClient httpclient = new DefaultHttpClient(httpparams);
		try {

			// Login
			entityForLogin = new StringEntity("j_username=USERNAME&j_password=PASSWORD");

		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		HttpPost httppost = new HttpPost(login);

		httppost.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		httppost.setEntity(entityForLogin);
		HttpResponse response;

		try {
			response = httpclient.execute(httppost);
			res = EntityUtils.toString(response.getEntity());

			Log.v("JSESSIONID su login per download waittime", "length " + res.length());
			Log.v("STATUSCODE su login per download waittime",response.getStatusLine()+"");
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.v("Errore login sul download waittime", "ERRORE");		
			} else {
				global.setSessionId(res);
			}
		} catch (IOException e) {
			Log.v("Errore autenticazione per download waittime", e.getMessage());
		}

		HttpGet httpget = new HttpGet(getWaittime);
		httpget.setHeader("Cookie", "JSESSIONID="+global.getSessionId());
		httpget.addHeader("deviceUniqueId", global.getDeviceUniqueId());
		httpget.addHeader("appVersion", global.getAppVersion());

		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		httpget.addHeader("appVersionNumber",String.valueOf(pInfo.versionCode));
		httpget.addHeader("appOs",  "android");
		
		try {
			Log.v("get waittime","sto chiamando");	
			response = httpclient.execute(httpget);						
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT)
			{			
				global.setBackStarted(true);
				global.setMsgBadVersion(response.getFirstHeader("iwtMsg").getValue());
			}
			else
			{
				
				HttpEntity entity = response.getEntity();
				if (entity != null) 
				{
					/* inizio chiamata */
					InputStream instream = entity.getContent();
					String result = Utils.convertStreamToString(instream);
					instream.close();

					 JSONArray arrParameters = new JSONArray(result); 
					                        // This is the same map that call refills, so whichever
					                        // load finishes last decides its contents.
					                        global.getCfgParam().clear();           
					                        for (int i = 0; i < arrParameters.length(); ++i){
					                                global.getCfgParam().put(arrParameters.getJSONObject(i).get("keyName").toString(), arrParameters.getJSONObject(i).get("keyValue").toString());
					                        	// Each pair is committed to the preferences file
					                        	// named by the sharedResourcesName string, with one
					                        	// commit per entry. Keys missing from the reply
					                        	// remain in the preferences because nothing clears
					                        	// them there, unlike the in-memory map.
					                        	SharedPreferences settings = global.getBaseContext().getSharedPreferences(global.getBaseContext().getResources().getString(R.string.sharedResourcesName), Context.MODE_PRIVATE);
					                        	SharedPreferences.Editor editor = settings.edit();
					                        	editor.putString(arrParameters.getJSONObject(i).get("keyName").toString(), arrParameters.getJSONObject(i).get("keyValue").toString());
					                        	editor.commit();
					                        }

					                        for (String key : global.getCfgParam().keySet()) {
					                                Log.d("cfgParam", key + " === " + global.getCfgParam().get(key));
					                                }
					                        
					/* fine chiamata */
				}
			}
		} catch (Exception e)
		{
			// A failure partway through leaves the map cleared and partly refilled, while the
			// preferences keep every entry committed before the failure.
			Log.v("ERRORE GET WAITTIME CONF","err",e);
		}		
		httpclient.getConnectionManager().shutdown();

	}	
	

}

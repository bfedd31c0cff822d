/*
 * Static helpers for loading the Georgia font from assets, reading an input stream into text, and
 * reading integer settings that prefer the runtime config map and fall back to integer resources
 * listed in cfgIntegerParamMap.
 */
package com.dormevel.android.app.libs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.dormevel.android.app.Global;
import com.dormevel.android.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * Maps config keys to integer resources used as fallbacks.
     */
    private static final Map<String, Integer> cfgIntegerParamMap = new HashMap<String, Integer>();

    static {
        cfgIntegerParamMap.put("mg.http.timeout.retry", R.integer.mg_http_timeout_retry);
        cfgIntegerParamMap.put("mg.http.timeout", R.integer.mg_http_timeout);
        cfgIntegerParamMap.put("mg.min.wait.search", R.integer.mg_min_wait_search);
        cfgIntegerParamMap.put("mg.min.wait.report.xsmall", R.integer.mg_min_wait_report_xsmall);
        cfgIntegerParamMap.put("mg.min.wait.report.small", R.integer.mg_min_wait_report_small);
        cfgIntegerParamMap.put("mg.thread.join", R.integer.mg_thread_join);
    }

    public static Typeface getFontRegular(Context context) {
		// Each call creates a new Typeface from the asset file.
		return Typeface.createFromAsset(context.getAssets(), "fonts/Georgia.ttf");		
	}
    
    /**
	 * Il metodo trasforma un InputStream in una String.
	 * 
	 * @param is
	 * @return String
	 */
	public static String convertStreamToString(InputStream is) {
		// Decodes with the platform default charset, since no charset is given.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators, so each line gets "\n" back; input "a\r\nb"
				// yields "a\nb\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// On a read error the text read so far is returned.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}


    public static Integer readIntegerCfgParam(Resources res, Global global, String param, Integer def){
        Integer ret = def;
        // Returns def when any argument is null or param is empty.
        if( res != null && global != null && param != null && !param.equalsIgnoreCase("")) {
            if(global.getCfgParam().get(param) != null) {
                // A config value wins over the resource; a configured "30" returns 30 whatever the
                // resource holds.
                ret = Integer.valueOf(global.getCfgParam().get(param));
            }
            else{
                // With no config value the key must be in cfgIntegerParamMap; for
                // "mg.http.timeout" this reads R.integer.mg_http_timeout.
                ret = res.getInteger(cfgIntegerParamMap.get(param));
            }
        }
        return ret;
    }
}

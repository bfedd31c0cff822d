/*
 * Checks two rules directly, without going through the screens. Integer settings are read first
 * from the server parameters, then from a resource of the same name, then from the default passed
 * in. A result row greys out only for the data shown in the first case.
 */
package com.dormevel.android.app;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.dormevel.android.app.adapter.ResultAdapter;
import com.dormevel.android.app.libs.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules the screens rest on: setting fallbacks and the greyed result rows. */
public class RulesTest extends AppTestBase {

    @Test
    public void integerSettingsComeFromTheServerThenTheirOwnResource() {
        // Before startup the parameter map is empty, so 4000 and 3111 come from the resources and
        // the default 1 is never used.
        assertEquals(Integer.valueOf(4000), Utils.readIntegerCfgParam(res, global, "mg.min.wait.search", 1));
        assertEquals(Integer.valueOf(3111), Utils.readIntegerCfgParam(res, global, "mg.thread.join", 1));
        loadStartup();
        // After loadStartup the server's 300 wins over the resource's 4000; an empty key with no
        // resource falls back to the default 7.
        assertEquals(Integer.valueOf(300), Utils.readIntegerCfgParam(res, global, "mg.min.wait.search", 1));
        assertEquals(Integer.valueOf(7), Utils.readIntegerCfgParam(res, global, "", 7));
    }

    /**
     * Builds a one-row ResultAdapter from just the keys the row view reads and returns its
     * province text.
     */
    private String provText(String data4small, String cf) {
        Map<String, String> row = new HashMap<String, String>();
        row.put("denom", "X");
        row.put("prov", "Milano");
        row.put("forma", "S.R.L.");
        row.put("data4small", data4small);
        row.put("cf", cf);
        List<Map> rows = new ArrayList<Map>();
        rows.add(row);
        return text(new ResultAdapter(rows, global).getView(0, null, new FrameLayout(global)), R.id.provText);
    }

    @Test
    public void onlyACompanyWithoutReportDataIsGreyed() {
        // Only the first case appends the unavailable note: "FALSE" with an 11-digit code. The
        // lowercase "false" with an alphanumeric code and the "true" value show the bare province.
        assertEquals("Milano Report non disponibile", provText("FALSE", "01234567890"));
        assertEquals("Milano", provText("false", "RSSMRA70A01F205X"));
        assertEquals("Milano", provText("true", "01234567890"));
    }
}

/*
 * Checks FileUtils.loadFromResource on a bundled gzip resource and on missing names, which give
 * empty text rather than an exception.
 */
package com.qy.kktv.home.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /** The region list ships as a gzip of a JSON array (LocalManager reads it this way). */
    @Test
    public void loadFromResourceGunzipsTheBundledRegions() throws Exception {
        // true asks for gunzip; the text parses as a JSON array whose first region has parent code
        // CN.
        JSONArray regions = new JSONArray(FileUtils.loadFromResource("ar.gz", true));
        assertTrue(regions.length() > 0);
        assertEquals("CN", regions.getJSONObject(0).getString("parentCode"));
    }

    @Test
    public void loadFromResourceGivesEmptyTextForAMissingResource() {
        assertEquals("", FileUtils.loadFromResource("no-such-file.gz", true));
        assertEquals("", FileUtils.loadFromResource("no-such-file.json", false));
    }
}

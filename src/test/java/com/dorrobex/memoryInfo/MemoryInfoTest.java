/*
 * Checks the module's script-callable methods on a Robolectric device. Each test shadows the RAM,
 * StatFs or storage state, calls one jsmethod_ with a UZModuleContext, and compares the JSON left
 * in ret or err. setUp builds a fresh module before every test. The expected strings pin down size
 * formatting: two decimals, and division by 1024 up to GB.
 */
package com.dorrobex.memoryInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MemoryInfoTest {
    private MemoryInfo module;
    private final UZModuleContext call = new UZModuleContext();

    @Before
    public void setUp() {
        module = new MemoryInfo(new UZWebView(RuntimeEnvironment.getApplication()));
    }

    /**
     * Reads the real /proc/meminfo of the machine running the test, not a shadow. It returns the
     * trimmed text after the colon, with its unit, such as "16318412 kB". Matching key plus ":"
     * keeps "Active" from hitting "Active(anon):". get() throws when the key is absent.
     */
    private static String procMeminfo(String key) throws Exception {
        return Files.readAllLines(Paths.get("/proc/meminfo")).stream()
                .filter(l -> l.startsWith(key + ":")).findFirst().get().split(":")[1].trim();
    }

    @Test
    public void getMemoryInfoGivesMemTotalAndActiveTotalOfProcMeminfo() throws Exception {
        String active;
        do { // Active moves; take a call that reads it while it stands still
            active = procMeminfo("Active");
            module.jsmethod_getMemoryInfo(call);
        } while (!active.equals(procMeminfo("Active")));
        assertEquals(active, call.ret.getString("Active"));
        assertEquals(procMeminfo("MemTotal"), call.ret.getString("MemTotal"));
    }

    @Test
    public void getRamInfoFormatsActivityManagerFigures() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3221225472 bytes, which the expected JSON shows as 3.00GB. The threshold of
        // 1536 bytes shows as 1.50KB.
        info.availMem = 3L << 30;
        info.totalMem = 8L << 30;
        info.threshold = 1536;
        info.lowMemory = true;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(info);
        module.jsmethod_getRamInfo(call);
        assertEquals("{\"availMem\":\"3.00GB\",\"lowMemory\":true,\"threshold\":\"1.50KB\","
                + "\"totalMem\":\"8.00GB\"}", call.ret.toString());
    }

    /**
     * ShadowStatFs uses 4096-byte blocks. So 100 blocks is 409600 bytes, or 400.00KB; 30 free
     * blocks are 120.00KB; and 20 available blocks are 80.00KB.
     */
    private static final String STORAGE = "{\"availableBlocksLong\":20,\"availableBytes\":\"80.00KB\","
            + "\"blockCountLong\":100,\"blockSizeLong\":4096,\"freeBlocksLong\":30,"
            + "\"freeBytes\":\"120.00KB\",\"totalBytes\":\"400.00KB\"}";

    @Test
    public void getRomInfoReadsDataDirectory() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 30, 20);
        module.jsmethod_getRomInfo(call);
        assertEquals(STORAGE, call.ret.toString());
    }

    @Test
    public void getSdCardInfoReadsExternalStorageOnlyWhenMounted() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 30, 20);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        module.jsmethod_getSdCardInfo(call);
        assertEquals(STORAGE, call.ret.toString());

        // A second context keeps the mounted call's ret from hiding what the removed case leaves.
        UZModuleContext removed = new UZModuleContext();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        module.jsmethod_getSdCardInfo(removed);
        assertNull(removed.ret);
        assertEquals("{\"msg\":\"SDCard不存在\"}", removed.err.toString());
    }

    @Test
    public void formatSizeUnits() {
        // Values under 1024 carry no unit. The 2048GB case shows that GB is the largest unit, with
        // no step beyond it.
        assertEquals("512.00", module.formatSize(512));
        assertEquals("1.50KB", module.formatSize(1536));
        assertEquals("3.00GB", module.formatSize(3221225472L));
        assertEquals("2048.00GB", module.formatSize(2048L << 30));
    }
}

// Example host: plays the engine's part for one script call, on Robolectric's device set up from this
// machine's RAM and disk. Start: mvn -q test -Dtest=ModuleHost -Dcall=getRamInfo [-Dsdcard=removed]
package com.dorrobex.memoryInfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.sun.management.OperatingSystemMXBean;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ModuleHost {
    @Test
    public void call() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is the com.sun.management view, which adds the host's physical memory sizes in
        // bytes. They are copied into the shadowed ActivityManager figures.
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ActivityManager.MemoryInfo ram = new ActivityManager.MemoryInfo();
        ram.totalMem = os.getTotalMemorySize();
        ram.availMem = os.getFreeMemorySize();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(ram);
        File root = new File("/");
        for (File dir : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            // The data and external directories both get the root filesystem's figures. Each
            // figure is divided by 4096 to turn bytes into ShadowStatFs blocks.
            ShadowStatFs.registerStats(dir, (int) (root.getTotalSpace() / 4096),
                    (int) (root.getFreeSpace() / 4096), (int) (root.getUsableSpace() / 4096));
        }
        // Any Environment state string can be passed, such as removed. When -Dsdcard is not given,
        // the storage is mounted.
        ShadowEnvironment.setExternalStorageState(System.getProperty("sdcard", Environment.MEDIA_MOUNTED));

        MemoryInfo module = new MemoryInfo(new UZWebView(app));
        UZModuleContext callback = new UZModuleContext();
        // The -Dcall value names the method without its jsmethod_ prefix. If it is missing, the
        // lookup becomes "jsmethod_null" and throws NoSuchMethodException.
        MemoryInfo.class.getMethod("jsmethod_" + System.getProperty("call"), UZModuleContext.class)
                .invoke(module, callback);
        // Whichever of ret or err the method did not set prints as null.
        System.out.println("ret: " + callback.ret);
        System.out.println("err: " + callback.err);
    }
}

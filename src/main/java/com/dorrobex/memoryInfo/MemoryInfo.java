/*
 * Reports device memory and storage figures to script callers of a UZModule. Each jsmethod_ reads
 * one source: the /proc/meminfo text, an ActivityManager memory snapshot, or StatFs on the data
 * directory or on external storage. It packs the figures into a JSONObject and passes it to the
 * caller's context. Byte counts become readable strings through formatSize, while block counts
 * stay raw longs. Exceptions are only printed, so a failure before the success call leaves the
 * caller with no reply.
 */
package com.dorrobex.memoryInfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryInfo extends UZModule {
    private ActivityManager activityManager;
    public MemoryInfo(UZWebView webView) {
        super(webView);
        // The manager is fetched once here and reused by every jsmethod_getRamInfo call.
        activityManager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    //内存信息
    public void jsmethod_getMemoryInfo(UZModuleContext moduleContext){
        String path = "/proc/meminfo";
        JSONObject ret = new JSONObject();
        // Try-with-resources closes both readers even when a read or parse step throws.
        try (FileReader fr = new FileReader(path);
             BufferedReader localBufferedReader = new BufferedReader(fr, 8192)) {
            String line = null;
            while ((line = localBufferedReader.readLine()) != null) {
                // The key is the text before the colon, cut at any '('. So "Active(anon): 1234 kB"
                // gives key "Active" and value "1234 kB". Of lines sharing a stem the first one is
                // kept, which is the total, as "Active:" comes before "Active(anon):".
                String key = line.split("[:]")[0].split("[(]")[0];
                if (!ret.has(key)) {
                    // The value is the text between the first and second colon, trimmed, so " 1234
                    // kB" is stored as "1234 kB".
                    ret.put(key, line.split("[:]")[1].trim());
                }
            }
            moduleContext.success(ret,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //RAM信息
    public void jsmethod_getRamInfo(UZModuleContext moduleContext){
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills memInfo in place, so its fields are only read after this call.
        activityManager.getMemoryInfo(memInfo);

        JSONObject ret = new JSONObject();
        try {
            ret.put("availMem",formatSize(memInfo.availMem));
            // lowMemory is a boolean and is stored as is, not passed through formatSize.
            ret.put("lowMemory",memInfo.lowMemory);
            ret.put("threshold",formatSize(memInfo.threshold));
            ret.put("totalMem",formatSize(memInfo.totalMem));
            moduleContext.success(ret,true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //ROM信息
    public void jsmethod_getRomInfo(UZModuleContext moduleContext){
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        JSONObject ret = new JSONObject();
        try {
            // Block counts and block size stay raw numbers, and only byte totals are formatted, so
            // callers get both exact and display values.
            ret.put("availableBlocksLong",stat.getAvailableBlocksLong());
            ret.put("availableBytes",formatSize(stat.getAvailableBytes()));
            ret.put("blockCountLong",stat.getBlockCountLong());
            ret.put("blockSizeLong",stat.getBlockSizeLong());
            ret.put("freeBlocksLong",stat.getFreeBlocksLong());
            ret.put("freeBytes",formatSize(stat.getFreeBytes()));
            ret.put("totalBytes",formatSize(stat.getTotalBytes()));
            moduleContext.success(ret,true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //SDCard信息
    public void jsmethod_getSdCardInfo(UZModuleContext moduleContext){
        // Only the plain mounted state counts. A read-only mount is a different state string and
        // takes the error branch.
        if(isSDCardEnable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            JSONObject ret = new JSONObject();
            try {
                ret.put("availableBlocksLong", stat.getAvailableBlocksLong());
                ret.put("availableBytes", formatSize(stat.getAvailableBytes()));
                ret.put("blockCountLong", stat.getBlockCountLong());
                ret.put("blockSizeLong", stat.getBlockSizeLong());
                ret.put("freeBlocksLong", stat.getFreeBlocksLong());
                ret.put("freeBytes", formatSize(stat.getFreeBytes()));
                ret.put("totalBytes", formatSize(stat.getTotalBytes()));
                moduleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                JSONObject err = new JSONObject();
                err.put("msg","SDCard不存在");
                moduleContext.error(null,err,true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Divides by 1024 up to three times and stops at GB, then prints two decimals. For example,
     * 1536 gives 1.5 KB, shown as "1.50KB". Sizes under 1024 get no unit, so 512 gives "512.00".
     * Anything past 1024 GB stays in GB, so 2048 GB reads "2048.00GB".
     */
    public String formatSize(long size) {  
        final String includeSizeDesc[] = {"B", "KB", "MB", "GB"};  
        StringBuilder resultBuffer;  
        int sizeType = 0;  
        float fSize = 0.0f;  
        DecimalFormat formatter = new DecimalFormat("#0.00");  
        formatter.setGroupingSize(3);  
  
        if (size >= 1024) {  
            fSize = size / 1024.0f;  
            sizeType = 1;  
            if (fSize >= 1024) {  
                fSize /= 1024.0f;  
                sizeType = 2;  
                if (fSize >= 1024) {  
                    fSize /= 1024.0f;  
                    sizeType = 3;  
                }  
            }  
        } else {  
            fSize = size;  
        }  
  
        resultBuffer = new StringBuilder(formatter.format(fSize));  
        if (sizeType != 0) {  
            resultBuffer.append(includeSizeDesc[sizeType]);  
        }  
        return resultBuffer.toString();  
    }

    public static  boolean isSDCardEnable(){
        // Compares the state string exactly with MEDIA_MOUNTED, so removed, unmounted and
        // read-only cards all return false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }



}

/*
 * Reports memory figures and opens a link. Free device memory comes from
 * ActivityManager.MemoryInfo. The current process's figure comes from the private dirty Dalvik
 * pages in its Debug.MemoryInfo. The total comes from the first line of the kernel's
 * /proc/meminfo. OpenUrl needs UnityPlayerNativeActivity.m_CurrentActivity to be set before it is
 * called, since it starts the view intent from that activity.
 */
package com.evrivan.hero;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemoryHelper {

    /**
     * availMem is in bytes, so dividing by 1024 twice gives megabytes; for example 2147483648
     * bytes gives 2048.0.
     */
    public static float getmem_UNUSED(Context mContext) {
        //得到ActivityManager
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        //创建ActivityManager.MemoryInfo对象
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        //取得剩余的内存空间
        float MEM_UNUSED = mi.availMem / 1024.0f / 1024.0f;
        return MEM_UNUSED;
    }

    public static float getmem_USED(Context mContext) {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        int[] p1 = {pid};
        // getProcessMemoryInfo returns one entry per pid passed in, so index 0 belongs to this
        // process.
        Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(p1);
        int memorySize = memoryInfo[0].dalvikPrivateDirty;
        // dalvikPrivateDirty is in kilobytes, so one division by 1024 gives megabytes; for example
        // 51200 gives 50.0.
        return memorySize / 1024.0f;
    }

    public static long getmem_TOLAL() {
        long mTotal;
        // /proc/meminfo读出的内核信息进行解释
        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path), 8);
            String line;
            // Only the first line is read, which in /proc/meminfo is the MemTotal entry.
            if ((line = br.readLine()) != null) {
                content = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // beginIndex
        int begin = content.indexOf(':');
        // endIndex
        int end = content.indexOf('k');
        // 截取字符串信息

        content = content.substring(begin + 1, end).trim();
        // The text between the colon and the first 'k' is the size in kB; for example "MemTotal:
        // 3809620 kB" yields 3809620.
        mTotal = Integer.parseInt(content);
        return mTotal;
    }

    public static void OpenUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // The view intent goes out from the stored current activity, so the system chooses which
        // app handles the URL.
        UnityPlayerNativeActivity.m_CurrentActivity.startActivity(it);
    }
}

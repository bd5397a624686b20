/*
 * Publishes the Application object as a static singleton and loads preferences, but only in the
 * main process. In the process named "org.noear.h5:remote", or when the process name can't be
 * found, onCreate returns early and leaves the singleton unset.
 */
package org.noear.h5;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.Iterator;

import org.noear.h5.dao.Settings;

public class App extends Application {
    /**
     * Set only at the end of onCreate in the main process. It is null before that and in other
     * processes, so getContext would throw there.
     */
    static App instance;

    /**
     * Scans the running processes for the given pid and returns its name, or null when none
     * matches.
     */
    private String getProcessName(int pid)
    {
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = ((ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();

        while(iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo process = iterator.next();

            try {
                if(process.pid == pid) {
                    return process.processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static App getInstance(){
        return instance;
    }

    public static Context getContext(){
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String name = getProcessName(android.os.Process.myPid());

        if("org.noear.h5:remote".equals(name)) {
            return;//org.noear.h5:remote
        }

        if(name == null || name.equals("")){
            return;
        }

        // Assigned before Settings.loadPrefs, since anything that reaches App.getContext during
        // loading needs it.
        instance = this;

        Settings.loadPrefs();
    }


}

package com.eldetec.activity;

import android.app.Application;
import android.os.Build;

public class BaseApp extends Application {
    /**
     * Runs once per process, before any activity is created.
     */
    public void onCreate() {
        super.onCreate();
        // The code cache directory exists only from API 21 on; make it read-only there.
        if (Build.VERSION.SDK_INT >= 21) {
            getCodeCacheDir().setReadOnly();
        }
    }
}

package com.allalin.twixlreader;

import android.app.Application;

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.twixlreader.shared.kits.TWXFirebaseKit;

/**
 * The reader app: reads its settings and registers for push messages at start-up.
 */
public class TWXApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service starts, so they find the
        // settings initialised.
        TWXReaderSettings.init(this);
        TWXFirebaseKit.performStartupTasks(this);
    }
}

/*
 * setInTestMode must run before super.onCreate, which starts the app's own initialisation.
 */
package com.alvavia.stocktool.application;

import com.facebook.soloader.SoLoader;

/**
 * The host's part: Robolectric runs this in place of AppApplication. It gives the app no native
 * library folder, so SoLoader is put in test mode before Fresco starts.
 */
public class TestAppApplication extends AppApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

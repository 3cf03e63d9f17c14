package com.ixvivel.bsxw;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric (used in place of BSXWApplication): Fresco's native loader
 * cannot load libraries here, so it is put in test mode before the application starts Fresco.
 */
public class TestBSXWApplication extends BSXWApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

package com.ixvivel.bsxw;

import com.facebook.soloader.SoLoader;
import com.ixvivel.libs.tools.DialogUtil;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application under Robolectric (used in place of BSXWApplication): Fresco's native loader
 * cannot load libraries here, so it is put in test mode before the application starts Fresco.
 * Each test is a new start of the process, so no prompt is showing yet, whatever the last test left open.
 */
public class TestBSXWApplication extends BSXWApplication {

    @Override
    public void onCreate() {
        // This must run before super.onCreate(), which starts Fresco and loads its native
        // libraries.
        SoLoader.setInTestMode();
        // Set by reflection, so the field name must match DialogUtil's static field exactly.
        ReflectionHelpers.setStaticField(DialogUtil.class, "isShowing", false);
        super.onCreate();
    }
}

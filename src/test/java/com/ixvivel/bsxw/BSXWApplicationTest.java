/*
 * Checks that the application's onCreate restores a login stored in SPHelper. The user JSON is
 * written under "userinfo" together with the login flag. onCreate then runs again, and isLogin
 * plus the nested uid, cookie openid and xn uid must come back parsed from that JSON.
 */
package com.ixvivel.bsxw;

import com.ixvivel.libs.tools.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BSXWApplicationTest {

    @Test
    public void startRestoresTheStoredLogin() {
        BSXWApplication app = (BSXWApplication) RuntimeEnvironment.getApplication();
        // what PhoneLoginActivity stores after a login
        SPHelper spHelper = SPHelper.make(app);
        spHelper.setStringData("userinfo", "{\"uid\":\"1001\",\"cookies\":{\"uid\":\"1001\",\"openid\":\"o-1001\"},\"xn\":{\"uid\":\"2001\"}}");
        spHelper.setBooleanData("isLogin", true);

        // Robolectric has already created the application before the test, so onCreate is called
        // again to make it read the values stored above.
        app.onCreate();

        assertTrue(app.isLogin);
        assertEquals("1001", app.userInfo.getUid());
        assertEquals("o-1001", app.userInfo.getCookies().getOpenid());
        assertEquals("2001", app.userInfo.getXn().getUid());
    }
}

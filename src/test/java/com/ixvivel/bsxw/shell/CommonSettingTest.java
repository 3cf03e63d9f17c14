/*
 * Checks the settings flow at start-up: GetCommonSettingService first puts the settings stored by
 * an earlier start into the application. It then replaces them with the server's reply, writes
 * that reply back to shared preferences for the next start and stops itself.
 */
package com.ixvivel.bsxw.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.bean.CommonSettingBean;
import com.ixvivel.bsxw.service.GetCommonSettingService;
import com.ixvivel.libs.tools.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CommonSettingTest {

    @Test
    public void theStoredSettingsComeFirst_thenTheServersAreTakenAndStoredForTheNextStart() throws Exception {
        AppServer.start();
        final BSXWApplication app = (BSXWApplication) Program.app();
        // what a former start stored
        SPHelper.make(app).setStringData("common_setting_datas",
                "{\"appid\":\"wx-former\",\"navigators\":[{\"name\":\"首页\",\"link\":\"discovery\"}]}");
        SPHelper.make(app).setLongData("lastUpdateTime", System.currentTimeMillis()); // the version checked today

        Program.launch();
        // Program.startService calls onStartCommand without idling the main looper, so the
        // server's reply cannot have been applied yet and the application still holds the stored
        // appid.
        GetCommonSettingService service = Program.startService(shadowOf(app).getNextStartedService());
        assertEquals("wx-former", app.commonSettingBean.getAppid());

        assertTrue(Program.waitUntil(() -> !"wx-former".equals(app.commonSettingBean.getAppid())));
        // the settings of stubs/server/data.json
        assertEquals("wx0000000000000000", app.commonSettingBean.getAppid());
        // The server's data lists three navigators; the stored copy keeps their order, so index 2
        // is the third tab.
        assertEquals(3, app.commonSettingBean.getNavigators().size());
        CommonSettingBean stored = JSONObject.parseObject(
                SPHelper.make(app).getStringData("common_setting_datas", ""), CommonSettingBean.class);
        assertEquals("wx0000000000000000", stored.getAppid());
        assertEquals("消息", stored.getNavigators().get(2).getName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

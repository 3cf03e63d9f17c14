package com.ixvivel.bsxw.record;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.bean.UserInfo;
import com.ixvivel.libs.tools.SPHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.Callable;

import server.AppServer;

/** What the record chain's tests share: a logged-in user, waiting for replies, a small video file. */
final class RecordChain {

    private RecordChain() {
    }

    /** Starts the server and logs a user in, as the login screens store it. */
    static BSXWApplication login() {
        AppServer.start();
        BSXWApplication app = (BSXWApplication) RuntimeEnvironment.getApplication();
        String userinfo = "{\"uid\":\"10001\",\"cookies\":{\"uid\":\"10001\"},\"xn\":{\"uid\":\"60001\"}}";
        app.userInfo = JSONObject.parseObject(userinfo, UserInfo.class);
        app.isLogin = true;
        SPHelper.make(app).setStringData("userinfo", userinfo);
        SPHelper.make(app).setBooleanData("isLogin", true);
        return app;
    }

    /** Idles the main looper until the condition holds (10 s at most); whether it did. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Writes a small video file (an MP4 header and random footage) of the given size. */
    static File makeVideo(File file, int size) throws IOException {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        byte[] header = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
        System.arraycopy(header, 0, bytes, 0, header.length);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** The service intent the app started last for the class, or null. */
    static Intent startedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }
}

/*
 * Robolectric tests for the share flow: the share panel built from a colon-separated type string,
 * the multi-image share that downloads each image from a local HTTP server into the share cache
 * folder and sends the files to WeChat's Moments screen, and the login prompt shown when the
 * WeChat client is missing. ShareTools and ShareConstant are reached through getInstance, so each
 * test sets what it relies on before acting. Clicks go through Program.clickItem, and results are
 * read from Robolectric shadows of the clipboard, toasts, dialogs and started activities.
 */
package com.ixvivel.libs.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixvivel.R;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.bsxw.utils.ShareTools;
import com.ixvivel.libs.share.wechat.WXUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * A new folder for each test holds the share cache; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void sharePanel_showsTheTilesOfTheType_andEachTileReachesItsPath() {
        String link = "http://127.0.0.1:18080/article?id=7";
        // The type string has five entries, and the panel must show five tiles in that same order.
        // Titles are read by asking the adapter for each view directly, with no grid layout
        // needed.
        ShareTools.getInstance().setShareType("wechat:copy_link:8:9:11")
                .showShareDialogSell(activity, link, "标题", "简介", "", new ArrayList<String>(), null);

        // The dialog is taken as the latest one shown, so the share call must have shown it
        // synchronously.
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_selector_gv_selector);
        ListAdapter adapter = grid.getAdapter();
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.adapter_share_selector_tv_title)).getText().toString());
        }
        assertEquals(Arrays.asList("微信朋友", "复制链接", "浏览器打开", "多图分享", "微信"), titles);

        // Tile 1 copies the link: the clipboard must hold the exact URL, and a toast confirms the
        // copy.
        Program.clickItem(grid, 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getText().toString());
        assertEquals("已复制链接", ShadowToast.getTextOfLatestToast());

        // Tile 2 opens the link through an ACTION_VIEW intent and records browser_share as the
        // clicked share type.
        Program.clickItem(grid, 2);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(link), browser.getData());
        assertEquals("browser_share", ShareTools.getInstance().getClickShareType());

        // No WeChat package is registered in this test, so tiles 0, 3 and 4 only show toasts. The
        // count taken before tile 4 proves a new toast appeared rather than the old one being read
        // again, and the final check shows no activity was started.
        Program.clickItem(grid, 0);
        assertEquals("您还未安装微信客户端，无法进行微信分享", ShadowToast.getTextOfLatestToast());
        Program.clickItem(grid, 3);
        assertEquals("您未安装微信客户端，无法进行分享", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        Program.clickItem(grid, 4);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("您未安装微信客户端，无法进行分享", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void multiImageShare_downloadsEachImageIntoTheShareFolder_andHandsTheFilesToWeChat() throws Exception {
        // the server answers each image with its own path as the bytes
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each response body is the request path, so file contents later show which URL each file
        // came from.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String shareDir = tmp.getRoot() + "/share/";
        // Points the share cache at the temporary folder so the downloaded files can be located
        // and their parent checked.
        ShareConstant.getInstance(activity).setShareCachePath(shareDir);
        // WeChat is installed, with its Moments share screen
        ComponentName timeline = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        // Registering the Moments activity with an ACTION_SEND_MULTIPLE image filter lets the
        // package manager resolve it, so the share goes on instead of showing the not-installed
        // toast.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(timeline);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(timeline, filter);

        ShareTools.getInstance().duotuWechatShare(activity, "标题", "简介", "http://127.0.0.1:18080/a",
                new ArrayList<>(Arrays.asList(base + "/img/a.jpg", base + "/img/b.jpg", base + "/more/a.jpg")), null);
        // The downloads finish asynchronously; the loop polls for up to 5 s, idling the main
        // looper so posted results run, until a started activity shows up.
        Intent sent = null;
        long end = System.currentTimeMillis() + 5000;
        while (sent == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(activity).getNextStartedActivity();
        }
        // Stopped before the assertions so the server is shut down even when one of them fails.
        server.stop(0);

        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(timeline, sent.getComponent());
        // The description extra joins title, summary and link with single spaces.
        assertEquals("标题 简介 http://127.0.0.1:18080/a", sent.getStringExtra("Kdescription"));
        // each image in its own file of the share folder, in order, two that end alike too
        List<String> paths = Arrays.asList("/img/a.jpg", "/img/b.jpg", "/more/a.jpg");
        // Two of the images share the name a.jpg, so matching each file's contents to its path in
        // order shows neither file overwrote the other.
        ArrayList<Uri> files = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(paths.size(), files.size());
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(files.get(i).getPath());
            assertEquals(new File(shareDir), file.getParentFile());
            assertEquals(paths.get(i), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        assertEquals("正在启动微信", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With no WeChat client registered, login stops at a toast.
     */
    @Test
    public void wxLogin_tellsTheUserWeChatIsNotInstalled() {
        new WXUtil(activity).wxLogin();
        assertEquals("您还未安装微信客户端，无法进行微信登录", ShadowToast.getTextOfLatestToast());
    }
}

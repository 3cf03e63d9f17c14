// Stand-in for the app's server API (settings, versions, login, push client id, videos, ads, share, reward, upload):
// part of server.AppServer; answers each address from stubs/server/data.json and what the app has sent it.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The app's addresses (see {@code com.ixvivel.bsxw.common.Urls} and the services). Every reply is the envelope
 * {"code":200|400,"msg":...,"data":...}; a request whose sign is not the app's sign gets 400.
 */
class Api {

    /** A request the server turns down: code 400 with this message. */
    static class Refused extends Exception {
        Refused(String msg) {
            super(msg);
        }
    }

    interface Handler {
        Object answer(Request request, HttpExchange exchange) throws Refused, IOException;
    }

    private static final String SESSION_COOKIE = "bsxw_session";
    private static final int PAGE_SIZE = 10;
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private final AppServer server;
    private final JSONObject data;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Fields each address takes outside the sign (the app adds them after signing). */
    private final Map<String, String[]> unsigned = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    // what the app sends, kept while the server runs
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, Integer> searches = new LinkedHashMap<>();
    private final Map<String, JSONObject> submitted = new LinkedHashMap<>();
    private final List<JSONObject> stsTokens = new ArrayList<>();
    private final List<JSONObject> adReads = new ArrayList<>();
    private final List<JSONObject> shares = new ArrayList<>();
    private final Set<String> rewardedShares = new HashSet<>();
    private final Map<String, Integer> shareCounts = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> uploadCallbacks = new ArrayList<>();
    private final Map<String, String> images = new HashMap<>();
    private int nextUser = 1;
    private int nextSubmitted = 5001;

    Api(AppServer server, JSONObject data) {
        this.server = server;
        this.data = data;
        JSONObject hotWords = data.getJSONObject("hot_words");
        for (String word : hotWords.keySet()) searches.put(word, hotWords.getIntValue(word));

        routes.put("/api/common/setting", this::setting);
        routes.put("/api/common/check_version", this::checkVersion);
        routes.put("/v1/login/resetClientId", this::resetClientId);
        routes.put("/v1/login/sendCode", this::sendCode);
        routes.put("/v1/login/mobileLogin", this::mobileLogin);
        routes.put("/v1/login/wechatLogin", this::wechatLogin);
        routes.put("/api/discovery/tabs", this::discoveryTabs);
        routes.put("/api/video/list", this::videoList);
        routes.put("/api/video/channel", this::videoChannels);
        routes.put("/api/video/search", this::search);
        routes.put("/api/video/hotword", this::hotWords);
        routes.put("/api/video/ad", this::adInfo);
        routes.put("/api/video/ad_read", this::adRead);
        routes.put("/api/video/recommend", this::recommend);
        routes.put("/api/video/next", this::nextVideo);
        routes.put("/api/video/reward", this::reward);
        routes.put("/api/article/share_callback", this::shareCallback);
        routes.put("/api/ucenter/upvideo_sts", this::stsToken);
        routes.put("/api/ucenter/check_md5", this::checkMd5);
        routes.put("/api/ucenter/submit_video", this::submitVideo);
        routes.put("/api/ucenter/video_tags", this::videoTags);
        routes.put("/api/ucenter/video_save_url", this::saveUrl);
        routes.put("/api/ucenter/check_image", this::checkImage);
        routes.put("/api/ucenter/upload_image", this::uploadImage);
        unsigned.put("/api/ucenter/submit_video", new String[]{"content"});
    }

    void handle(HttpExchange exchange, Request request) throws IOException {
        Handler handler = routes.get(request.path);
        if (handler == null) {
            AppServer.sendJson(exchange, 404, AppServer.envelope(404, "没有这个接口: " + request.path, null));
            return;
        }
        String[] skip = unsigned.containsKey(request.path) ? unsigned.get(request.path) : new String[0];
        String sign = request.param("sign");
        String expected = server.sign(request.params, skip);
        JSONObject reply;
        if (sign == null || !sign.equalsIgnoreCase(expected)) {
            AppServer.log(request.path + ": sign " + sign + " refused");
            reply = AppServer.envelope(400, "签名错误", null);
        } else {
            try {
                Object answer;
                synchronized (this) {
                    answer = handler.answer(request, exchange);
                }
                reply = AppServer.envelope(200, "成功", answer);
            } catch (Refused e) {
                reply = AppServer.envelope(400, e.getMessage(), null);
            }
        }
        AppServer.sendJson(exchange, 200, reply);
    }

    // ------------------------------------------------------------------ settings and versions

    private Object setting(Request r, HttpExchange x) throws Refused {
        JSONObject settings = data.getJSONObject("settings").getJSONObject(required(r, "app"));
        if (settings == null) throw new Refused("未知应用");
        integer(r, "fv", "版本号不正确");
        JSONObject answer = (JSONObject) settings.clone();
        JSONArray navigators = new JSONArray();
        for (Object o : settings.getJSONArray("navigators")) {
            JSONObject navigator = (JSONObject) ((JSONObject) o).clone();
            navigator.put("link", absolute(navigator.getString("link")));
            navigators.add(navigator);
        }
        answer.put("navigators", navigators);
        return answer;
    }

    private Object checkVersion(Request r, HttpExchange x) throws Refused {
        String app = required(r, "app");
        JSONObject newest = null;
        for (JSONObject v : list("versions")) {
            if (app.equals(v.getString("app"))
                    && (newest == null || v.getIntValue("version_code") > newest.getIntValue("version_code"))) newest = v;
        }
        if (newest == null) throw new Refused("未知应用");
        JSONObject answer = new JSONObject(true);
        answer.put("version", newest.getString("version"));
        answer.put("version_code", newest.getIntValue("version_code"));
        answer.put("msg", newest.getString("msg"));
        answer.put("constraint", newest.getIntValue("constraint"));
        answer.put("apk_name", apkName(newest));
        answer.put("download_url", server.baseUrl + "/files/apk/" + apkName(newest));
        try {
            answer.put("size", Pages.apk(newest).length);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    JSONObject versionByApk(String apkName) {
        for (JSONObject v : list("versions")) if (apkName(v).equals(apkName)) return v;
        return null;
    }

    private static String apkName(JSONObject version) {
        return version.getString("app") + "-" + version.getString("version") + ".apk";
    }

    // ------------------------------------------------------------------ login and push client id

    private Object sendCode(Request r, HttpExchange x) throws Refused {
        String mobile = mobile(r);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        AppServer.log("SMS to " + mobile + ": 【深山果农】您的验证码是 " + code);
        return null;
    }

    String lastSmsCode(String mobile) {
        synchronized (this) {
            return smsCodes.get(mobile);
        }
    }

    String clientId(String uid) {
        synchronized (this) {
            JSONObject user = findUser("uid", uid);
            return user == null ? null : user.getString("client_id");
        }
    }

    private Object mobileLogin(Request r, HttpExchange x) throws Refused {
        String mobile = mobile(r);
        String code = required(r, "code");
        String sent = smsCodes.get(mobile);
        if (sent == null) throw new Refused("请先获取验证码");
        if (!sent.equals(code)) throw new Refused("验证码错误");
        smsCodes.remove(mobile);
        JSONObject user = findUser("mobile", mobile);
        if (user == null) {
            user = newUser();
            user.put("mobile", mobile);
            user.put("nickname", "果农" + mobile.substring(7));
        }
        return login(user, r, x);
    }

    private Object wechatLogin(Request r, HttpExchange x) throws Refused {
        String openid = r.param("openid");
        if (openid == null) throw new Refused("微信授权信息不完整");
        String unionid = r.param("unionid");
        JSONObject user = unionid != null ? findUser("unionid", unionid) : null;
        if (user == null) user = findUser("openid", openid);
        if (user == null) user = newUser();
        user.put("openid", openid);
        if (unionid != null) user.put("unionid", unionid);
        for (String field : new String[]{"nickname", "headimgurl", "sex", "province", "city", "country"}) {
            if (r.param(field) != null) user.put(field, r.param(field));
        }
        return login(user, r, x);
    }

    private JSONObject newUser() {
        JSONObject user = new JSONObject(true);
        int n = nextUser++;
        user.put("uid", String.valueOf(10000 + n));
        user.put("xn_uid", String.valueOf(60000 + n));
        users.add(user);
        return user;
    }

    /** Opens a session (cookie) for the user, keeps its client id, and answers the user as UserInfo reads it. */
    private Object login(JSONObject user, Request r, HttpExchange x) {
        if (r.param("client_id") != null) user.put("client_id", r.param("client_id"));
        String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(session, user);
        x.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
        AppServer.log("login: user " + user.getString("uid"));

        JSONObject info = new JSONObject(true);
        info.put("uid", user.getString("uid"));
        info.put("nickname", user.getString("nickname"));
        info.put("headimgurl", user.getString("headimgurl") != null ? user.getString("headimgurl")
                : server.baseUrl + "/files/image/avatar-" + user.getString("uid") + ".png");
        info.put("mobile", user.getString("mobile"));
        JSONObject cookies = new JSONObject(true);
        cookies.put("uid", user.getString("uid"));
        cookies.put("openid", value(user.getString("openid")));
        cookies.put("wechat_id", value(user.getString("unionid")));
        info.put("cookies", cookies);
        JSONObject xn = new JSONObject(true);
        xn.put("uid", user.getString("xn_uid"));
        info.put("xn", xn);
        return info;
    }

    private Object resetClientId(Request r, HttpExchange x) throws Refused {
        JSONObject user = sessionUser(r);
        if (user == null) throw new Refused("请先登录");
        user.put("client_id", required(r, "client_id"));
        AppServer.log("client id of user " + user.getString("uid") + ": " + user.getString("client_id"));
        return null;
    }

    private JSONObject sessionUser(Request r) {
        String session = r.cookies.get(SESSION_COOKIE);
        return session == null ? null : sessions.get(session);
    }

    private JSONObject findUser(String field, String value) {
        for (JSONObject user : users) if (value.equals(user.getString(field))) return user;
        return null;
    }

    /** The user a uid, an xn uid or a "bsxw_" token names. */
    private JSONObject userById(String id) {
        if (id == null) return null;
        if (id.startsWith("bsxw_")) return findUser("xn_uid", id.substring(5));
        JSONObject user = findUser("uid", id);
        return user != null ? user : findUser("xn_uid", id);
    }

    // ------------------------------------------------------------------ videos

    private Object discoveryTabs(Request r, HttpExchange x) {
        return data.getJSONArray("discovery_tabs");
    }

    private Object videoList(Request r, HttpExchange x) throws Refused {
        int page = r.param("page") == null ? 1 : integer(r, "page", "页码不正确");
        if (page < 1) throw new Refused("页码不正确");
        List<JSONObject> rows = new ArrayList<>();
        String cid = r.param("cid");
        String order = r.param("type");
        if (cid != null) {
            if (channel(cid) == null) throw new Refused("频道不存在");
            for (JSONObject video : videosOfChannel(cid)) rows.add(videoRow(video));
            for (JSONObject ad : list("feed_ads")) {
                if (cid.equals(ad.getString("class_id"))) rows.add(Math.min(ad.getIntValue("position"), rows.size()), adRow(ad));
            }
        } else if (order != null) {
            List<JSONObject> videos = new ArrayList<>(list("videos"));
            final String key;
            if ("hot".equals(order)) key = "read_num";
            else if ("new".equals(order)) key = "time";
            else throw new Refused("排序不存在");
            videos.sort((a, b) -> Long.compare(b.getLongValue(key), a.getLongValue(key)));
            for (JSONObject video : videos) rows.add(videoRow(video));
        } else {
            throw new Refused("缺少参数cid");
        }
        JSONObject answer = new JSONObject(true);
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        answer.put("list", rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
        answer.put("count", rows.size());
        answer.put("page", page);
        return answer;
    }

    private Object videoChannels(Request r, HttpExchange x) throws Refused {
        String cid = required(r, "cid");
        if (channel(cid) == null) throw new Refused("频道不存在");
        JSONArray grid = new JSONArray();
        for (JSONObject channel : channels()) {
            if (cid.equals(channel.getString("parent"))) {
                JSONObject cell = new JSONObject(true);
                cell.put("id", channel.getString("id"));
                cell.put("name", channel.getString("name"));
                cell.put("img_url", server.baseUrl + "/files/image/channel-" + channel.getString("id") + ".png");
                grid.add(cell);
            }
        }
        JSONObject answer = new JSONObject(true);
        answer.put("list", grid);
        return answer;
    }

    private Object search(Request r, HttpExchange x) throws Refused {
        String kw = required(r, "kw").trim();
        int limit = r.param("limit") == null ? 30 : integer(r, "limit", "limit不正确");
        Integer count = searches.get(kw);
        searches.put(kw, count == null ? 1 : count + 1);
        JSONArray found = new JSONArray();
        for (JSONObject video : list("videos")) {
            if (found.size() >= limit) break;
            if (video.getString("title").toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT))) {
                found.add(videoRow(video));
            }
        }
        JSONObject answer = new JSONObject(true);
        answer.put("list", found);
        answer.put("count", found.size());
        return answer;
    }

    private Object hotWords(Request r, HttpExchange x) {
        List<Map.Entry<String, Integer>> words = new ArrayList<>(searches.entrySet());
        words.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray top = new JSONArray();
        for (int i = 0; i < words.size() && i < 10; i++) top.add(words.get(i).getKey());
        JSONObject answer = new JSONObject(true);
        answer.put("list", top);
        return answer;
    }

    private Object adInfo(Request r, HttpExchange x) throws Refused {
        JSONObject video = existingVideo(r, "id");
        for (JSONObject ad : list("ads")) {
            if (ad.getJSONArray("class_ids").contains(video.getString("class_id"))) {
                String id = ad.getString("id");
                String images = server.baseUrl + "/files/image/ad-" + id;
                JSONObject answer = new JSONObject(true);
                answer.put("id", id);
                answer.put("showType", ad.getString("showType"));
                answer.put("showDuration", ad.getString("showDuration"));
                answer.put("imgUrl", images + ".png");
                answer.put("imgRes1x1", images + "-1x1.png");
                answer.put("imgRes4x5", images + "-4x5.png");
                answer.put("videoUrl", server.baseUrl + "/files/video/ad-" + id + ".mp4");
                answer.put("linkUrl", absolute(ad.getString("link")));
                return answer;
            }
        }
        return null; // this video has no ad
    }

    private Object adRead(Request r, HttpExchange x) throws Refused {
        String adId = required(r, "ad_id");
        if (ad(adId) == null) throw new Refused("广告不存在");
        JSONObject video = existingVideo(r, "art_id");
        JSONObject read = new JSONObject(true);
        read.put("ad_id", adId);
        read.put("art_id", video.getString("id"));
        read.put("play_time", r.param("play_time"));
        read.put("uid", r.param("uid"));
        read.put("uuid", r.param("uuid"));
        adReads.add(read);
        int reads = 0;
        for (JSONObject each : adReads) if (adId.equals(each.getString("ad_id"))) reads++;
        JSONObject answer = new JSONObject(true);
        answer.put("ad_id", adId);
        answer.put("reads", reads);
        return answer;
    }

    List<JSONObject> adReads() {
        synchronized (this) {
            return new ArrayList<>(adReads);
        }
    }

    List<JSONObject> orders() {
        synchronized (this) {
            return new ArrayList<>(orders);
        }
    }

    List<JSONObject> uploadCallbacks() {
        synchronized (this) {
            return new ArrayList<>(uploadCallbacks);
        }
    }

    /** The storage's call (callback_url of the upload token) once an uploaded object is joined: bucket, object, size. */
    void uploadCallback(HttpExchange exchange, Request request) throws IOException {
        synchronized (this) {
            uploadCallbacks.add(new JSONObject(new LinkedHashMap<String, Object>(request.params)));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("Status", "OK");
        AppServer.sendJson(exchange, 200, reply);
    }

    private Object recommend(Request r, HttpExchange x) throws Refused {
        JSONObject video = existingVideo(r, "id");
        JSONArray others = new JSONArray();
        for (JSONObject other : list("videos")) {
            if (others.size() >= 6) break;
            if (other == video || !other.getString("class_id").equals(video.getString("class_id"))) continue;
            JSONObject newVideo = new JSONObject(true);
            newVideo.put("videourl", videoUrl(other));
            newVideo.put("imageurl", coverUrl(other));
            newVideo.put("title", other.getString("title"));
            newVideo.put("weburl", webUrl(other));
            newVideo.put("id", other.getString("id"));
            newVideo.put("video_duration", other.getIntValue("video_duration"));
            newVideo.put("resolution", other.getString("resolution"));
            JSONObject item = new JSONObject(true);
            item.put("id", other.getString("id"));
            item.put("title", other.getString("title"));
            item.put("video_duration", other.getIntValue("video_duration"));
            item.put("video_cover", coverUrl(other));
            item.put("link_url", "jkyprotocol://newvideo?" + encode(newVideo.toJSONString()));
            others.add(item);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("list", others);
        return answer;
    }

    private Object nextVideo(Request r, HttpExchange x) throws Refused {
        JSONObject video = existingVideo(r, "id");
        String cid = r.param("cid");
        List<JSONObject> sequence = cid != null && channel(cid) != null ? videosOfChannel(cid) : list("videos");
        JSONArray next = new JSONArray();
        int at = sequence.indexOf(video);
        JSONObject following = sequence.isEmpty() ? null : sequence.get((at + 1) % sequence.size());
        if (following != null && following != video) next.add(videoRow(following));
        JSONObject answer = new JSONObject(true);
        answer.put("list", next);
        return answer;
    }

    // ------------------------------------------------------------------ reward and share

    private Object reward(Request r, HttpExchange x) throws Refused {
        JSONObject video = existingVideo(r, "vid");
        JSONObject user = userById(r.param("token"));
        if (user == null) throw new Refused("请先登录");
        float amount;
        try {
            amount = Float.parseFloat(required(r, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) throw new Refused("打赏金额不正确");
        String payType = required(r, "pay_type");
        if (!payType.equals("1") && !payType.equals("2")) throw new Refused("不支持的支付方式");

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String orderNo = "R" + format.format(new Date()) + String.format("%04d", orders.size() + 1);
        String total = String.format(Locale.ROOT, "%.2f", amount);
        JSONObject order = new JSONObject(true);
        order.put("order_no", orderNo);
        order.put("vid", video.getString("id"));
        order.put("uid", user.getString("uid"));
        order.put("amount", total);
        order.put("pay_type", Integer.parseInt(payType));
        order.put("os", r.param("os"));
        orders.add(order);
        AppServer.log("order " + orderNo + ": user " + user.getString("uid") + " rewards video " + video.getString("id")
                + " with " + total + " by pay type " + payType);

        JSONObject answer = new JSONObject(true);
        answer.put("order_no", orderNo);
        answer.put("pay_type", Integer.parseInt(payType));
        answer.put("amount", total);
        if (payType.equals("1")) {
            answer.put("payInfo", orderNo);
            answer.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            answer.put("payInfo", "service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&out_trade_no=\"" + orderNo
                    + "\"&subject=\"视频打赏\"&body=\"" + video.getString("title") + "\"&total_fee=\"" + total + "\"");
        }
        return answer;
    }

    private Object shareCallback(Request r, HttpExchange x) throws Refused {
        String id = required(r, "id");
        String contentType = value(r.param("content_type"));
        String uid = r.param("uid");
        JSONObject share = new JSONObject(true);
        share.put("id", id);
        share.put("content_type", contentType);
        share.put("uid", uid);
        share.put("type", r.param("type"));
        shares.add(share);
        if ("video".equals(contentType) || contentType.isEmpty()) {
            Integer count = shareCounts.get(id);
            shareCounts.put(id, count == null ? 1 : count + 1);
        }
        JSONObject user = userById(uid);
        String ret = "0";
        if (user != null && rewardedShares.add(user.getString("uid") + "|" + contentType + "|" + id)) {
            ret = data.getString("share_red_packet");
        }
        JSONObject answer = new JSONObject(true);
        answer.put("ret", ret);
        return answer;
    }

    // ------------------------------------------------------------------ upload

    private Object stsToken(Request r, HttpExchange x) {
        JSONObject user = sessionUser(r);
        long seconds = data.getJSONObject("storage").getLongValue("token_seconds");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject token = new JSONObject(true);
        token.put("accessKeyId", "STS." + randomText(16));
        token.put("accessKeySecret", randomText(30));
        token.put("securityToken", randomText(64));
        token.put("expiration", iso.format(new Date(System.currentTimeMillis() + seconds * 1000)));
        token.put("host", server.storage.endpoint);
        token.put("bucket", server.storage.bucket);
        token.put("dir", "video/" + (user == null ? "guest" : user.getString("uid")) + "/");
        token.put("callback_url", server.url() + "/callback/upload");
        stsTokens.add(token);
        return token;
    }

    private Object checkMd5(Request r, HttpExchange x) throws Refused {
        String md5 = required(r, "video_md5");
        if (submittedByMd5(md5) != null) throw new Refused("该视频已经上传过了");
        JSONObject answer = new JSONObject(true);
        answer.put("video_md5", md5);
        return answer;
    }

    private Object submitVideo(Request r, HttpExchange x) throws Refused, IOException {
        JSONObject user = userById(r.param("uc_token"));
        if (user == null || !r.param("uc_token").startsWith("bsxw_")) throw new Refused("请先登录");
        String md5 = required(r, "video_md5");
        if (submittedByMd5(md5) != null) throw new Refused("该视频已经上传过了");
        String content = r.param("content");
        if (content == null) throw new Refused("请填写视频描述");
        Request.Part img = r.files.get("img");
        if (img == null || img.bytes.length == 0) throw new Refused("请上传封面");

        String id = String.valueOf(nextSubmitted++);
        String coverKey = "covers/" + id + ".jpg";
        server.storage.put(coverKey, img.bytes);
        JSONObject video = new JSONObject(true);
        video.put("id", id);
        video.put("uid", user.getString("uid"));
        video.put("title", content.length() > 20 ? content.substring(0, 20) : content);
        video.put("content", content);
        video.put("tag", r.param("tag"));
        video.put("video_md5", md5);
        video.put("video_duration", r.param("video_duration") == null ? 0 : integer(r, "video_duration", "视频时长不正确"));
        video.put("video_w", r.param("video_w"));
        video.put("video_h", r.param("video_h"));
        video.put("cover_key", coverKey);
        video.put("uploaded", false);
        submitted.put(id, video);
        AppServer.log("video " + id + " submitted by user " + user.getString("uid") + " (md5 " + md5 + ")");

        JSONObject answer = new JSONObject(true);
        answer.put("id", id);
        return answer;
    }

    private Object videoTags(Request r, HttpExchange x) {
        return data.getJSONArray("tags");
    }

    private Object saveUrl(Request r, HttpExchange x) throws Refused {
        String id = required(r, "id");
        JSONObject video = submitted.get(id);
        if (video == null) throw new Refused("视频不存在");
        String key = required(r, "video_url");
        if (server.storage.object(server.storage.bucket, key) == null) throw new Refused("视频文件不存在");
        video.put("video_key", key);
        video.put("uploaded", true);
        AppServer.log("video " + id + " uploaded as " + key);
        JSONObject answer = new JSONObject(true);
        answer.put("id", id);
        answer.put("link_url", server.baseUrl + "/page/video/" + id);
        return answer;
    }

    /** A picture a web page uploads (nativeUploadImage): its address when one with this MD5 is stored, else no data. */
    private Object checkImage(Request r, HttpExchange x) throws Refused {
        return images.get(required(r, "file_sign").toLowerCase(Locale.ROOT));
    }

    /** Stores a web page's picture in the storage and answers its address. */
    private Object uploadImage(Request r, HttpExchange x) throws Refused, IOException {
        Request.Part img = r.files.get("img");
        if (img == null || img.bytes.length == 0) throw new Refused("请上传图片");
        String md5 = AppServer.md5Hex(img.bytes);
        String key = "images/" + md5 + ".jpg";
        server.storage.put(key, img.bytes);
        String url = server.storage.endpoint + "/" + server.storage.bucket + "/" + key;
        images.put(md5, url);
        AppServer.log("image uploaded as " + key);
        return url;
    }

    private JSONObject submittedByMd5(String md5) {
        for (JSONObject video : submitted.values()) if (md5.equalsIgnoreCase(video.getString("video_md5"))) return video;
        return null;
    }

    // ------------------------------------------------------------------ the catalogue (also read by Pages)

    List<JSONObject> channels() {
        return list("channels");
    }

    JSONObject channel(String id) {
        for (JSONObject channel : channels()) if (id.equals(channel.getString("id"))) return channel;
        return null;
    }

    /** The videos the channel names, then those of the channel and of its sub-channels, in data order. */
    List<JSONObject> videosOfChannel(String cid) {
        List<JSONObject> videos = new ArrayList<>();
        JSONObject channel = channel(cid);
        JSONArray picks = channel == null ? null : channel.getJSONArray("videos");
        if (picks != null) for (Object id : picks) if (video((String) id) != null) videos.add(video((String) id));
        for (JSONObject video : list("videos")) {
            JSONObject own = channel(video.getString("class_id"));
            if (!videos.contains(video) && (cid.equals(video.getString("class_id"))
                    || own != null && cid.equals(own.getString("parent")))) videos.add(video);
        }
        return videos;
    }

    JSONObject video(String id) {
        for (JSONObject video : list("videos")) if (video.getString("id").equals(id)) return video;
        return null;
    }

    /** A catalogue video, or a submitted one once it is uploaded. */
    JSONObject anyVideo(String id) {
        synchronized (this) {
            JSONObject video = video(id);
            if (video != null) return video;
            video = submitted.get(id);
            return video != null && video.getBooleanValue("uploaded") ? video : null;
        }
    }

    JSONObject ad(String id) {
        for (JSONObject ad : list("ads")) if (ad.getString("id").equals(id)) return ad;
        return null;
    }

    JSONObject rewardInfo() {
        JSONObject reward = data.getJSONObject("reward");
        JSONObject author = (JSONObject) reward.getJSONObject("author").clone();
        author.put("headimgurl", absolute(author.getString("headimgurl")));
        JSONObject info = new JSONObject(true);
        info.put("user", author);
        info.put("money", reward.getJSONArray("money"));
        return info;
    }

    String coverUrl(JSONObject video) {
        if (video.containsKey("cover_key")) return server.storage.endpoint + "/" + server.storage.bucket + "/" + video.getString("cover_key");
        return server.baseUrl + "/files/image/cover-" + video.getString("id") + ".png";
    }

    String videoUrl(JSONObject video) {
        if (video.containsKey("video_key")) return server.storage.endpoint + "/" + server.storage.bucket + "/" + video.getString("video_key");
        return server.baseUrl + "/files/video/" + video.getString("id") + ".mp4";
    }

    private String webUrl(JSONObject video) {
        return server.baseUrl + "/page/video/" + video.getString("id");
    }

    /** A video as the app's Video bean reads it. */
    private JSONObject videoRow(JSONObject video) {
        String id = video.getString("id");
        Integer shared = shareCounts.get(id);
        JSONObject row = new JSONObject(true);
        row.put("id", id);
        row.put("type", "video");
        row.put("title", video.getString("title"));
        row.put("class_id", video.getString("class_id"));
        row.put("tag", video.getString("tag"));
        row.put("video_url", videoUrl(video));
        row.put("video_cover", coverUrl(video));
        row.put("web_url", webUrl(video));
        row.put("video_duration", video.getIntValue("video_duration"));
        row.put("resolution", video.getString("resolution"));
        row.put("read_num", String.valueOf(video.getIntValue("read_num")));
        row.put("share_num", String.valueOf(video.getIntValue("share_num") + (shared == null ? 0 : shared)));
        return row;
    }

    /** A list ad row: the app opens its web_url in a web page. */
    private JSONObject adRow(JSONObject ad) {
        JSONObject row = new JSONObject(true);
        row.put("id", ad.getString("id"));
        row.put("type", "ad");
        row.put("title", ad.getString("title"));
        row.put("class_id", ad.getString("class_id"));
        row.put("video_cover", server.baseUrl + "/files/image/ad-" + ad.getString("id") + ".png");
        row.put("web_url", absolute(ad.getString("link")));
        return row;
    }

    // ------------------------------------------------------------------ helpers

    private List<JSONObject> list(String name) {
        List<JSONObject> items = new ArrayList<>();
        for (Object o : data.getJSONArray(name)) items.add((JSONObject) o);
        return items;
    }

    private JSONObject existingVideo(Request r, String field) throws Refused {
        JSONObject video = video(required(r, field));
        if (video == null) throw new Refused("视频不存在");
        return video;
    }

    private String mobile(Request r) throws Refused {
        String mobile = r.param("mobile");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) throw new Refused("手机号码格式不正确");
        return mobile;
    }

    private static String required(Request r, String name) throws Refused {
        String value = r.param(name);
        if (value == null) throw new Refused("缺少参数" + name);
        return value;
    }

    private static int integer(Request r, String name, String message) throws Refused {
        try {
            return Integer.parseInt(required(r, name));
        } catch (NumberFormatException e) {
            throw new Refused(message);
        }
    }

    /** A link of the data: "/..." is on this server. */
    private String absolute(String link) {
        return link != null && link.startsWith("/") ? server.baseUrl + link : link;
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) text.append(chars.charAt(random.nextInt(chars.length())));
        return text.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

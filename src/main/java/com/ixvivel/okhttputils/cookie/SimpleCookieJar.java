/*
 * Keeps cookies in a list in memory, so they live only as long as this object. Saving replaces any
 * cookie with the same name, domain and path; loading drops expired cookies and returns those that
 * match the request URL. Both methods are synchronized, so calls made by the HTTP client on
 * different threads do not interleave on the list.
 */
package com.ixvivel.okhttputils.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 内存中的cookie，应用退出后失效
 */
public class SimpleCookieJar implements CookieJar {

    private final List<Cookie> allCookies = new ArrayList<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each incoming cookie first evicts its older match, so a name, domain and path triple is
        // stored at most once.
        for (Cookie cookie : cookies) {
            // 同名、同域、同路径的旧cookie被替换
            Iterator<Cookie> it = allCookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            allCookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = allCookies.iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            // Expired cookies are only removed here, when a request next loads cookies.
            if (cookie.expiresAt() < now) {
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}

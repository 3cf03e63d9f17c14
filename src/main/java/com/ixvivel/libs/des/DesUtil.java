/*
 * Encrypts text with DES, using a key string taken from the app's resources. getKey finds the
 * running Application by reflection on ActivityThread, because encode takes no Context. It keeps
 * the string in a static field, so the resource is read only once per process.
 */
package com.ixvivel.libs.des;

import android.app.Application;
import android.util.Base64;

import com.ixvivel.R;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密，密钥是应用的设置des_key（res/values/settings.xml）
 */
public class DesUtil {

    private static String key;

    /**
     * UTF-8文本DES加密(ECB/PKCS5Padding)后转Base64（不换行）
     */
    public static String encode(String data) throws Exception {
        SecretKey secretKey = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(getKey().getBytes("UTF-8")));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** 调用处不带Context，从当前应用的资源里取密钥 */
    private static String getKey() throws Exception {
        // Later calls return the cached string without touching resources.
        if (key == null) {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            key = app.getString(R.string.des_key);
        }
        return key;
    }
}

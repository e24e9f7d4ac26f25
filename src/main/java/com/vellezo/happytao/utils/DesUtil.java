package com.vellezo.happytao.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {
    /** The key the server shares; a placeholder, like the app's other secrets. */
    private static final String KEY = "DES_KEY_PLACEHOLDER";

    /** DES (ECB, PKCS5 padding) of the UTF-8 text, as Base64 without line breaks. */
    public static String encryptData2(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
        return android.util.Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), android.util.Base64.NO_WRAP);
    }
}

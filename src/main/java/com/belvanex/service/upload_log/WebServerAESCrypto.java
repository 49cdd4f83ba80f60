/*
 * AES encoding of the usage log files as they are stored and uploaded: AES/CBC/PKCS5Padding,
 * Base64 text. A null text stays null.
 */
package com.belvanex.service.upload_log;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WebServerAESCrypto {

    /**
     * Both are 16 ASCII bytes, which gives AES-128. The same key and IV serve both directions, so
     * decrypt undoes encrypt.
     */
    private static final byte[] KEY = "SluvoOktRswQqk27".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "SliceLogAesIv016".getBytes(StandardCharsets.US_ASCII);

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP gives a single line with no newlines, so the text can go into the file and
            // into JSON as it is.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // A new Cipher for each call, since a Cipher holds state and is not safe to share between
        // threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}

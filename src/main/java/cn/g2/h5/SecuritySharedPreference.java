/*
 * Wraps one SharedPreferences file so that key names and values are both AES-encrypted and
 * Base64-encoded before storage, and decoded on read. The constructor derives one secret per
 * device and app. getString encrypts the requested key name to find the stored entry, and
 * SecurityEditor encrypts both sides before passing them to the plain editor, so reads and writes
 * meet on the same cipher text.
 */
package cn.g2.h5;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared preferences whose key names and values are stored as AES cipher text (Base64), under a
 * secret derived from the device's ANDROID_ID and the app's package name.
 */
public class SecuritySharedPreference {

    private SharedPreferences preferences;
    private SecretKeySpec secret;

    public SecuritySharedPreference(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            // Takes only the first 16 of the 32 digest bytes, which gives a 128-bit AES key.
            secret = new SecretKeySpec(digest, 0, 16, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String crypt(int mode, String text) throws GeneralSecurityException {
        // ECB with no IV makes encryption deterministic: the same key name always yields the same
        // cipher text, which is what lets an encrypted key name work as a lookup key.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, secret);
        if (mode == Cipher.DECRYPT_MODE) {
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        }
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private String encrypt(String text) {
        try {
            return crypt(Cipher.ENCRYPT_MODE, text);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getString(String key, String defValue) {
        String value = preferences.getString(encrypt(key), null);
        if (value == null) {
            return defValue;
        }
        try {
            return crypt(Cipher.DECRYPT_MODE, value);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return defValue;
        }
    }

    public SecurityEditor edit() {
        return new SecurityEditor(preferences.edit());
    }

    public class SecurityEditor {

        private SharedPreferences.Editor editor;

        SecurityEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public SecurityEditor putString(String key, String value) {
            // A null value is passed on unencrypted, and SharedPreferences treats that as removing
            // the entry.
            editor.putString(encrypt(key), value == null ? null : encrypt(value));
            return this;
        }

        public boolean commit() {
            return editor.commit();
        }
    }
}

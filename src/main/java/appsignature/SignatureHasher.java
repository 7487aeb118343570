package appsignature;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class SignatureHasher {
    /**
     * The SMS Retriever app hash: SHA-256 of "packageName signature", its first 9 bytes in
     * Base64, cut to 11 characters. Null when SHA-256 is not available.
     */
    public static String hash(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] hashSignature = Arrays.copyOf(messageDigest.digest(appInfo.getBytes(StandardCharsets.UTF_8)), 9);
            return Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
        } catch (NoSuchAlgorithmException e) {
            Log.e("SignatureHasher", "SHA-256 not available", e);
            return null;
        }
    }
}

package app.lib.settings.util;

import java.nio.charset.Charset;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request values: lowercase hex of HMAC-SHA256 over the values joined in order without a
 * separator (UTF-8), keyed with the secret the feedback server shares.
 */
public class SignUtils {
    private static final String SECRET = "feedback-sign-key";

    public static String sign(List<String> values) {
        StringBuilder message = new StringBuilder();
        for (String value : values) {
            message.append(value);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(Charset.forName("UTF-8")), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(message.toString().getBytes(Charset.forName("UTF-8")))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

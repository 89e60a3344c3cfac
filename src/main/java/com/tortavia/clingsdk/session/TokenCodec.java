package com.tortavia.clingsdk.session;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Turns a band's binding token into the authorisation the band expects back: each byte of the
 * token XORed with the key's bytes in turn (lowest first), as upper-case hex. The server computes
 * the same answer when it binds a band; without a server the SDK computes it here.
 */
public class TokenCodec {

    public static String encode(String token, int key) {
        byte[] bytes = token.getBytes(Charset.forName("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int keyByte = (key >> (8 * (i % 4))) & 0xff;
            sb.append(String.format(Locale.US, "%02X", (bytes[i] ^ keyByte) & 0xff));
        }
        return sb.toString();
    }
}

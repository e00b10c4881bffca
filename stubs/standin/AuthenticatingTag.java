package standin;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in: a UHF tag that proves it is genuine. It holds a secret 128-bit key; to a reader's 8-byte challenge it
 * answers with its shortened TID (the last 8 bytes of its TID) and a 6-byte response: the first 6 bytes of AES-128
 * under its key of shortened TID and challenge. Whoever holds the key checks the response.
 */
public class AuthenticatingTag extends UhfTag {

    private final byte[] key;

    public AuthenticatingTag(String epcHex, String tidHex, String userHex, String keyHex) {
        super(epcHex, tidHex, userHex);
        key = hex(keyHex);
    }

    public byte[] shortenedTid() {
        byte[] tid = banks[TID];
        return Arrays.copyOfRange(tid, Math.max(0, tid.length - 8), tid.length);
    }

    public byte[] response(byte[] challenge) {
        byte[] block = new byte[16];
        byte[] shortened = shortenedTid();
        System.arraycopy(shortened, 0, block, 0, shortened.length);
        System.arraycopy(challenge, 0, block, 8, 8);
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Arrays.copyOf(aes.doFinal(block), 6);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

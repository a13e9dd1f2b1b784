import java.nio.charset.StandardCharsets;

/**
 * Hashes passwords and cookies as MariaDB's PASSWORD() does: '*' and the upper-case hex of the
 * SHA-1 of the SHA-1 digest, computed with the SHA-1 round of block.
 */
public class Encrypt {

	public static String hash(String s) {
		byte[] digest = sha1(sha1(s.getBytes(StandardCharsets.UTF_8)));
		StringBuilder hex = new StringBuilder("*");
		for (byte b : digest)
			hex.append(String.format("%02X", b & 0xff));
		return hex.toString();
	}

	static byte[] sha1(byte[] message) {
		// pad: 0x80, zeros, then the bit length in the last 8 bytes of a 64-byte block
		int length = ((message.length + 8) / 64 + 1) * 64;
		byte[] padded = new byte[length];
		System.arraycopy(message, 0, padded, 0, message.length);
		padded[message.length] = (byte) 0x80;
		long bits = (long) message.length * 8;
		for (int i = 0; i < 8; i++)
			padded[length - 1 - i] = (byte) (bits >>> (8 * i));

		// one block for each 64 bytes, linked in order
		block first = null, last = null;
		for (int offset = 0; offset < length; offset += 64) {
			long[] words = new long[16];
			for (int i = 0; i < 64; i++)
				words[i / 4] = (words[i / 4] << 8) | (padded[offset + i] & 0xff);
			block b = new block();
			b.input(words);
			if (first == null)
				first = b;
			else
				last.next = b;
			last = b;
		}

		long[] h = { 0x67452301L, 0xEFCDAB89L, 0x98BADCFEL, 0x10325476L, 0xC3D2E1F0L };
		for (block b = first; b != null; b = b.next) {
			b.expand();
			long[] f = h.clone();
			b.mix(f);
			for (int i = 0; i < 5; i++)
				h[i] = (h[i] + f[i]) & block.umax;
		}

		byte[] digest = new byte[20];
		for (int i = 0; i < 20; i++)
			digest[i] = (byte) (h[i / 4] >>> (24 - 8 * (i % 4)));
		return digest;
	}
}

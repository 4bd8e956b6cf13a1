// Maps the Cyrillic letters U+0410..U+044F to single bytes 0xC0..0xFF and back
public final class CyrillicCodec {
	
	public static String decode(byte[] data) {
		final char[] chars = new char[data.length];
		for (int i=0;i<data.length;i++) {
			if (data[i] < 0) {
				// Negative bytes are the upper half: byte 0xC0 is -64, and -64 + 256 = 192, which
				// plus 0x410 - 0xC0 gives U+0410.
				chars[i] = (char)(data[i] + 256 + 'А' - 0xC0);
			} else {
				chars[i] = (char)data[i];
			}
		}
		return new String(chars);
	}

	public static byte[] encode(String s) {
		final char[] chars = s.toCharArray();
		final byte[] data = new byte[chars.length];
		for (int i=0;i<chars.length;i++) {
			if (chars[i]>='А' && chars[i] <='я') {
				// 'я' (U+044F) gives 0x44F - 0x410 + 0xC0 = 0xFF, the top of the byte range.
				data[i] = (byte)(chars[i] - 'А' + 0xC0);
			} else {
				// Other characters keep only their low 8 bits.
				data[i] = (byte) chars[i];
			}
		}
		return data;
	}

}

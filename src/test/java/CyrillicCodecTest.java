/*
 * Checks CyrillicCodec. Each Cyrillic letter encodes to one byte (А is 0xC0, я is 0xFF), ASCII
 * keeps its own byte, and decode reverses encode.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CyrillicCodecTest {

	@Test
	public void cyrillicLettersBecomeSingleBytesAndAsciiStays() {
		assertArrayEquals(new byte[] {(byte) 0xC0, (byte) 0xFF, 'a', '&', '9'}, CyrillicCodec.encode("Аяa&9"));
	}

	@Test
	public void decodeGivesBackWhatEncodeTook() {
		final String text = "number=79161234&textsms=Привет, Мир! АБВ эюя";
		assertEquals(text, CyrillicCodec.decode(CyrillicCodec.encode(text)));
	}
}

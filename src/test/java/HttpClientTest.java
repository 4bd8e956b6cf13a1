/*
 * Checks that HttpClient.post returns null when the URL is null.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HttpClientTest {

	@Test
	public void aMissingUrlGivesNull() {
		assertNull(HttpClient.post(null, "number=1&textsms=a"));
	}
}

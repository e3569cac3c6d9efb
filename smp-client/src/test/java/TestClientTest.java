import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class TestClientTest {

	@Test
	public void writesItsMessagesToAssetLog() throws Exception {
		TestClient.main(new String[0]);
		List<String> lines = Files.readAllLines(Paths.get("ASSET.log"));
		assertTrue(lines.get(lines.size() - 1).endsWith(" 6 Test message"));
		// The file rolls over at 1 MiB, so the earlier messages stand in ASSET.log.1.
		assertTrue(Files.size(Paths.get("ASSET.log")) <= 1024*1024 + 100);
		assertTrue(Files.exists(Paths.get("ASSET.log.1")));
	}
}

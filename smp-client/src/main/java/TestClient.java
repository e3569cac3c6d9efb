/*
 * Sets up N2BB_LogClient once with two arguments, then logs 100,000 identical messages through it.
 */
import com.evtario.LogModule.N2BB_LogClient;

class TestClient {

	public static void main(String args[]) {
		N2BB_LogClient.instance("ASSET", 1024*1024);
		for(int n=0; n<100000; n++) {
			N2BB_LogClient.instance().logMessage("Test message", 6);
		}
	}
}

// Stand-in for the MobTools network helper: there is no network here, so every request fails.
package m.framework.network;

import java.io.IOException;
import java.util.ArrayList;

public class NetworkHelper {

	public String httpGet(String url, ArrayList<?> values, Object timeout) throws IOException {
		throw new IOException("no network in the stand-in");
	}
}

package stubserver;

import java.util.Map;

/** Part of the stand-in of the platform's server: the endpoints of the earnings and the business analysis. */
class GainsApi extends Api {

	static void register(Map<String, Endpoint> routes) {
	}
}

package stubserver;

import java.util.Map;

/** Part of the stand-in of the platform's server: the endpoints of the salesman's business analysis and red packets. */
class SaleRedpacketApi extends Api {

	static void register(Map<String, Endpoint> routes) {
	}
}

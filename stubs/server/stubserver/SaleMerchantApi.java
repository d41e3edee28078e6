package stubserver;

import java.util.Map;

/** Part of the stand-in of the platform's server: the endpoints of the salesman's merchants, adding merchants and meal plans. */
class SaleMerchantApi extends Api {

	static void register(Map<String, Endpoint> routes) {
	}
}

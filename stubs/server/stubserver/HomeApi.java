package stubserver;

import java.util.Map;

/** Part of the stand-in of the platform's server: the endpoints of the agent's and the salesman's homes, regions, authorizations, my and settings. */
class HomeApi extends Api {

	static void register(Map<String, Endpoint> routes) {
	}
}

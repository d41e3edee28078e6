package stubserver;

import java.util.Map;

/** Part of the stand-in of the platform's server: the endpoints of messages, profile, feedback, recommended agents and ads. */
class MyApi extends Api {

	static void register(Map<String, Endpoint> routes) {
	}
}

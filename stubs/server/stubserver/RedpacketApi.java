package stubserver;

import java.util.Map;

/** Part of the stand-in of the platform's server: the endpoints of the agent's red packets, reviews, to-do list and bounty. */
class RedpacketApi extends Api {

	static void register(Map<String, Endpoint> routes) {
	}
}

package stubserver;

import java.util.Map;

/** Part of the stand-in of the platform's server: the endpoints of the agent's merchant and partner management. */
class AgentMerchantApi extends Api {

	static void register(Map<String, Endpoint> routes) {
	}
}

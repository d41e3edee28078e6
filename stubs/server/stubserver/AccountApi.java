package stubserver;

import java.util.Map;

/** Part of the stand-in of the platform's server: the endpoints of the account, recharge, records, bills, withdrawal, bank cards and passwords. */
class AccountApi extends Api {

	static void register(Map<String, Endpoint> routes) {
	}
}

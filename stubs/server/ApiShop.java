/*
 * Stand-in server (see StandInServer): Orgs, shops and certificates (jobs C1 to C5).
 */
package server;

final class ApiShop {
	private ApiShop() {
	}

	static void register(StandInServer s) {
	}
}

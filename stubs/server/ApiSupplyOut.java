/*
 * Stand-in server (see StandInServer): Outside supply (jobs G1 to G5).
 */
package server;

final class ApiSupplyOut {
	private ApiSupplyOut() {
	}

	static void register(StandInServer s) {
	}
}

/*
 * Stand-in server (see StandInServer): Inside supply (jobs F1 to F5).
 */
package server;

final class ApiSupplyIn {
	private ApiSupplyIn() {
	}

	static void register(StandInServer s) {
	}
}

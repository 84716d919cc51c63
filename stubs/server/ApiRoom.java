/*
 * Stand-in server (see StandInServer): Rooms, tenants and staff (jobs D1 to D5).
 */
package server;

final class ApiRoom {
	private ApiRoom() {
	}

	static void register(StandInServer s) {
	}
}

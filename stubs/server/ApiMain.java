/*
 * Stand-in server (see StandInServer): Account screens and the home tabs (jobs A4 to A9, B1 to B5).
 */
package server;

final class ApiMain {
	private ApiMain() {
	}

	static void register(StandInServer s) {
	}
}

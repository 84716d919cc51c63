/*
 * Stand-in server (see StandInServer): Samples, inspection checks and shop purchase logs (jobs H1 to H5).
 */
package server;

final class ApiSample {
	private ApiSample() {
	}

	static void register(StandInServer s) {
	}
}

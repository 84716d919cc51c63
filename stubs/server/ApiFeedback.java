/*
 * Stand-in server (see StandInServer): Buyer feedback (jobs E1 to E4).
 */
package server;

final class ApiFeedback {
	private ApiFeedback() {
	}

	static void register(StandInServer s) {
	}
}

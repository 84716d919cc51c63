/*
 * Stand-in server (see StandInServer): Accounting, sales data, coupons, cash-out log, goods inquiry (jobs I1 to I7).
 */
package server;

final class ApiOpt {
	private ApiOpt() {
	}

	static void register(StandInServer s) {
	}
}

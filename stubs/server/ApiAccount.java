/*
 * Stand-in server (see StandInServer): sign-in and the account's own settings.
 */
package server;

final class ApiAccount {
	private ApiAccount() {
	}

	static void register(StandInServer s) {
	}
}

/*
 * Stand-in server (see StandInServer): Account screens and the home tabs. Sign-in, the
 * first page, the message list, the feedback count, the versions and the notices are in ApiAccount and ApiCer.
 */
package server;

final class ApiMain {
	private ApiMain() {
	}

	static void register(StandInServer s) {
		State st = s.st;

		// A message leaves the org's list; its feedback stays.
		s.route("msg/del", r -> {
			long id = r.l("id");
			if (st.remove("msgs", m -> m.optLong("id") == id) == 0) {
				throw new StandInServer.Fail(1, "消息不存在");
			}
			return null;
		});
	}
}

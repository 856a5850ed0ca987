// Stand-in for the app's backend: attendance calls (branches, beacon devices, punches, details, summaries, edit requests).
package standin;

final class Attendance implements Router.Area {
	private final Store store;

	Attendance(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
	}
}

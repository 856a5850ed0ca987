// Stand-in for the app's backend: leave calls (statuses, balances, holidays, leave types, applications and approvals).
package standin;

final class Leave implements Router.Area {
	private final Store store;

	Leave(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
	}
}

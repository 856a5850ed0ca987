// Stand-in for the app's backend: e-claim calls (claim codes, cost centres, claims and their approval).
package standin;

final class EClaim implements Router.Area {
	private final Store store;

	EClaim(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
	}
}

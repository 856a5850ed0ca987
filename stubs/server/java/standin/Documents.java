// Stand-in for the app's backend: document calls (tax forms, payslips, coupons, forms, documents by user).
package standin;

final class Documents implements Router.Area {
	private final Store store;

	Documents(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
	}
}

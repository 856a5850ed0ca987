// Stand-in for the app's backend: phonebook and useful-contact calls.
package standin;

final class Contacts implements Router.Area {
	private final Store store;

	Contacts(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
	}
}

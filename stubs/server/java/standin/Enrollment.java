// Stand-in for the app's backend: e-enrolment (MPF) calls (forms, videos, documents, T\&C, personal data, tax residency, funds, signature, PDF).
package standin;

final class Enrollment implements Router.Area {
	private final Store store;

	Enrollment(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
	}
}

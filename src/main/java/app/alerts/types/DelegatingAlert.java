/*
 * Wraps another Alert under the fixed name "CustomAlert" and forwards eligibility, active state
 * and showing to it; isConfigEmpty always reports false, so it counts as configured.
 */
package app.alerts.types;

import app.sdk.core.alerts.Alert;

public class DelegatingAlert extends BaseAlert {

	public final Alert delegate;

	public DelegatingAlert(Alert delegate) {
		super("CustomAlert");
		this.delegate = delegate;
	}

    @Override
    public boolean isEligible() {
        return delegate.isEligible();
    }

    @Override
    public boolean isActive() {
        return delegate.isActive();
    }

	@Override
	public void show() {
		delegate.show();
	}

    @Override
    public boolean isConfigEmpty() {
        return false;
    }
}

/*
 * Binder that keeps a reference to the AuthTestService returned by its onBind.
 */
package unnamed;

import android.os.Binder;

import com.zaltavo.verizon.wac.AuthTestService;

public final class TestServiceBinder extends Binder {
	private AuthTestService service;


	public TestServiceBinder(AuthTestService authTestService) {

		super();
		this.service = authTestService;
	}

}

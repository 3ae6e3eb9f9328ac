/*
 * Exception with a fixed message that carries the ProcessUserEntryService it was raised for.
 */
package unnamed;

import com.zaltavo.verizon.ssoengine.library.ProcessUserEntryService;

public final class SmsUnsupportedException extends Exception {
	private ProcessUserEntryService service;
	
	public SmsUnsupportedException(ProcessUserEntryService service) {
		super( "Device doesn't support SMS." );
		this.service = service;
	}
}

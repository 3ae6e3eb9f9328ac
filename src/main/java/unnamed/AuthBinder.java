package unnamed;

import android.os.Binder;

import com.zaltavo.verizon.wac.AuthService;

/** Binder belonging to the AuthService. */
public final class AuthBinder extends Binder {
  /** The service this binder belongs to.
   */
  private AuthService service;

  /**
   * Keeps the owning service; no other members are defined here.
   */
  public AuthBinder(AuthService svc) {
    super();
    service = svc;
  }
}

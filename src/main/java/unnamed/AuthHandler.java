package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zaltavo.verizon.wac.AuthService;
import com.zaltavo.verizon.wac.WACActivity;

/** Handler that starts the WACActivity on behalf of the AuthService. */
public final class AuthHandler extends Handler {
  /** The service this handler belongs to.
   */
  private AuthService service;

  public AuthHandler(AuthService svc) {
    super();
    service = svc;
  }

  @Override
  public final void handleMessage(Message m) {
    // The message content is not read. Every message marks the refresh, opens WACActivity and
    // reloads the token.
    AuthService.markTokenRefreshed(service);
    Intent start = new Intent(AuthService.getContext(service), WACActivity.class);

    // Starting an activity from a non-activity context requires a new task.
    start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    AuthService.getContext(service).startActivity(start);
    AuthService.loadTokenFor(service);
  }
}

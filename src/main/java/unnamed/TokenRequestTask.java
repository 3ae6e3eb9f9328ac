/*
 * Requests a token in the background through AuthService's client, then, on the UI thread, opens a
 * browser at the chosen target and finishes the session. fetchToken stores the response and status
 * on the service, then derives the target: the configured default, unless the response's action
 * header says continue and its location header is non-empty. An invalidate action also deletes the
 * stored token through the content resolver.
 */
package unnamed;

import android.net.Uri;
import android.os.AsyncTask;

import com.zaltavo.verizon.wac.AuthService;

import org.apache.http.Header;
import org.apache.http.util.EntityUtils;

public final class TokenRequestTask extends AsyncTask {
    private AuthService service;

    public TokenRequestTask(AuthService authService) {
        this.service = authService;
    }

    private String fetchToken() {
        try {
            AuthService.setHttpResponse(this.service, AuthService.getHttpClient(this.service).execute(AuthService.getHttpPost(this.service)));
            AuthService.setLastStatusCode(this.service, AuthService.getHttpResponse(this.service).getStatusLine().getStatusCode());
        } catch (Exception e) {
        }
        // The connection manager is shut down whether or not execute succeeded.
        AuthService.getHttpClient(this.service).getConnectionManager().shutdown();
        String targetUrl = AuthService.getServiceConfig(this.service).defaultTargetUrl;
        // With no response, as after a failed execute, the default target is returned.
        if (AuthService.getHttpResponse(this.service) != null) {
            try {
                EntityUtils.toString(AuthService.getHttpResponse(this.service).getEntity());
            } catch (Exception e) {
            }
            Header[] headers = AuthService.getHttpResponse(this.service).getHeaders(AuthService.getActionHeader());
            String action;
            if (headers == null || headers.length <= 0 || headers[0].getValue() == null) {
                action = null;
            } else {
                // Only the first action header counts, lower-cased before comparison;
                // getContinueParam().equals copes with a null action.
                action = headers[0].getValue().toLowerCase();
            }
            Header[] locationHeaders = AuthService.getHttpResponse(this.service).getHeaders(AuthService.getLocationHeader());
            String location;
            if (locationHeaders == null || locationHeaders.length <= 0) {
                location = null;
            } else {
                location = locationHeaders[0].getValue();
            }
            // The header target is only used when the action says to continue and a target is present
            if (AuthService.getContinueParam().equals(action) && location != null && !"".equals(location)) {
                targetUrl = location;
            }
            if (AuthService.getInvalidateTokenParam().equals(action)) {
                AuthService.getContext(this.service).getContentResolver().delete(Uri.parse("content://com.verizon.loginclient/token"), null, null);
            }
        }
        return targetUrl;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Runs off the UI thread; its result becomes onPostExecute's argument.
        return fetchToken();
    }

    @Override
    protected final void onPostExecute(Object targetUrl) {
        AuthService.launchBrowserFor(this.service, (String) targetUrl);
        AuthService.finishSessionFor(this.service);
    }
}

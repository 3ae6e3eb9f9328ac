/*
 * Runs one POST for ServiceCaller on its own thread and, under the caller's lock, hands over the
 * first non-empty body that came with status 200. Several of these threads can sit in the caller's
 * threads list at once. A thread that gets nothing drops out quietly unless it is the last one. A
 * thread that gets a body, or the last one left, shuts down every listed client and wakes the
 * caller waiting on currentThread.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

final class HttpRequestThread extends Thread {
    HttpClient client;
    Exception error = null;
    private ServiceCaller owner = null;
    HttpResponse response;
    private HttpPost request = null;
    /**
     * Stays -1 when execute throws, so the 200 check below fails.
     */
    int statusCode = -1;

    public HttpRequestThread(ServiceCaller serviceCaller, HttpClient httpClient, HttpPost httpPost) {
        this.owner = serviceCaller;
        this.client = httpClient;
        this.request = httpPost;
    }

    @Override
    public final void run() {
        try {
            this.response = this.client.execute(this.request);
            this.statusCode = this.response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            this.error = e;
        }
        // Checked and set under the caller's lock, so threads that finish together cannot drop a body.
        synchronized (this.owner) {
            // Only the first thread to obtain a body stores it; later ones are ignored
            if (ServiceCaller.isEmpty(this.owner.responseBody)) {
                // Turns an empty body into null before this thread tries its own.
                this.owner.responseBody = null;
                if (this.error == null && this.statusCode == HttpStatus.SC_OK) {
                    try {
                        this.owner.responseBody = EntityUtils.toString(this.response.getEntity());
                    } catch (ParseException e) {
                    } catch (IOException e) {
                    }
                }
                if (ServiceCaller.isEmpty(this.owner.responseBody) && this.owner.threads.size() != 1) {
                    this.owner.threads.remove(this);
                    return;
                }
                synchronized (this.owner.currentThread) {
                    for (HttpRequestThread httpRequestThread : (List<HttpRequestThread>) this.owner.threads) {
                        // Shutting down the other clients aborts their pending requests; those
                        // threads then find a body already stored and do nothing.
                        httpRequestThread.client.getConnectionManager().shutdown();
                    }
                    this.owner.threads.remove(this);
                    this.owner.currentThread.notifyAll();
                }
            }
        }
    }
}

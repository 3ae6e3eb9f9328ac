package unnamed;

import android.content.Context;

public interface ResponseFactory {
	/**
	 * Creates a ServerResponse for the given request.
	 */
	public ServerResponse createResponse(ServiceRequest request, Context context) throws NetworkException;
}

/*
 * Enumerates three token source values for use by other classes.
 */
package unnamed;

public enum TokenSource {
	FROM_USER_DATA, FROM_PROPERTIES_RENEWAL, FROM_PROPERTIES_RETRY;
}

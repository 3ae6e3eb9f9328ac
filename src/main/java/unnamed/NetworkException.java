/*
 * Checked exception with a fixed message for a failed network connection.
 */
package unnamed;

public final class NetworkException extends Exception
{
  public NetworkException()
  {
    super("Could not connect to network");
  }
}

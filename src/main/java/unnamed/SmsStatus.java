/*
 * States of an SMS request: sent, waiting for the SMS, or none.
 */
package unnamed;

public enum SmsStatus
{
  REQUEST_SENT, WAITING_FOR_SMS, NONE;

}

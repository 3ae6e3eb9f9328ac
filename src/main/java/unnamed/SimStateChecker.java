/*
 * Reconciles stored account identity with the current SIM and phone number using IdentityChecker.
 * handleSimChange acts only when airplane mode is off: a missing or changed SIM serial resets the
 * account, while a changed or missing number clears the token and, when it changed, stores the new
 * number. syncIdentity works on the cached account in AccountDatabase: it first fills a blank
 * stored iccid or mdn from the device, then applies similar rules but throws when identity cannot
 * be confirmed. Both methods close any database they opened.
 */
package unnamed;

import android.content.Context;

import java.util.Hashtable;

public final class SimStateChecker
{
  /**
   * The comparison from the latest syncIdentity call; null before the first one.
   */
  private Hashtable results;
  private Context   context;

  public SimStateChecker(Context context)
  {
    this.context = context;
  }

  public static void handleSimChange(Context context, Hashtable accountData) {
    AccountDatabase accountDb = null;

    IdentityChecker identityChecker = new IdentityChecker(context);

    Hashtable results = identityChecker.compareIdentity(accountData);
    try
    {
      // == works here because IdentityChecker stores string literals, which are interned.
      if ((results.get("iccid") == "match") && (results.get("msisdn") == "match")) {
        return;
      }

      if (!PhoneUtils.isAirplaneModeOn(context)) {
        if ((results.get("iccid") == "not_found") && (!PhoneUtils.isAirplaneModeOn(context)))
        {
          accountDb = new AccountDatabase(context);
          accountDb.resetAccount();
        }
        else {
          if (results.get("iccid") == "does_not_match") {
            accountDb = new AccountDatabase(context);
            accountDb.resetAccount();
          }
          else if (results.get("msisdn") == "does_not_match") {
            accountDb = new AccountDatabase(context);
            accountDb.setAccountField("token", null);
            accountDb.setAccountField("mdn", PhoneUtils.getPhoneNumber(context));
          }
          else if (results.get("msisdn") == "not_found") {
            accountDb = new AccountDatabase(context);
            accountDb.setAccountField("token", null);
          }
        }
      }
    } finally {
      if (accountDb != null)
        accountDb.close();
    }
  }

  private static boolean isEmpty(String value)
  {
    return (value == null) || ("".equals(value));
  }

  // Throws an undeclared Exception when the stored identity cannot be confirmed.
  public final void syncIdentity()
  {
    try
    {
      AccountDatabase accountDb = new AccountDatabase(this.context);

      IdentityChecker identityChecker = new IdentityChecker(this.context);

      // The comparison is taken before the blank-filling steps below.
      this.results = identityChecker.compareIdentity(accountDb.loadCache());
      try
      {
        if ((isEmpty(accountDb.getAccountValue("iccid"))) && 
          (!isEmpty(PhoneUtils.getSimSerialNumber(this.context)))) {
          accountDb.setAccountField("iccid", PhoneUtils.getSimSerialNumber(this.context));
        }
        if ((isEmpty(accountDb.getAccountValue("mdn"))) && 
          (!isEmpty(PhoneUtils.getPhoneNumber(this.context)))) {
          accountDb.setAccountField("mdn", PhoneUtils.getPhoneNumber(this.context));
        }

        // Throws when either value is still blank after filling, meaning it is neither stored nor
        // readable from the device.
        if ((isEmpty(accountDb.getAccountValue("iccid"))) || (isEmpty(accountDb.getAccountValue("mdn")))) {
          throw new Exception();
        }

        // A changed SIM serial resets the account and returns normally. Otherwise, a missing
        // serial throws unless airplane mode is on, a changed number clears the token and stores
        // the new number, and a missing number throws.
        if (this.results.get("iccid") == "does_not_match") {
          accountDb.resetAccount();
        }
        else
        {
          if ((this.results.get("iccid") == "not_found") && (!PhoneUtils.isAirplaneModeOn(this.context)))
            throw new Exception();
          if (this.results.get("msisdn") == "does_not_match") {
            accountDb.setAccountField("token", null);
            accountDb.setAccountField("mdn", PhoneUtils.getPhoneNumber(this.context));
          }
          else if (this.results.get("msisdn") == "not_found")
            throw new Exception();
        }
      } catch (Exception e) {
        // Any failure inside, including the exceptions thrown above, becomes a bare Exception once
        // the finally block has closed the database.
        throw new Exception();
      } finally {
        accountDb.close();
      }
    } catch (Throwable thrown) {
      // Failures before the inner try, such as opening the database, pass through unwrapped.
      // Callers must catch Exception themselves, since the compiler does not require it.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is thrown unchanged; the RuntimeException
    // return type only lets callers write throw.
    throw (T) thrown;
  }
}

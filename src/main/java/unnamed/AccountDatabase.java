package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * This is the main database class. It handles default initialization, simple storage and retrieval of fields in tables and
 * most cryptography. These methods do NOT synchronize themselves at all.
 */
public final class AccountDatabase extends SQLiteOpenHelper {
  /** Memcache of raw account values. Filled lazily by loadCache(). */
  private Hashtable cache;
  /** This is the database handle to our SQLite backend. Opened in the constructor. */
  private SQLiteDatabase database;
  /** Holds the application's context. */
  private Context context;
  /** There are many times when we want the iccid and mdn. Store them here. */
  private String iccid, mdn;

  /** Set by onCreate; when true, the constructor schedules the ACL key renewal. */
  private boolean pendingAclFetch = false;

  private AppProperties appProperties = null;
  /**
   * Response of the latest fetchAcl call; null after an exception.
   */
  private ServerResponse lastResponse = null;

  /**
   * Construct our parent with Context, database name, cursor factory and version.
   */
  public AccountDatabase(Context context) {
    // Raising the version runs onUpgrade, which drops both tables and loses the stored token and
    // ACL.
    super(context, "account.db", null, 8);
    this.context = context;

    // iccid and mdn must be set before getWritableDatabase, because onCreate's buildDefaultValues
    // reads them.
    iccid = PhoneUtils.getSimSerialNumber(this.context);
    mdn = PhoneUtils.getPhoneNumber(context);
    // On first open this runs onCreate, which sets pendingAclFetch. The check below must follow
    // it.
    database = getWritableDatabase();
    // set up acl key renewal based on the onCreate pending request
    if (pendingAclFetch) {
      // Scheduling waits until the database is open instead of running inside onCreate.
      new AclKeyRenewalAlarmTask(context, RenewalType.ACL_KEY_RENEWAL, TokenSource.FROM_PROPERTIES_RENEWAL).schedule();
      pendingAclFetch = false;
    }
  }

  /**
   * Convenience method for updating ACL information.
   */
  private void updateAcl(ContentValues values) {
    // No where clause: every acl row is updated. The table holds the single row inserted by
    // onCreate.
    database.update("acl", values, null, null);
  }

  /**
   * Set up the ACL key renewal and encrypt the incoming ACL with it.
   */
  private String decodeAcl(Hashtable params) {
    String acl = null;
    if (params != null && params.get("ACL") != null) {
      // schedule acl key renewal here unless the constructor will do it
      if (!pendingAclFetch) {
        new AclKeyRenewalAlarmTask(this.context, RenewalType.ACL_KEY_RENEWAL, TokenSource.FROM_PROPERTIES_RENEWAL).schedule();
      }
      // Returns encrypted text. Null when params or its ACL entry is absent.
      acl = new AclKeyFile(context).encrypt((String) params.get("ACL"));
    }
    return acl;
  }

  /**
   * Generates default ContentValues. This method is not synchronized itself.
   */
  private ContentValues buildDefaultValues() {
    ContentValues values = new ContentValues();
    values.put("iccid", iccid);
    values.put("mdn", mdn);
    values.put("tokenrenewalretrycount", "0");
    return values;
  }

  /**
   * Returns this app's properties object
   */
  private AppProperties getAppProperties() {
    if (appProperties == null) {
      appProperties = new AppProperties(context);
    }

    return appProperties;
  }

  /**
   * Fetches ACL from server.
   */
  private String fetchAcl() {
    // Returns "" on any failure; callers treat an empty result as no ACL.
    String retVal = "";
    String errorCode = "1000";
    String errorMsg = "Services are temporarily unavailable. Please try again later.";
    // build request
    ArrayList data = new ArrayList();
    data.add(new BasicNameValuePair("OperationID", "getACL"));

    try {
      // remember number of calls
      AppProperties.setIntSetting(context, "number_of_calls_get_acl", 1);
      lastResponse = ServiceCaller.send(context, data, AppProperties.getEnvironment(context));
      // if we got a bad server response, wait a bit and try again
      if (lastResponse != null && (lastResponse.getReturnCode() == -1 || lastResponse.getReturnCode() == -220)) {
        Thread.sleep(1000L);
        // remember number of calls
        AppProperties.setIntSetting(context, "number_of_calls_get_acl", 2);
        lastResponse = ServiceCaller.send(context, data, AppProperties.getEnvironment(context));
      }
    } catch (NetworkException e) {
      lastResponse = null;
      errorCode = "1001";
      errorMsg = "Unable to use mobile network";
    } catch (Exception e) {
      lastResponse = null;
    }

    // if the request worked, store the response and return the ACL
    if (lastResponse != null && lastResponse.isSuccess()) {
      // storeResponse encrypts and stores the ACL and updates versions. The caller gets the
      // plaintext ACL.
      storeResponse(lastResponse.params);
      retVal = lastResponse.getParam("ACL");
    // otherwise, errors are certainly showing now
    } else {
      AppProperties.setErrorsAreShowing(context, true);
    }
    // if errors are allowed to show and things failed, then show them
    if (AppProperties.shouldShowErrors(context) && (lastResponse == null || !lastResponse.isSuccess())) {
      Intent bcast = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
      // put the actual server response if there is one
      if (lastResponse != null) {
        // The server's own extras, including its ReturnCode, are forwarded as they are.
        for (String key : (Set<String>) lastResponse.params.keySet()) {
          bcast.putExtra(key, lastResponse.getParam(key));
        }
      // if there isn't a server response, there was an exception before we got one
      } else {
        bcast.putExtra("OperationID", "getACL");
        bcast.putExtra("ReturnCode", errorCode);
        bcast.putExtra("ErrorMessage", errorMsg);
      }
      SsoBroadcaster.sendIfVisible(context, bcast);
    }
    return retVal;
  }

  /**
   * Gets a valid token.
   *
   * @return the decrypted token, Base64-encoded
   */
  public final String getToken() {
    String token = null;
    try {
      String encryptedToken = getAccountValue("token");
      if (encryptedToken != null && !"".equals(encryptedToken)) {
        // Stored plaintext is "hex@mdn@iccid". Only the hex part is kept and turned back into
        // Base64. Any failure returns null.
        token = new LcFileStore(context).decryptStored(encryptedToken).split("@")[0];
        token = Base64.encodeToString(EncryptedStore.hexToBytes(token), Base64.NO_WRAP);
      }
    } catch (Exception e) {
    }
    return token;
  }

  /**
   * Retrieve value from key in account cache
   *
   * @param key
   *          to scan for
   * @return value for given key
   */
  public final String getAccountValue(String key) {
    String value = null;
    // A null or empty key returns null without loading the cache.
    if (!(key == null || "".equals(key))) {
      if (cache == null) {
        loadCache();
      }
      if (cache != null) {
        value = (String) cache.get(key);
      }
    }
    return value;
  }

  /**
   * Returns an ACL field. Unless the mode is local only, it fetches the ACL from the server when the stored one is missing,
   * incomplete or outdated.
   * 
   * @param field
   *          column name
   * @return the requested field contents
   */
  public final String getAclValue(String field, ProvisioningMode provisioningMode) {
    int versionField = -1, aclNewVersionField = 0;
    String result = null, allAclValue = null;

    // Only the first row is read. Missing columns keep version -1 and new version 0, which differ
    // and force a refetch outside LOCAL_ONLY.
    Cursor cursor = database.query("acl", null, null, null, null, null, null);
    if (cursor.moveToFirst()) {
      int columnIndex = cursor.getColumnIndex(field);
      if (columnIndex >= 0) {
        result = cursor.getString(columnIndex);
      }
      columnIndex = cursor.getColumnIndex("acl");
      if (columnIndex >= 0) {
        allAclValue = cursor.getString(columnIndex);
      }
      columnIndex = cursor.getColumnIndex("aclversion");
      if (columnIndex >= 0) {
        versionField = cursor.getInt(columnIndex);
      }
      columnIndex = cursor.getColumnIndex("aclnewversion");
      if (columnIndex >= 0) {
        aclNewVersionField = cursor.getInt(columnIndex);
      }
    }
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
    if (!(allAclValue == null || "".equals(allAclValue))) {
      // For "acl" the field itself is the encrypted full ACL. Other fields are returned as stored;
      // the full ACL is decrypted only for the completeness check.
      if ("acl".equals(field)) {
        allAclValue = new AclKeyFile(context).decryptStored(result);
        result = allAclValue;
      } else {
        allAclValue = new AclKeyFile(context).decryptStored(allAclValue);
      }
    }
    // LOCAL_ONLY never contacts the server.
    if (provisioningMode != ProvisioningMode.LOCAL_ONLY) {
      boolean resetVersion = false;
      // Refetch when the stored ACL is empty, lacks the aspAppSignatures or asp array, or
      // aclversion differs from aclnewversion.
      if (allAclValue == null || "".equals(allAclValue)) {
        resetVersion = true;
      }
      boolean aclParm = AclConfig.getJsonArray(allAclValue, "aspAppSignatures") != null;
      aclParm = aclParm & (AclConfig.getJsonArray(allAclValue, "asp") != null);
      resetVersion = resetVersion | !aclParm;
      resetVersion = resetVersion | (versionField != aclNewVersionField);
      if (resetVersion) {
        String permission = context.getString(ResourceStrings.broadcastPermission);
        if (provisioningMode == ProvisioningMode.SPC_WITH_DIALOG) {
          Intent bcast = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
          bcast.putExtra("OperationID", "init");
          context.sendBroadcast(bcast, permission);
        }
        String fetchedAcl = fetchAcl();
        boolean isAllowed = true;
        // A failed fetch keeps the stored result and leaves isAllowed true.
        if (!(fetchedAcl == null || "".equals(fetchedAcl))) {
          if ("acl".equals(field)) {
            // For "acl" the fetched plaintext is returned. The query only reads the sci value that
            // storeResponse just wrote.
            cursor = database.query("acl", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
              int columnIndex = cursor.getColumnIndex("sci");
              if (columnIndex >= 0) {
                try {
                  // A null or non-numeric sci throws NumberFormatException and counts as allowed.
                  isAllowed = (Integer.parseInt(cursor.getString(columnIndex)) == 1);
                } catch (NumberFormatException nfe) {
                  isAllowed = true;
                }
              }
            }
            if (cursor != null && !cursor.isClosed()) {
              cursor.close();
              result = fetchedAcl;
            } else {
            	result = fetchedAcl;
            }
          } else {
            // Other fields are reread from the row storeResponse just updated.
            cursor = database.query("acl", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
              int columnIndex = cursor.getColumnIndex(field);
              if (columnIndex >= 0) {
                result = cursor.getString(columnIndex);
              }
              columnIndex = cursor.getColumnIndex("sci");
              if (columnIndex >= 0) {
                try {
                  isAllowed = (Integer.parseInt(cursor.getString(columnIndex)) == 1);
                } catch (NumberFormatException nfe) {
                  isAllowed = true;
                }
              }
            }
            if (cursor != null && !cursor.isClosed()) {
              cursor.close();
            }
          }
        }
        // The closing init broadcast with ReturnCode 1 is sent only when sci is not 1.
        if (!isAllowed && provisioningMode == ProvisioningMode.SPC_WITH_DIALOG) {
          Intent bcast = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
          bcast.putExtra("OperationID", "init");
          bcast.putExtra("ReturnCode", "1");
          context.sendBroadcast(bcast, permission);
        }
      }
    }
    return result;
  }

  /**
   * Sets an ACL field's value.
   *
   * @param name
   *          the field to set
   * @param value
   *          the new value
   */
  public final void setAclField(String name, String value) {
    ContentValues contentValues = new ContentValues();
    contentValues.put(name, value);
    updateAcl(contentValues);
  }

  /**
   * Stores the token, ACL and account fields of a server response.
   * 
   * @param incoming
   */
  public final void storeResponse(Hashtable incoming) {
    if (incoming == null) {
      return;
    }
    String base64Token = (String) incoming.get("Token");
    // NewToken is used only when Token is missing or empty.
    if (base64Token == null || base64Token.length() == 0) {
      base64Token = (String) incoming.get("NewToken");
    }
    if (!(base64Token == null || "".equals(base64Token))) {
      // storing new token everywhere
      String plainToken = EncryptedStore.toHex(Base64.decode(base64Token, Base64.DEFAULT)) + "@" + getAccountValue("mdn")
          + "@" + getAccountValue("iccid");
      try {
        EncryptedStore lcFileStore = new LcFileStore(context);
        // Note that when you store a value over again, the alarm is cancelled
        // and gets replaced by a new one.
        new RenewalAlarmTask(context, RenewalType.TOKEN_RENEWAL, TokenSource.FROM_PROPERTIES_RENEWAL).schedule();
        // set the firsttime flag
        setAclField("firsttime", "1");
        // If we don't have a token ...
        String token = getAccountValue("token");
        // The key file and key renewal alarm are created only when no token is stored yet. Later
        // tokens reuse the existing key.
        if (token == null || "".equals(token)) {
          // ... create the key file
          lcFileStore.createKeyFile();
          // set up the key renewal alarm
          new RenewalAlarmTask(context, RenewalType.ENCRYPTION_KEY_RENEWAL, TokenSource.FROM_PROPERTIES_RENEWAL).schedule();
        }
        // setAccountField drops the cache, so later reads see the new token.
        setAccountField("token", lcFileStore.encrypt(plainToken));
      } catch (Exception e) {
      }
    }
   
    if (incoming != null) {
        // Get the ACL
        String decodedAcl = decodeAcl(incoming);
        if (decodedAcl != null && !"".equals(decodedAcl)) {
          // Copying aclnewversion into aclversion marks the stored ACL as current, which stops
          // getAclValue from refetching.
          String newVersion = getAclValue("aclnewversion", ProvisioningMode.LOCAL_ONLY);
          ContentValues contentValues = new ContentValues();
          contentValues.put("acl", decodedAcl);
          contentValues.put("aclversion", newVersion);
          updateAcl(contentValues);
          String clearText = (String)incoming.get("ACL");
          if (clearText != null && !"".equals(clearText)) {
            // sci is derived from the plaintext ACL: 1 when the model is allowed.
            if (AclConfig.isModelAllowed(clearText)) {
              setAclField("sci","1");
            } else {
              setAclField("sci","0");
            }
          }
        }
        // And the ACL new version...
        if (incoming.get("ACLV") != null) {
          int aclversion = Integer.parseInt(getAclValue("aclversion", ProvisioningMode.LOCAL_ONLY));
          int aclnewversion = Integer.parseInt(getAclValue("aclnewversion", ProvisioningMode.LOCAL_ONLY));
          // Only when both versions are 0 is ACLV written to both. Otherwise only aclnewversion
          // changes. Example: versions 3 and 3 with ACLV "4" leave 3 vs 4, which triggers a
          // refetch.
          if (aclversion == 0 && aclversion == aclnewversion) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("aclversion", (String)incoming.get("ACLV"));
            contentValues.put("aclnewversion", (String)incoming.get("ACLV"));
            updateAcl(contentValues);
          } else {
            setAclField("aclnewversion", (String)incoming.get("ACLV"));
          }
        }
      }
    // and set the following vars in the account database
    String questionText = (String)incoming.get("ChallengeQuestionText");
    if (questionText != null && questionText.length() != 0) {  
      setAccountField("questiontext", questionText);
    }
    String role = (String)incoming.get("Role");
    if (role != null && role.length() != 0) {
      setAccountField("role", role);
    }
  
  }

  /**
   * Silently retrieve the token from our database and reinvoke our service.
   *
   * @return the relaunch result, or null if no relaunching was handled
   */
  public final String restoreSession() {
    String token = null, mdn = null;
    String result = null;
    try {
      String tokenField = getAccountValue("token");
      if (tokenField != null && !"".equals(tokenField)) {
        String decrypted = new LcFileStore(context).decryptStored(tokenField);
        String[] array = decrypted.split("@");
        // The decrypted value needs at least one "@". Otherwise array[1] throws and the catch
        // below logs the user out.
        token = array[0];
        mdn = array[1];
      }
    } catch (Exception e) {
      // silently log users out if anything goes wrong in retrieving account data
      setAccountField("token", null);
      return result;
    }
    if (token != null && mdn != null && !(token.length() == 0 || mdn.length() == 0)) {
      // The handle is closed while relaunch runs and reopened afterwards.
      close();
      if (!(token == null || mdn == null) && !(token.length() == 0 || mdn.length() == 0)) {
        result = getAppProperties().invokeZaltavo(mdn, token);
      }
      database = getWritableDatabase();
    }
    return result;
  }

  /**
   * Insert value into account table
   *
   * @param key
   *          (column name)
   * @param value
   *          (row value)
   */
  public final void setAccountField(String key, String value) {
    if (!(key == null || "".equals(key))) {
      ContentValues values = new ContentValues();
      values.put(key, value);
      // Updates every account row. The table holds the single row from onCreate or resetAccount.
      database.update("account", values, null, null);
      // lost cache details...set to null
      cache = null;
      // token cleared: cancel the pending renewal alarms
      if (values.containsKey("token") && (values.get("token") == null || "".equals(values.get("token")))) {
        RenewalAlarmTask.cancelAlarms(context);
      }
    }
  }

  /**
   * Updates this class's cache hashtable.
   */
  public final Hashtable loadCache() {
    // An existing cache is returned as is; setAccountField and resetAccount clear it.
    if (cache == null) {
      cache = new Hashtable();
      Cursor result = database.query("account", null, null, null, null, null, null);
      if (result.moveToFirst()) {
        for (String column : result.getColumnNames()) {
          String dbValue = result.getString(result.getColumnIndex(column));
          // Hashtable rejects null values, so null columns are skipped and read back as null.
          if (dbValue != null) {
            cache.put(column, dbValue);
          }
        }
      }
      if (result != null && !result.isClosed()) {
        result.close();
      }
    }
    return cache;
  }

  /**
   * Final part of database cleanup.
   */
  @Override
  public final void close() {
    // Closes only the handle. getWritableDatabase can reopen it, as restoreSession does.
    if (database != null && database.isOpen()) {
      database.close();
    }
  }

  /**
   * Refetches when versions differ. fetchAcl stores the response itself, so its return value is
   * not needed.
   */
  public final void refreshAclIfStale() {
    String currentAclVersion = getAclValue("aclversion", ProvisioningMode.LOCAL_ONLY);
    String newAclVersion = getAclValue("aclnewversion", ProvisioningMode.LOCAL_ONLY);
    if (Integer.parseInt(currentAclVersion) != Integer.parseInt(newAclVersion)) {
      fetchAcl();
    }
  }
  public final void resetAccount() {
    // Replaces the account row with defaults and a null token. The cache and alarms are cleared
    // with it.
    database.delete("account", null, null);
    database.insert("account", "token", buildDefaultValues());

    // lost cache details...set to null
    cache = null;
    // cancel the possibly pending alarms
    RenewalAlarmTask.cancelAlarms(context);
  }

  /**
   * Class method for database creation. It creates tables and columns initializes their content relative to the context.
   */
  @Override
  public final void onCreate(SQLiteDatabase database) {

    // let the constructor schedule the ACL key renewal once the database is open
    pendingAclFetch = true;
    // Runs inside getWritableDatabase before the database field is assigned, so only the parameter
    // may be used.
    database.execSQL("CREATE TABLE account(_id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT, iccid TEXT, mdn TEXT, verizonflag TEXT, smspasswordflag TEXT, tokenrenewalretrycount TEXT, questiontext TEXT, role TEXT, tokenrenewalstarttime TEXT, keyrenewalstarttime TEXT);");
    database.insert("account", "token", buildDefaultValues());
    database.execSQL("CREATE TABLE acl(acl TEXT, aclkeyrenewalstarttime TEXT, sci INTEGER, firsttime INTEGER, aclversion INTEGER, aclnewversion INTEGER);");
    // setup default acl
    new AclKeyFile(context);
    // The default ACL is decrypted with the app-properties key, then re-encrypted with the ACL key
    // file by decodeAcl.
    String aclString = EncryptedStore.decryptWithKey(context.getString(ResourceStrings.defaultAcl), EncryptedStore.hexToBytes(getAppProperties().defaultAclKey()));
    Hashtable data = new Hashtable();
    data.put("ACL", aclString);
    // encrypt it and store it
    String encryptedAcl = decodeAcl(data);
    ContentValues values = new ContentValues();
    values.put("acl", encryptedAcl);
    // sci flag taken from the default acl
    values.put("sci", AclConfig.isModelAllowed(aclString) ? "1" : "0");
    // and set the firsttime int as well
    values.put("firsttime", "1");
    // and set an initial acl version to -1 so immediate renewal will happen
    values.put("aclversion", "-1");
    // and of course we have to set the new version to at least 0
    values.put("aclnewversion", "0");
    database.insert("acl", "acl", values);
  }

  /**
   * Perform database upgrades when version constant is incremented. Just delete table if it exists; onCreate is called as well.
   */
  @Override
  public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    // All data, including the token, is lost. onCreate sets pendingAclFetch, so the constructor
    // schedules ACL renewal again.
    database.execSQL("DROP TABLE IF EXISTS account");
    database.execSQL("DROP TABLE IF EXISTS acl");
    onCreate(database);
  }
}

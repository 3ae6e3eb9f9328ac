package com.zaltavo.verizon.ssoengine.library.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

import com.zaltavo.verizon.ssoengine.library.ProcessUserEntryService;
import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AccountDatabase;
import unnamed.AclConfig;
import unnamed.ProvisioningMode;
import unnamed.SimStateChecker;
import unnamed.SsoBroadcaster;
import unnamed.TokenRequestType;

/**
 * ASP token content Provider.
 *
 */
public class TokenProvider extends ContentProvider {
  /**
   * These fields are overwritten by each call. silentAllowed keeps its last parsed value when
   * "sci" is not a number.
   */
  private boolean silentAllowed = true;
  private String acl;
  private Hashtable settings;

  public final static Uri TOKEN_URI =
      Uri.parse("content://com.verizon.loginclient/token");

  public final static Uri SILENT_TOKEN_URI =
      Uri.parse("content://com.verizon.loginclient/token/silent");

  public TokenProvider() {
  }

  /**
   * System apps and this package pass without an ACL check. Every other caller must match a
   * signature in the acl field, so acl has to be loaded before this runs.
   */
  private void enforceTrusted() {
    if(!isSystemOrSelf()) {
      if(!isAppTrusted()) throw new SecurityException();
    }
  }

  private PackageInfo getCallerPackageInfo() {
    try {
      PackageManager pm = getContext().getPackageManager();
      int uid = Binder.getCallingUid();
      String[] pna = pm.getPackagesForUid(uid);
      // A uid shared by several packages is judged by the first package returned.
      String pn = pna != null && pna.length > 0 ? pna[0] : null;
      PackageInfo caller =
          pm.getPackageInfo(pn, PackageManager.GET_SIGNATURES);
      return caller;
    } catch(PackageManager.NameNotFoundException nnfe) {
      // A caller whose package cannot be resolved is refused.
      throw new SecurityException();
    }
  }
/*
returns true if system, or trusting self
 */
  private Boolean isSystemOrSelf() {
    PackageInfo caller = getCallerPackageInfo();
    if((caller.applicationInfo.flags &
           ApplicationInfo.FLAG_SYSTEM) != 0) {
      return true;
    } else if(caller.packageName.equals(getContext()
           .getPackageName())) {
      return true;
    } else {
      return false;
    }
  }
/*
returns true if app is verified against Asp defined config
 */
  private Boolean isAppTrusted() {
    // The own-package check is repeated so this method also works on its own.
    PackageInfo caller = getCallerPackageInfo();
    if(caller.packageName.equals(getContext()
        .getPackageName())) {
      return true;
    } else if(caller.signatures == null) {
      return false;
    } else if(caller.signatures.length == 0) {
      return false;
    } else if(acl == null || "".equals(acl)) {
      return false;
    } else {
      JSONArray aclArray = AclConfig
          .getJsonArray(acl, "aspAppSignatures");
      if(aclArray == null) {
        return false;
      } else if(aclArray.length() == 0) {
        return false;
      } else {
        try {
          // Access is granted if any one caller signature, in its hex char form, equals any listed
          // entry.
          for(Signature sig : caller.signatures) {
            for(int i = 0; i < aclArray.length(); i++) {
              if(sig.toCharsString().equals(aclArray.getString(i)))
                return true;
            }
          }
        } catch(JSONException jsone) {
          // A malformed entry ends the scan with a denial, even if a later entry would have
          // matched.
          Log.e("SsoEngine TokenProvider.isAppTrusted", "JSON Exception thrown. Check signatures in Config.");
        }

        return false;
      }
    }
  }

  /**
   * Gets the type of the content held by the provider
   *
   * @param uri the URI of the content to query
   * @return the MIME type of resulting data
   */
  @Override
  public String getType(Uri uri) {
    return "vnd.android.cursor.item/vnd.zaltavo.token";
  }

  @Override
  public boolean onCreate() {
    return true;
  }
  /**
   * Not implemented
   *
   * @param uri URI
   * @param values the values to enter into the database
   * @return the uri of the entry
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  /**
   * Deletes the stored token
   *
   * @param uri URI
   * @param where boolean where clause to limit to a subset of entries
   * @param whereArgs substitution arguments
   * @return nothing
   */
  @Override
  public synchronized int delete(Uri uri, String where, String[] whereArgs) {
    // The counters and error flags are reset before the trust check, so the reset happens even
    // when the call is then refused.
    AppProperties.resetCallCounters(getContext());
    AccountDatabase dbApp = new AccountDatabase(getContext());
    ProvisioningMode pMode = ProvisioningMode.SPC_NO_DIALOG;
    // acl must be set before enforceTrusted, which reads this field.
    acl = dbApp.getAclValue("acl", pMode);
    try {
      enforceTrusted();
      dbApp.setAccountField("token", null);
    } finally {
      dbApp.close();
    }
    // Always reports 0 rows, even though the token was cleared.
    return 0;
  }

  /**
   * Not implemented
   *
   * @param uri URI
   * @param values the values to enter into the database
   * @param where boolean where clause to select a subset of entries
   * @param args substitution arguments
   * @return nothing
   */
  @Override
  public int update(Uri uri, ContentValues values, String where,
                   String[] args) {
    return 0;
  }

  /**
   * Queries the content provider.
   * @param uri the URI of the content to query
   * @param projection a list of fields to return
   * @param selection an optional string for excluding rows
   * @param selectionArgs optional values to fill-in question marks in
   * the selection parameter
   * @param sortOrder an optional string that
   * specifies how to order the output
   * @return a cursor listing results
   */
  @Override
  public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                   String[] selectionArgs, String sortOrder) {
    AppProperties.resetCallCounters(getContext());    
    TokenRequestType eiType;
    ProvisioningMode pMode;
    // URIs are compared as exact strings. Any URI other than the silent one, including unknown
    // paths, is handled as an interactive request.
    if(SILENT_TOKEN_URI.toString().equals(uri.toString())) {
      eiType = TokenRequestType.GET_TOKEN_SILENT;
      pMode = ProvisioningMode.SPC_NO_DIALOG;
    } else {
      eiType = TokenRequestType.GET_TOKEN;
      pMode = ProvisioningMode.SPC_WITH_DIALOG;
      // Outside callers on the interactive path turn on error display.
      if(!isSystemOrSelf())
        AppProperties.setErrorsToShow(getContext(), true);         
    }
    
    String cVal = null;
    AccountDatabase dbApp = new AccountDatabase(getContext());

    // This first save uses the previous silentAllowed. The save after the "sci" read replaces it
    // with the current value.
    AppProperties.saveRequestState(getContext(), eiType, silentAllowed);

    acl = dbApp.getAclValue("acl", pMode);

    settings = dbApp.loadCache();

    // An unparsable value keeps the previous setting
    try {
      // Only an "sci" value of exactly 1 allows silent requests. Any other number disallows them.
      if(Integer.parseInt(dbApp.getAclValue("sci",
          ProvisioningMode.LOCAL_ONLY)) == 1)
        silentAllowed = true;
      else
        silentAllowed = false;
    } catch(NumberFormatException nfe) {
    }

    dbApp.close();

    AppProperties.saveRequestState(getContext(), eiType, silentAllowed);
    // System and own callers always reach the token lookup. Other callers reach it only while no
    // error display is flagged as showing, and otherwise get a null cell.
    if(isSystemOrSelf() || !AppProperties.areErrorsShowing(getContext())) {
      // Throws SecurityException for an untrusted caller, which ends the query.
      enforceTrusted();
      SimStateChecker.handleSimChange(getContext(), settings);
      dbApp = new AccountDatabase(getContext());
      cVal = dbApp.restoreSession();
      dbApp.close();

      // Silent requests without the silent privilege just return the stored token
      if (eiType != TokenRequestType.GET_TOKEN_SILENT || silentAllowed) {
        // Begin authentication if there isn't an available token
        if (cVal == null || "".equals(cVal)) {
          // Launch token request
          Intent loginSeq = new Intent();
          // With no stored token, login starts in the background and this query still returns
          // null. The caller has to query again later.
          loginSeq.putExtra("OperationID", "getPIN");
          loginSeq.setClass(getContext(), ProcessUserEntryService.class);
          getContext().startService(loginSeq);
        } else {
          // Otherwise, drop the token if a time change requires re-authorizing
          if (SsoBroadcaster.handleTimeChange(getContext())) {
            // The stored token is withheld from this reply.
            cVal = null;
          }
        }
      }
    }

    // The dialog broadcast is sent only when a token is actually returned.
    if(cVal != null && !"".equals(cVal)){
      SsoBroadcaster.sendInitDialog(getContext());
    }
    String [] colNames = {"token"};
    MatrixCursor response = new MatrixCursor(colNames);
    response.newRow().add(cVal);
    return response;
  }

}

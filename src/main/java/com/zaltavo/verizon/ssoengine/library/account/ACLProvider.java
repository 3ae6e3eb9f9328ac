package com.zaltavo.verizon.ssoengine.library.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import unnamed.AccountDatabase;
import unnamed.ProvisioningMode;

/**
 * Asp ACL content Provider.
 *
 */
public class ACLProvider extends ContentProvider {
  /** the URI for accessing the Access Control List */
  private static Uri ACL_URI = Uri.parse("content://com.zaltavo.acl/acl");

  /**
   * Gets the type of the content held by the provider
   *
   * @param uri the URI of the content to query
   * @return the MIME type of resulting data
   */
  @Override
  public String getType(Uri uri) {
    return "vnd.android.cursor.item/vnd.zaltavo.acl";
  }

  @Override
  public boolean onCreate() {
    // No setup is needed at creation, because the database is opened and closed within each query.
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
   * Not implemented
   *
   * @param uri URI
   * @param where boolean where clause to limit to a subset of entries
   * @param whereArgs substitution arguments
   * @return nothing
   */
  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {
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
  public int update(Uri uri, ContentValues values, String where, String[] args) {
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
    // Every query returns the same one-column, one-row cursor. The uri, projection, selection and
    // sort order are all ignored.
    AccountDatabase dbApp = new AccountDatabase(getContext());
    // The value is read in SPC_WITH_DIALOG mode, while TokenProvider.delete reads the same field
    // with SPC_NO_DIALOG.
    String cVal = dbApp.getAclValue("acl", ProvisioningMode.SPC_WITH_DIALOG);
    dbApp.close();
    
    String [] colNames = {"acl"};
    MatrixCursor response = new MatrixCursor(colNames);
    // The row is added even when the value is null, so callers always get exactly one row and must
    // check the cell itself.
    response.newRow().add(cVal);
    return response;
  }

}

/*
 * Lists the three provisioning modes: one local-only and two SPC modes that differ by a dialog.
 */
package unnamed;

public enum ProvisioningMode
{
  LOCAL_ONLY, SPC_WITH_DIALOG, SPC_NO_DIALOG;

}

/*
 * Three prompt modes; ServiceRequest compares the processing mode name with INTERACTIVE's.
 */
package unnamed;

public enum PromptMode {
    INTERACTIVE,
    ERROR_ONLY,
    SILENT
}

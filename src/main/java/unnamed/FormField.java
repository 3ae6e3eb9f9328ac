package unnamed;

import org.json.JSONObject;

/**
 * Helper class that represents a form field parsed from a JSON object.
 */
public final class FormField {

    // The name of the form field
    public String name = "";

    // The source name of the form field
    public String sourceName = "";

    // Indicates whether a form field is required
    public boolean required = true;
    private AclConfig owner;

    public FormField(AclConfig owner, JSONObject jo) {
        this.owner = owner;
        name = AclConfig.getStringOrNull(jo, "name");
        sourceName = AclConfig.getStringOrNull(jo, "souceName"); //sic
        // Only the integer 1 marks the field required; any other value, including the default for
        // a missing key, makes it optional.
        required = AclConfig.getIntOrDefault(jo, "required") == 1;
    }

}

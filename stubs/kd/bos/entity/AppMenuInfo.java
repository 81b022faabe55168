/*
 * Stand-in for the platform's app menu metadata.
 */
package kd.bos.entity;

public class AppMenuInfo {

    private final String id;
    private final String formId;
    private final String paramType;

    public AppMenuInfo(String id, String formId, String paramType) {
        this.id = id;
        this.formId = formId;
        this.paramType = paramType;
    }

    public String getId() { return id; }
    public String getFormId() { return formId; }
    public String getParamType() { return paramType; }
}

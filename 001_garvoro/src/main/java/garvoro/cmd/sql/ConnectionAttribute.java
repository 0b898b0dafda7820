package garvoro.cmd.sql;

/**
 * One parameter of the JDBC URL of a connection, e.g. useOldAliasMetadataBehavior=true.
 */
public class ConnectionAttribute {

    private String attrKey;
    private String attrValue;

    public ConnectionAttribute(String attrKey, String attrValue) {
        this.attrKey = attrKey;
        this.attrValue = attrValue;
    }

    public String getAttrKey() {
        return attrKey;
    }

    public String getAttrValue() {
        return attrValue;
    }
}

/*
 * Holds one dictionary entry built by AttributeConfig: its kind, name and number. ATTRIBUTE
 * entries also carry a value type and VALUE entries a value name; the other field is null.
 */
package root;

public class AttributeRecord {
    
    private final EAttributeType type;
    private final int id;
    private final String name;
    private EAttributeVarType varType;
    private final String valueName;
    
    public AttributeRecord(EAttributeType _type, String _attrName, int _id, EAttributeVarType _varType, String _valueName) {
        type = _type;
        name = _attrName;
        id = _id;
        varType = _varType;
        valueName = _valueName;
    }
    
    public EAttributeType getType() {
        return type;
    }
    
    public int getId() {
        return id;
    }
    
    public EAttributeVarType getVarType() {
        return varType;
    }
    
    public String getName() {
        return name;
    }
    
    public String getValueName() {
        return valueName;
    }
    
}

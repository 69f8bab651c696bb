/*
 * Value encodings that the dictionary can assign and Attribute decodes, each with a numeric id.
 * fromId looks the id up in a static table built from values() and returns UNKNOWN for ids with no
 * constant, such as 4.
 */
package root;

import java.util.HashMap;
import java.util.Map;

public enum EAttributeVarType {
    
    STRING(1),
    OCTETS(2),
    IPADDR(3),
    DATE(5),
    INTEGER(6),
    UNKNOWN(0);
    
    private static final Map<Integer, EAttributeVarType> ids = new HashMap<>();
    static {
        for (EAttributeVarType i: values()) {
            ids.put(i.getId(), i);
        }
    }
    
    private int id;
    EAttributeVarType(int _id) {
        id = _id;
    }
    
    public int getId() {
        return id;
    }
    
    public static EAttributeVarType fromId(int _id) {
        EAttributeVarType result = ids.get(_id);
        if (null == result) {
            result = EAttributeVarType.UNKNOWN;
        }
        return result;
    }
    
}

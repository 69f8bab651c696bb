/*
 * Kinds of dictionary line. A static block maps each id to its constant once, and fromId returns
 * UNKNOWN for any id without a constant.
 */
package root;

import java.util.HashMap;
import java.util.Map;

public enum EAttributeType {
    
    ATTRIBUTE(1),
    VALUE(2),
    UNKNOWN(0);
    
    private static final Map<Integer, EAttributeType> ids = new HashMap<>();
    static {
        for(EAttributeType i: values()) {
            ids.put(i.getId(), i);
        }
    }
    
    private int id;
    EAttributeType (int _id) {
        id = _id;
    }
    
    public int getId() {
        return id;
    }
    
    public static EAttributeType fromId(int _id) {
        EAttributeType result = ids.get(_id);
        if (null == result) {
            result = EAttributeType.UNKNOWN;
        }
        return result;
    }
    
}

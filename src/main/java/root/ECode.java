/*
 * RADIUS packet codes, carried in byte 0 of each packet. The servers compare that byte with getId,
 * and Response writes it. fromId maps a number through a static table and returns UNKNOWN for
 * unlisted codes such as 6.
 */
package root;

import java.util.HashMap;
import java.util.Map;

public enum ECode {
    
    ACCESS_REQUEST(1),
    ACCESS_ACCEPT(2),
    ACCESS_REJECT(3),
    ACCOUNTING_REQUEST(4),
    ACCOUNTING_RESPONSE(5),
    DISCONNECT_REQUEST(40),
    UNKNOWN(0);
    
    private static final Map<Integer, ECode> ids = new HashMap<>();
    static {
        for (ECode i: values()) {
            ids.put(i.getId(), i);
        }
    }
    
    private int id;
    ECode(int _id) {
        id = _id;
    }
    
    public int getId() {
        return id;
    }
    
    public static ECode fromId(int _id) {
        ECode result = ids.get(_id);
        if (null == result) {
            result = ECode.UNKNOWN;
        }
        return result;
    }
    
}

// Stand-in for the host's interface package c5277_interfaces, which the host program supplies.
package c5277_interfaces.enums;

public enum ELogType {
    
    DBG(1),
    INF(2),
    ERR(3);
    
    private int id;
    ELogType(int _id) {
        id = _id;
    }
    
    public int getId() {
        return id;
    }
    
}

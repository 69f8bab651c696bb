// Stand-in for the host's interface package c5277_interfaces, which the host program supplies.
package c5277_interfaces.enums;

public enum EParamType {
    
    NET_PORT(1),
    PASSWORD(2),
    ATTRIBUTE(3);
    
    private int id;
    EParamType(int _id) {
        id = _id;
    }
    
    public int getId() {
        return id;
    }
    
}

// Stand-in for the host's interface package c5277_interfaces, which the host program supplies.
package c5277_interfaces.enums;

public enum EProcResult {
    
    OK,
    ERROR
    
}

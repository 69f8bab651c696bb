// Stand-in for the host's interface package c5277_interfaces, which the host program supplies.
package c5277_interfaces;

public class Utils {
    
    public static String Bytes2Hex(byte[] _data) {
        StringBuilder result = new StringBuilder();
        for (byte b: _data) {
            result.append(String.format("%02X", b & 0xFF));
        }
        return result.toString();
    }
    
}

/*
 * Copies the first _length bytes of a received datagram into a new array and parses them as a
 * RADIUS packet, using the given attribute dictionary. The result is available through getPacket.
 * If parsing fails, the error is logged and the packet is left partly parsed, or null if the
 * Packet constructor itself threw.
 */
package root;

import c5277_interfaces.enums.ELogType;
import c5277_interfaces.instances.ServiceInstance;

public class AccountingRequest extends Thread {
    
    private Packet packet;
    
    public AccountingRequest(ServiceInstance _inst, AttributeConfig _config, byte[] _buf, int _length) {
        try {
            _inst.log(ELogType.DBG, "Access request");
            // Copied because the server's receive buffer is reused for the next datagram.
            byte[] data = new byte[_length];
            System.arraycopy(_buf, 0, data, 0, _length);
            packet = new Packet(_inst, data);
            packet.parse(_config);
        } catch (Exception ex) {
            _inst.log(ELogType.ERR, ex);
        }
    }
    
    public Packet getPacket() {
        return packet;
    }
    
}

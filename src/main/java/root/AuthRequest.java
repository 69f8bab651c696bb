/*
 * Parses a received access request and decides acceptance during construction. The login is read
 * from the attribute with id _loginAttributeId, and its password is looked up in _authData,
 * falling back to the entry under the null key. Packet.checkAuth then verifies the request's PAP
 * or CHAP data against that password. A missing login or password, or any exception, leaves
 * isAuthAccept false.
 */
package root;

import c5277_interfaces.enums.ELogType;
import c5277_interfaces.instances.ServiceInstance;

import java.util.HashMap;

public class AuthRequest {
    
    private Packet packet;
    private boolean accessAccept;
    
    public AuthRequest(ServiceInstance _inst, AttributeConfig _config, int _loginAttributeId, HashMap<String, String> _authData, String _secret, byte[] _data, int _length) {
        try {
            _inst.log(ELogType.DBG, "Access request");
            // Copied because the server reuses its receive buffer for the next datagram.
            byte[] data = new byte[_length];
            System.arraycopy(_data, 0, data, 0, _length);
            packet = new Packet(_inst, data);
            packet.parse(_config);
            accessAccept = false;
            Attribute loginAttr = packet.getAttr(_loginAttributeId); //get login attribute
            if (null != loginAttr && null != loginAttr.getValue() && !loginAttr.getValue().isEmpty()) {
                String password = _authData.get(loginAttr.getValue()); //get password by login
                if (null == password || password.isEmpty()) {
                    password = _authData.get(null); //get default password
                }
                if (null != password && !password.isEmpty()) { //check password
                    accessAccept = packet.checkAuth(_secret, password);
                }
            }
        } catch (Exception ex) {
            _inst.log(ELogType.ERR, ex);
        }
    }
    
    public Packet getPacket() {
        return packet;
    }
    
    public boolean isAuthAccept() {
        return accessAccept;
    }
    
}

/*
 * Service instance whose init reads port and credential parameters from the map it is given and
 * builds an authorization server and an accounting server that share one attribute configuration
 * and one shared secret. The inquire, exec and info operations throw
 * UnsupportedOperationException.
 */
package root;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.LogHandler;
import c5277_interfaces.ServiceHandler;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.Event;
import c5277_interfaces.instances.ServiceInstance;

import java.util.HashMap;

public class x0000x0002_system_radius extends ServiceInstance {

    public x0000x0002_system_radius(LogHandler _log, long _timeDelta) {
        super(_log, _timeDelta);
    }
    
    @Override
    public EProcResult init(HashMap<Integer, String> _params, ServiceHandler _serviceHandler) {
        this.serviceHandler = _serviceHandler;
        AuthorithationServer authServer = null;

        try {            
            // Keys combine an EParamType id with a high-byte selector: 0x01000000 picks the
            // authorization value and 0x02000000 the accounting value. A missing or non-numeric
            // entry throws, and the catch below handles it.
            int authPort = Integer.parseInt(_params.get(EParamType.NET_PORT.getId() | 0x01000000));
            int accPort = Integer.parseInt(_params.get(EParamType.NET_PORT.getId() | 0x02000000));
            String secret = _params.get(EParamType.PASSWORD.getId() | 0x01000000);
            String password = _params.get(EParamType.PASSWORD.getId() | 0x02000000);
            int loginAttributeId = Integer.parseInt(_params.get(EParamType.ATTRIBUTE.getId()));
            
            HashMap<String, String> authData = new HashMap<>();
            // The password is the map's only entry and sits under a null key.
            authData.put(null, password);
                                
            AttributeConfig config = new AttributeConfig("/root/resources/attributes.cfg");
            authServer = new AuthorithationServer(this, config, loginAttributeId, authData, secret, authPort);
            AccountingServer accServer = new AccountingServer(this, config, secret, accPort);
            
        } catch (Exception ex) {
            this.log(ELogType.ERR, ex);
            // authServer is non-null only if its constructor returned. A later failure, such as in
            // the accounting server, therefore disables it before init reports ERROR.
            if (null != authServer) {
                authServer.disable();
            }
            return EProcResult.ERROR;
        }
        return EProcResult.OK;
    }

    @Override
    public EProcResult inquire(HashMap<Integer, Object> _measures, HashMap<Integer, Event> _events) {
        // Callers polling this service for measures or events get an exception rather than a
        // result.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public EProcResult exec(ECommandType _command, int _channelNum, byte[] _param) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public EProcResult info(DeviceInfo _info, boolean _uidAddrerssing) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

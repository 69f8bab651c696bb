// Stand-in for the host's interface package c5277_interfaces, which the host program supplies.
package c5277_interfaces.instances;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.LogHandler;
import c5277_interfaces.ServiceHandler;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.Event;

import java.util.HashMap;

public abstract class ServiceInstance {
    
    private final LogHandler logHandler;
    protected ServiceHandler serviceHandler;
    
    public ServiceInstance(LogHandler _log, long _timeDelta) {
        logHandler = _log;
    }
    
    public void log(ELogType _type, String _text) {
        logHandler.log(_type, _text);
    }
    
    public void log(ELogType _type, Exception _ex) {
        logHandler.log(_type, _ex.toString());
    }
    
    public abstract EProcResult init(HashMap<Integer, String> _params, ServiceHandler _serviceHandler);
    
    public abstract EProcResult inquire(HashMap<Integer, Object> _measures, HashMap<Integer, Event> _events);
    
    public abstract EProcResult exec(ECommandType _command, int _channelNum, byte[] _param);
    
    public abstract EProcResult info(DeviceInfo _info, boolean _uidAddrerssing);
    
}

// Stand-in for the host program: loads the RADIUS plug-in the way the host does and starts it.
package host;

import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import root.x0000x0002_system_radius;

import java.util.HashMap;

public class ServiceHost {
    
    public static void main(String[] _args) {
        if (5 != _args.length) {
            System.out.println("usage: ServiceHost AUTH_PORT ACCT_PORT SECRET PASSWORD LOGIN_ATTRIBUTE_ID");
            System.exit(1);
        }
        HashMap<Integer, String> params = new HashMap<>();
        params.put(EParamType.NET_PORT.getId() | 0x01000000, _args[0]);
        params.put(EParamType.NET_PORT.getId() | 0x02000000, _args[1]);
        params.put(EParamType.PASSWORD.getId() | 0x01000000, _args[2]);
        params.put(EParamType.PASSWORD.getId() | 0x02000000, _args[3]);
        params.put(EParamType.ATTRIBUTE.getId(), _args[4]);
        x0000x0002_system_radius service = new x0000x0002_system_radius((_type, _text) -> System.out.println(_type + " " + _text), 0);
        if (EProcResult.OK != service.init(params, null)) {
            System.exit(1);
        }
    }
    
}

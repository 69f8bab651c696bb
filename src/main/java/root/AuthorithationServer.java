/*
 * Runs a UDP access-request responder on its own thread, which the constructor starts. Each
 * datagram is received into one reused buffer; those under 20 bytes are logged and dropped, and
 * code-1 requests are passed to AuthRequest. The reply is an accept or a reject that echoes the
 * request identifier, is signed over the request authenticator, and goes back to the sender's
 * address and port. Other codes get no reply. The 2-second timeout lets the loop see disable() and
 * close the socket.
 */
package root;

import c5277_interfaces.enums.ELogType;
import c5277_interfaces.instances.ServiceInstance;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

public class AuthorithationServer extends Thread {
    
    private final static int BUFFER_SIZE = 4096;
    private final static int TIMEOUT = 2000;
    
    private DatagramSocket socket;
    private DatagramPacket dPacket;
    private byte[] buffer = new byte[BUFFER_SIZE];
    /**
     * Volatile so that disable() called from another thread is seen by run().
     */
    private volatile boolean enable = true;
    private ServiceInstance inst;
    private AttributeConfig config;
    private int loginAttributeId;
    private HashMap<String, String> authData;
    private String secret;
    
    public AuthorithationServer(ServiceInstance _inst, AttributeConfig _config, int _loginAttributeId, HashMap<String, String> _authData, String _secret, int _port) throws SocketException {
        inst = _inst;
        config = _config;
        loginAttributeId = _loginAttributeId;
        authData = _authData;
        secret = _secret;
        socket = new DatagramSocket(_port);
        socket.setSoTimeout(TIMEOUT);
        // The thread starts here, so every field must already be assigned above.
        start();
    }
    
    @Override
    public void run() {
        inst.log(ELogType.INF, "Authorithation server started");
        while (enable) {
            try {
                dPacket = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(dPacket);
                } catch (SocketTimeoutException ex) {
                    continue;
                }
                if (dPacket.getLength() >= 20) {
                    if ((buffer[0] & 0xFF) == ECode.ACCESS_REQUEST.getId()) {
                        AuthRequest authReqv = new AuthRequest(inst, config, loginAttributeId, authData, secret, buffer, dPacket.getLength());
                        // Attributes are null, so the reply is the bare 20-byte header.
                        Response access = new Response(inst, authReqv.isAuthAccept() ? ECode.ACCESS_ACCEPT : ECode.ACCESS_REJECT, null, secret, authReqv.getPacket().getIdentifier(), authReqv.getPacket().getAuthenticator());
                        socket.send(new DatagramPacket(access.getData(), 0, access.getData().length, dPacket.getAddress(), dPacket.getPort()));
                    }
                } else {
                    inst.log(ELogType.ERR, "Authorization, invalid packet");
                }
            } catch (Exception ex) {
                inst.log(ELogType.ERR, ex);
            }
        }
        socket.close();
        inst.log(ELogType.INF, "Authorithation server stopped");
    }
    
    public void disable() {
        enable = false;
    }
    
}

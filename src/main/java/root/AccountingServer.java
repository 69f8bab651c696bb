/*
 * Runs a UDP accounting responder on its own thread, which the constructor starts. The loop
 * receives every datagram into one reused 4096-byte buffer and logs and drops any shorter than the
 * 20-byte header. It answers only code-4 accounting requests whose request authenticator verifies
 * against the shared secret, replying with an accounting response that echoes the request
 * identifier. The 2-second receive timeout lets the loop notice disable() and then close the
 * socket.
 */
package root;

import c5277_interfaces.enums.ELogType;
import c5277_interfaces.instances.ServiceInstance;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class AccountingServer extends Thread {
    
    private final static int BUFFER_SIZE = 4096;
    /**
     * Receive timeout in milliseconds; it bounds how long the loop takes to see disable().
     */
    private final static int TIMEOUT = 2000;
    
    private DatagramSocket socket;
    private DatagramPacket dPacket;
    /**
     * Shared by every receive, so a request must be copied out before the next datagram overwrites
     * it; AccountingRequest does this copy.
     */
    private byte[] buffer = new byte[BUFFER_SIZE];
    private volatile boolean enable = true;
    private ServiceInstance inst;
    private AttributeConfig config;
    private String secret;
    
    public AccountingServer(ServiceInstance _inst, AttributeConfig _config, String _secret, int _port) throws SocketException {
        inst = _inst;
        config = _config;
        secret = _secret;
        socket = new DatagramSocket(_port);
        socket.setSoTimeout(TIMEOUT);
        // The thread starts here, so every field must already be assigned above.
        start();
    }
    
    @Override
    public void run() {
        inst.log(ELogType.INF, "Accounting server started");
        while (enable) {
            try {
                dPacket = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(dPacket);
                } catch (SocketTimeoutException t_ex) {
                    continue;
                }
                // 20 bytes hold code, identifier, two-byte length and the 16-byte authenticator.
                // Datagrams with any other code get no reply.
                if (dPacket.getLength() >= 20) {
                    if ((buffer[0] & 0xFF) == ECode.ACCOUNTING_REQUEST.getId()) {
                        if (!checkRequestAuthenticator(dPacket.getLength())) {
                            inst.log(ELogType.ERR, "Accounting, invalid request authenticator");
                            continue;
                        }
                        AccountingRequest acc_reqv = new AccountingRequest(inst, config, buffer, dPacket.getLength());
                        // Attributes are null, so the reply is the bare 20-byte header, signed
                        // over the request's authenticator.
                        Response resp = new Response(inst, ECode.ACCOUNTING_RESPONSE, null, secret, acc_reqv.getPacket().getIdentifier(), acc_reqv.getPacket().getAuthenticator());
                        socket.send(new DatagramPacket(resp.getData(), 0, resp.getData().length, dPacket.getAddress(), dPacket.getPort()));
                    }
                } else {
                    inst.log(ELogType.ERR, "Accounting, invalid packet");
                }
            } catch (Exception ex) {
                inst.log(ELogType.ERR, ex);
            }
        }
        socket.close();
        inst.log(ELogType.INF, "Accounting server stopped");
    }
    
    public void disable() {
        enable = false;
    }
    
    /**
     * Recomputes the accounting request authenticator as MD5 over code, identifier and length,
     * sixteen zero bytes in place of the authenticator, the attributes up to the declared length,
     * and the secret, then compares it with bytes 4..19. Example: a declared length of 38 hashes 4
     * header bytes, 16 zeros and 18 attribute bytes. A declared length below 20 or above the
     * received byte count fails at once.
     */
    private boolean checkRequestAuthenticator(int _received) throws NoSuchAlgorithmException {
        int length = (buffer[2] & 0xFF) * 256 + (buffer[3] & 0xFF);
        if (length < 20 || length > _received) {
            return false;
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(buffer, 0, 4);
        md5.update(new byte[Authenticator.LENGTH]);
        md5.update(buffer, 20, length - 20);
        // The secret is encoded with the platform default charset.
        md5.update(secret.getBytes());
        return MessageDigest.isEqual(md5.digest(), Arrays.copyOfRange(buffer, 4, 4 + Authenticator.LENGTH));
    }
    
}

/*
 * Starts one plug-in instance for the whole class on two free UDP ports, then sends hand-built
 * RADIUS packets over loopback and checks the code and authenticator of each reply. Each parameter
 * key ORs an EParamType id with a selector in the high byte: 0x01000000 is used for the
 * authentication port and the shared secret, and 0x02000000 for the accounting port and the user
 * password that PAP and CHAP are checked against. The helpers build attributes and packets, hide
 * PAP passwords, compute CHAP responses and verify Response Authenticators. All tests share the
 * service and LOG, so log checks look for a contained entry rather than an exact list.
 */
package root;

import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;

/**
 * Starts the plug-in as the host does and talks to its authentication and accounting servers over UDP.
 */
public class RadiusServiceTest {
    
    private static final String SECRET = "testing123";
    private static final String PASSWORD = "a-password-over-16-bytes"; // two PAP blocks
    
    /**
     * Server threads append to this list while the test thread reads it, so it needs a thread-safe
     * list.
     */
    private static final List<String> LOG = new CopyOnWriteArrayList<>();
    private static x0000x0002_system_radius service;
    private static int authPort;
    private static int accPort;
    
    @BeforeClass
    public static void startService() throws Exception {
        service = new x0000x0002_system_radius((_type, _text) -> LOG.add(_type + " " + _text), 0);
        // Binding port 0 lets the OS pick an unused port, and freePort releases it again so that
        // the service can bind it.
        authPort = freePort();
        accPort = freePort();
        HashMap<Integer, String> params = new HashMap<>();
        params.put(EParamType.NET_PORT.getId() | 0x01000000, Integer.toString(authPort));
        params.put(EParamType.NET_PORT.getId() | 0x02000000, Integer.toString(accPort));
        params.put(EParamType.PASSWORD.getId() | 0x01000000, SECRET);
        params.put(EParamType.PASSWORD.getId() | 0x02000000, PASSWORD);
        params.put(EParamType.ATTRIBUTE.getId(), "1");
        // No ServiceHandler is given, so init must start both servers from these parameters alone.
        service.init(params, null);
    }
    
    private static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }
    
    /**
     * Layout is type byte, length byte, value, and the length counts the two header bytes: "alice"
     * gives 5 + 2 = 7. The (byte) casts keep only the low 8 bits.
     */
    static byte[] attr(int _type, byte[] _value) {
        byte[] result = new byte[_value.length + 2];
        result[0] = (byte)_type;
        result[1] = (byte)result.length;
        System.arraycopy(_value, 0, result, 2, _value.length);
        return result;
    }
    
    /**
     * Writes code, identifier, two placeholder length bytes, the 16-byte authenticator and the
     * attributes, then patches in the real total length. For example, one "alice" attribute gives
     * 20 + 7 = 27, so the length bytes are 0x00 and 0x1B.
     */
    static byte[] packet(int _code, int _identifier, byte[] _authenticator, byte[]... _attributes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(_code);
        out.write(_identifier);
        out.writeBytes(new byte[2]);
        out.writeBytes(_authenticator);
        for (byte[] attribute: _attributes) {
            out.writeBytes(attribute);
        }
        byte[] result = out.toByteArray();
        // The length goes in big-endian order, high byte first.
        result[2] = (byte)(result.length >> 8);
        result[3] = (byte)result.length;
        return result;
    }
    
    private static byte[] md5(byte[]... _parts) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (byte[] part: _parts) {
            md5.update(part);
        }
        return md5.digest();
    }
    
    /** Sends a packet and returns the reply, or null when none comes within the timeout. */
    private static byte[] exchange(int _port, byte[] _packet) throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // After three seconds the receive times out and exchange returns null, which the tests
            // use to assert that the server dropped a request.
            socket.setSoTimeout(3000);
            socket.send(new DatagramPacket(_packet, _packet.length, InetAddress.getLoopbackAddress(), _port));
            DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
            try {
                socket.receive(reply);
            } catch (SocketTimeoutException ex) {
                return null;
            }
            // The 4096-byte buffer is trimmed to the bytes that actually arrived, so length checks
            // see the real reply size.
            return Arrays.copyOf(reply.getData(), reply.getLength());
        }
    }
    
    private static byte[] newAuthenticator() {
        byte[] result = new byte[16];
        new SecureRandom().nextBytes(result);
        return result;
    }
    
    /** User-Password hidden as RFC 2865 5.2 describes. */
    private static byte[] papPassword(String _password, byte[] _authenticator) throws Exception {
        // The password is zero-padded to a multiple of 16 bytes: 24 bytes round up to (24 + 15) /
        // 16 * 16 = 32, which gives two blocks.
        byte[] plain = Arrays.copyOf(_password.getBytes(), (_password.length() + 15) / 16 * 16);
        byte[] previous = _authenticator;
        for (int block = 0; block < plain.length; block += 16) {
            // The first block is XORed with MD5(secret + request authenticator), and each later
            // block with MD5(secret + previous ciphertext block).
            byte[] hash = md5(SECRET.getBytes(), previous);
            for (int i = 0; i < 16; i++) {
                plain[block + i] ^= hash[i];
            }
            // The block has just been XORed, so this copies ciphertext and not plain text for the
            // next round's hash.
            previous = Arrays.copyOfRange(plain, block, block + 16);
        }
        return plain;
    }
    
    /**
     * Returns the 17-byte CHAP-Password value: the CHAP id byte followed by MD5(id + password +
     * challenge).
     */
    private static byte[] chapPassword(byte _chapId, String _password, byte[] _challenge) throws Exception {
        byte[] result = new byte[17];
        result[0] = _chapId;
        System.arraycopy(md5(new byte[] {_chapId}, _password.getBytes(), _challenge), 0, result, 1, 16);
        return result;
    }
    
    /** Sends an Access-Request with the given attributes and returns the reply's code after checking the reply. */
    private static int authenticate(int _identifier, byte[] _authenticator, byte[]... _attributes) throws Exception {
        byte[] reply = exchange(authPort, packet(1, _identifier, _authenticator, _attributes));
        assertNotNull("no reply", reply);
        // The identifier is compared as a byte because it occupies one byte on the wire.
        assertEquals((byte)_identifier, reply[1]);
        // A length of exactly 20 means the reply is the header and authenticator only, with no
        // attributes.
        assertEquals(20, reply.length);
        // Because the reply carries no attributes, the Response Authenticator is MD5(code,
        // identifier, length + request authenticator + secret).
        byte[] expected = md5(Arrays.copyOf(reply, 4), _authenticator, SECRET.getBytes());
        assertArrayEquals("Response Authenticator", expected, Arrays.copyOfRange(reply, 4, 20));
        // RFC 2865 codes: 2 is Access-Accept and 3 is Access-Reject.
        return reply[0];
    }
    
    private static final byte[] LOGIN = attr(1, "alice".getBytes());
    
    @Test
    public void papChecksThePassword() throws Exception {
        byte[] ra = newAuthenticator();
        assertEquals(2, authenticate(17, ra, LOGIN, attr(2, papPassword(PASSWORD, ra))));
        ra = newAuthenticator();
        assertEquals(3, authenticate(18, ra, LOGIN, attr(2, papPassword("wrong-password", ra))));
    }
    
    @Test
    public void chapChecksThePasswordWithEitherChallenge() throws Exception {
        byte[] ra = newAuthenticator();
        byte[] challenge = newAuthenticator();
        // This case sends the challenge in attribute 60. The next two cases omit it, so the server
        // must use the request authenticator as the challenge.
        assertEquals(2, authenticate(21, ra, LOGIN, attr(3, chapPassword((byte)5, PASSWORD, challenge)), attr(60, challenge)));
        ra = newAuthenticator();
        assertEquals(2, authenticate(22, ra, LOGIN, attr(3, chapPassword((byte)6, PASSWORD, ra))));
        ra = newAuthenticator();
        assertEquals(3, authenticate(23, ra, LOGIN, attr(3, chapPassword((byte)7, "wrong-password", ra))));
    }
    
    @Test
    public void rejectsBothMethodsAtOnceAndAMissingLogin() throws Exception {
        byte[] ra = newAuthenticator();
        // The password is correct, but sending both PAP and CHAP must still be rejected.
        assertEquals(3, authenticate(31, ra, LOGIN, attr(2, papPassword(PASSWORD, ra)), attr(3, chapPassword((byte)1, PASSWORD, ra))));
        ra = newAuthenticator();
        // Without a User-Name, the login attribute configured as "1", the request is rejected.
        assertEquals(3, authenticate(32, ra, attr(2, papPassword(PASSWORD, ra))));
    }
    
    @Test
    public void accountingAnswersOnlyAnAuthenticRequest() throws Exception {
        byte[] attributes = attr(40, new byte[] {0, 0, 0, 1});
        byte[] unsigned = packet(4, 41, new byte[16], LOGIN, attributes);
        // The accounting Request Authenticator is MD5 of the packet with 16 zero bytes in the
        // authenticator field, followed by the secret. The signed packet has the same length, so
        // the hashed length bytes match.
        byte[] ra = md5(unsigned, SECRET.getBytes());
        byte[] reply = exchange(accPort, packet(4, 41, ra, LOGIN, attributes));
        assertNotNull("no Accounting-Response", reply);
        // Code 5 is Accounting-Response.
        assertEquals(5, reply[0]);
        assertEquals(41, reply[1]);
        assertArrayEquals(md5(Arrays.copyOf(reply, 4), ra, SECRET.getBytes()), Arrays.copyOfRange(reply, 4, 20));
        
        // A random authenticator fails the check, so the server logs an error and sends nothing,
        // and exchange times out.
        assertNull(exchange(accPort, packet(4, 42, newAuthenticator(), LOGIN, attributes)));
        assertTrue(LOG.contains("ERR Accounting, invalid request authenticator"));
    }
    
    @Test
    public void initReportsAFailedStart() {
        // With empty parameters there are no ports or secret, so init must return ERROR rather
        // than throw.
        assertEquals(EProcResult.ERROR, new x0000x0002_system_radius((_type, _text) -> LOG.add(_type + " " + _text), 0).init(new HashMap<>(), null));
    }
    
    @Test
    public void disableStopsTheServerThreadAndFreesItsPort() throws Exception {
        AttributeConfig config = new AttributeConfig("/root/resources/attributes.cfg");
        int port = freePort();
        AccountingServer server = new AccountingServer(service, config, SECRET, port);
        server.disable();
        // disable must make the thread finish within ten seconds, or isAlive stays true.
        server.join(10000);
        assertFalse(server.isAlive());
        assertTrue(LOG.contains("INF Accounting server stopped"));
        // Binding the port again throws a BindException unless the stopped server closed its
        // socket, so this line checks that the port was freed.
        new DatagramSocket(port).close();
        AuthorithationServer authServer = new AuthorithationServer(service, config, 1, new HashMap<>(), SECRET, port);
        authServer.disable();
        authServer.join(10000);
        // Repeats the port check for the authentication server on the same port.
        new DatagramSocket(port).close();
    }
    
}

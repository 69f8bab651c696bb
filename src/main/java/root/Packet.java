/*
 * Wraps the raw bytes of a received RADIUS packet. parse reads the identifier, declared length and
 * request authenticator from the 20-byte header, then walks the attributes that follow. After
 * that, getAttr finds attributes by dictionary name or type id, and checkAuth verifies a user
 * password. checkAuth handles PAP, by reversing the MD5 hiding of the User-Password attribute, and
 * CHAP, by recomputing the MD5 response. It needs parse to have run, because both methods use the
 * stored authenticator and attributes.
 */
package root;

import c5277_interfaces.enums.ELogType;
import c5277_interfaces.instances.ServiceInstance;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedList;

public class Packet {
    
    public static final int CODE_POS = 0;
    private static final int IDENTIFIER_POS = 1;
    private static final int LENGTH_POS_H = 2;
    private static final int LENGTH_POS_L = 3;
    private static final int AUTHENTICATOR_POS = 4;
    private static final int ATTRIBUTES_POS = 20;
    
    private byte identifier;
    /**
     * Declared length from header bytes 2-3; the attribute walk stops here, not at the end of the
     * array.
     */
    private int length;
    private Authenticator authenticator;
    private final LinkedList<Attribute> attributes = new LinkedList<>();
    
    protected byte[] data;
    
    private ServiceInstance inst;
    
    public Packet(ServiceInstance _inst, byte[] _data) {
        inst = _inst;
        data = _data;
    }
    
    public void parse(AttributeConfig _ac) {
        identifier = data[IDENTIFIER_POS];
        length = (data[LENGTH_POS_H] & 0xFF) * 256 + (data[LENGTH_POS_L] & 0xFF);
        authenticator = new Authenticator(data, AUTHENTICATOR_POS);
        int pos = ATTRIBUTES_POS;
        Attribute attribute;
        // Each step reads an attribute's type and length and then advances by its wire length.
        // Example: from 20, an attribute of wire length 6 moves pos to 26.
        while (pos < length) {
            // The offset passed is the value start, two bytes past the type byte.
            attribute = new Attribute(inst, _ac, data, pos + 2);
            attributes.add(attribute);
            pos += attribute.getLength() + 2;
        }
    }
    
    /**
     * Returns the first attribute whose dictionary name matches, ignoring case; attributes without
     * a dictionary record are skipped.
     */
    public Attribute getAttr(String _name) {
        for (Attribute attribute: attributes) {
            if (null != attribute.getRecord() && attribute.getRecord().getName().equalsIgnoreCase(_name)) {
                return attribute;
            }
        }
        return null;
    }
    
    public Attribute getAttr(int _typeId) {
        for (Attribute attribute: attributes) {
            if (null != attribute.getRecord() && attribute.getRecord().getId() == _typeId) {
                return attribute;
            }
        }
        return null;
    }
    
    /**
     * Returns true only when _password is non-empty and exactly one of PAP (type 2) or CHAP (type
     * 3) is present and matches. Both present, neither present, or any exception gives false.
     */
    public boolean checkAuth(String _secret, String _password) {
        boolean result = false;
        try {
            if (null != _password && !_password.isEmpty()) {
                Attribute papPasswordAttr = getAttr(2);
                Attribute chapPasswordAttr = getAttr(3);
                // Type 60 is the CHAP challenge; without it, the request authenticator serves as
                // the challenge.
                Attribute chapChallengeAttr = getAttr(60);

                //one-time auth for CHAP and PAP
                if (null != chapPasswordAttr && null != papPasswordAttr) {
                    inst.log(ELogType.DBG, "Check auth, REJECT (used CHAP and PAP one-time)");
                } else    
                //PAP
                if (null != papPasswordAttr) {
                    // getPAPPassword writes the decoded bytes back into the attribute's own data
                    // array.
                    String password = getPAPPassword(_secret, papPasswordAttr.getData());
                    if (null != password && !password.isEmpty()) {
                        if (password.equals(_password)) {
                            inst.log(ELogType.DBG, "Check auth, ACCCEPT (PAP)");
                            result = true;
                        } else {
                            inst.log(ELogType.DBG, "Check auth, REJECT (PAP)");
                        }
                    } else {
                        inst.log(ELogType.DBG, "Check auth, REJECT (PAP is null)");
                    }
                } else
                //CHAP
                if (null != chapPasswordAttr) {
                    byte[] challenge = null;
                    if (null != chapChallengeAttr) {
                        challenge = chapChallengeAttr.getData();
                    } else {
                        challenge = authenticator.getData();
                    }
                    if (null == challenge) {
                        inst.log(ELogType.DBG, "Check auth, REJECT (CHAP, challenge is null)");
                    } else {
                        byte[] chapId = new byte[1];
                        // The first CHAP byte is the CHAP identifier; the remaining bytes are the
                        // response to compare.
                        chapId[0] = chapPasswordAttr.getData()[0];

                        byte[] chapPassword = new byte[(chapPasswordAttr.getData().length - 1)];
                        System.arraycopy(chapPasswordAttr.getData(), 1, chapPassword, 0, chapPassword.length);

                        MessageDigest md5 = MessageDigest.getInstance("MD5");
                        md5.reset();
                        md5.update(chapId);
                        // Password bytes use the platform default charset.
                        md5.update(_password.getBytes());
                        // The expected response is MD5(identifier + password + challenge);
                        // digest(challenge) appends the challenge before finishing the hash.
                        byte[] hash = md5.digest(challenge);
                        //check password
                        if (Arrays.equals(hash, chapPassword)) {
                            inst.log(ELogType.DBG, "Check auth, ACCEPT (CHAP)");
                            result = true;
                        } else {
                            inst.log(ELogType.DBG, "Check auth, REJECT (CHAP, different passwords)");
                        }
                    }
                } else {
                    inst.log(ELogType.DBG, "Check auth, REJECT (unsupported auth method)");
                }
            } else {
                inst.log(ELogType.DBG, "Check auth, REJECT (password is empty)");
            }
        } catch (Exception ex) {
            inst.log(ELogType.ERR, ex);
        }
        return result;
    }
    
    /**
     * Reverses PAP hiding. For block i, b = MD5(secret + previous ciphertext block, or the request
     * authenticator for block 0), and plaintext = ciphertext XOR b. Decoding of a block stops at
     * its first zero byte, which is treated as padding, and the result ends after the last
     * non-zero byte written. Example: a 5-letter password padded to 16 bytes gives passwordLength
     * 5.
     */
    private String getPAPPassword(String _secret, byte[] _data) {
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // the hash chain runs over the original ciphertext blocks, not the decrypted ones
            byte[] cipher = Arrays.copyOf(_data, _data.length);
            int iteration, f;
            int passwordLength = 0;
            // Integer division, so a trailing partial block is ignored.
            for (iteration=0; iteration < (_data.length / Authenticator.LENGTH); iteration++) {
                md5.reset();
                md5.update(_secret.getBytes());
                if (0 == iteration) {
                    md5.update(authenticator.getData());
                } else {
                    md5.update(cipher, (iteration - 1) * Authenticator.LENGTH, Authenticator.LENGTH);
                }
                byte[] hash = md5.digest();
                for (f=0; f < Authenticator.LENGTH; f++) {
                    int offset = iteration * Authenticator.LENGTH + f;
                    byte octet = (byte)(hash[f] ^ _data[offset]);
                    // Zero marks padding, and the rest of this block is left undecoded.
                    if (0 == octet) {
                        break;
                    }
                    _data[offset] = octet;
                    passwordLength = offset + 1;
                }
            }
            // Decoded with the platform default charset; the method returns null only after an
            // exception has been logged.
            result = new String(_data, 0, passwordLength);
        } catch (Exception ex) {
            inst.log(ELogType.ERR, ex);
        }
        return result;
    }
    
    public byte[] data() {
        return data;
    }
    
    public byte getIdentifier() {
        return identifier;
    }
    
    public Authenticator getAuthenticator() {
        return authenticator;
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public LinkedList<Attribute> getAttributes() {
        return attributes;
    }
    
}

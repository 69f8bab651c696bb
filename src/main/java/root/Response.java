/*
 * Builds a signed RADIUS reply as a byte array in the constructor. The array holds a header with
 * code, identifier and total length, then a response authenticator, then any attributes serialised
 * by Attribute.fillData. The authenticator is MD5 over the header, the request authenticator
 * passed in, the attribute bytes and the shared secret, so the client can match the reply to its
 * request. On any exception the error is logged and getData returns null.
 */
package root;

import c5277_interfaces.enums.ELogType;
import c5277_interfaces.instances.ServiceInstance;

import java.security.MessageDigest;
import java.util.LinkedList;

public class Response {
    
    private final static int CODE_POS = 0;
    private final static int IDENTIFIER_POS = 1;
    private final static int H_LENGTH_POS = 2;
    private final static int L_LENGTH_POS = 3;
    private final static int HEADER_POS = 0;
    private final static int HEADER_LENGTH = 4;
    private final static int AUTHENTICATOR_POS = 4;
    private final static int ATTRIBUTE_POS = 20;
    
    private byte[] data;
    
    public Response(ServiceInstance _inst, ECode _ec, LinkedList<Attribute> _attributes, String _secret, byte _identifier, Authenticator _authenticator) {
        try {
            byte[] header = new byte[HEADER_LENGTH];
            byte[] hash = null;
            byte[] attrsData = null;
            int attrs_offset = 0;
            // Starts at the 20-byte header size; attribute bytes are added below.
            int length = ATTRIBUTE_POS;
            int attrsLength = 0;

            if (null != _attributes) {
                for (Attribute attribute: _attributes) {
                    // Each attribute takes its value length plus 2 bytes for type and length.
                    attrsLength += attribute.getLength() + 2;
                }
                attrsData = new byte[attrsLength];
                for (Attribute attribute: _attributes) {
                    attribute.fillData(attrsData, attrs_offset);
                    attrs_offset += attribute.getLength() + 2;
                }
                length += attrsLength;
            }

            header[CODE_POS] = (byte)_ec.getId();
            header[IDENTIFIER_POS] = _identifier;
            // Big-endian, e.g. a length of 300 gives 0x01, 0x2C.
            header[H_LENGTH_POS] = (byte)(length / 0x100);
            header[L_LENGTH_POS] = (byte)(length & 0xFF);
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.reset();
            md5.update(header);
            md5.update(_authenticator.getData());
            // Skipped when there are no attribute bytes.
            if (null != attrsData && 0 != attrsData.length) {
                md5.update(attrsData);
            }
            md5.update(_secret.getBytes());
            hash = md5.digest();

            // The hash replaces the request authenticator in the authenticator slot; that request
            // value was hashed in this position above.
            data = new byte[length];
            System.arraycopy(header, 0, data, 0, header.length);
            System.arraycopy(hash, 0, data, AUTHENTICATOR_POS, hash.length);
            if (0 != attrsLength) {
                System.arraycopy(attrsData, 0, data, ATTRIBUTE_POS, attrsLength);
            }
        } catch (Exception ex) {
            _inst.log(ELogType.ERR, ex);
        }
    }
    
    public byte[] getData() {
        return data;
    }
    
}

/*
 * Holds a 16-byte RADIUS authenticator, either copied from a buffer (at offset 0 or at a given
 * offset, where 16 bytes must be available) or filled from SecureRandom. getData returns the array
 * itself.
 */
package root;

import java.security.SecureRandom;
import java.util.Random;

public class Authenticator {
    
    public final static int LENGTH = 16;
    
    private byte[] data = null;
    
    public Authenticator(byte[] _buffer) {
        data = new byte[LENGTH];
        System.arraycopy(_buffer, 0, data, 0, LENGTH);
    }
    
    public Authenticator(byte[] _buffer, int _offset) {
        data = new byte[LENGTH];
        System.arraycopy(_buffer, _offset, data, 0, LENGTH);
    }
    
    public Authenticator() {
        data = new byte[LENGTH];
        Random rand = new SecureRandom();
        rand.nextBytes(data);
    }
    
    public byte[] getData() {
        return data;
    }
    
}

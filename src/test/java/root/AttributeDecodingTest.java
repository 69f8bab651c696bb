/*
 * Checks that the attribute dictionary loaded from the classpath resolves records by name and id,
 * and that Packet.parse decodes attribute bytes into text by their dictionary type. Packets are
 * assembled with the byte helpers of RadiusServiceTest. The instance's log handler appends each
 * message to a list, so tests can assert on errors that parse logs without throwing.
 */
package root;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static root.RadiusServiceTest.attr;
import static root.RadiusServiceTest.packet;

/**
 * The shipped dictionary and the decoding of a packet's attributes by it.
 */
public class AttributeDecodingTest {
    
    /**
     * Each entry is stored as "TYPE text", the form that the startsWith and contains checks below
     * match against.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final x0000x0002_system_radius inst = new x0000x0002_system_radius((_type, _text) -> log.add(_type + " " + _text), 0);
    
    @Test
    public void readsTheShippedDictionary() throws Exception {
        AttributeConfig config = new AttributeConfig("/root/resources/attributes.cfg");
        assertEquals(1, config.getRecord("user-name").getId());
        assertEquals(EAttributeVarType.OCTETS, config.getRecord(60).getVarType());
        assertEquals("Stop", config.getValueRecord("Acct-Status-Type", 2).getValueName());
    }
    
    @Test
    public void decodesEachValueType() throws Exception {
        Packet p = new Packet(inst, packet(4, 1, new byte[16],
                attr(1, "alice".getBytes()),
                attr(25, new byte[] {0x0A, (byte)0xFF}),
                attr(4, new byte[] {(byte)192, (byte)168, 0, 1}),
                attr(5, new byte[] {0, 1, 0, 2}),
                attr(55, new byte[] {(byte)0x80, 0, 0, 1})));
        p.parse(new AttributeConfig("/root/resources/attributes.cfg"));
        assertEquals("alice", p.getAttr("User-Name").getValue());
        // Octets come back as hex, and the result is upper-cased so that either case of hex digits
        // passes.
        assertEquals("0AFF", p.getAttr(25).getValue().toUpperCase());
        assertEquals("192.168.0.1", p.getAttr(4).getValue());
        // The four bytes 00 01 00 02 are read big-endian: 1 * 65536 + 2 = 65538.
        assertEquals("65538", p.getAttr(5).getValue());
        // 0x80000001 is 2147483649, which is above Integer.MAX_VALUE, so this passes only if the
        // integer is decoded as unsigned 32-bit.
        assertEquals("2147483649", p.getAttr(55).getValue());
    }
    
    @Test
    public void logsBadAttributesAndGoesOn() throws Exception {
        Packet p = new Packet(inst, packet(4, 1, new byte[16],
                attr(27, new byte[] {0, 5}),
                attr(200, new byte[] {1, 2, 3}),
                attr(1, "bob".getBytes())));
        p.parse(new AttributeConfig("/root/resources/attributes.cfg"));
        // Attribute 27 with a two-byte value is logged as a wrong length and kept with an empty
        // value.
        assertEquals("", p.getAttr(27).getValue());
        assertTrue(log.stream().anyMatch(_entry -> _entry.startsWith("ERR incorrect length:2")));
        assertTrue(log.contains("ERR unknown radius attribute by type_id:200"));
        // Both bad attributes and "bob" are all kept, so parse neither drops a bad attribute nor
        // stops at one.
        assertEquals(3, p.getAttributes().size());
        assertEquals("bob", p.getAttr(1).getValue());
    }
    
}

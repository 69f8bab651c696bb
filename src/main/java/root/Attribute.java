/*
 * Decodes one RADIUS attribute from a packet buffer into a display string, using the dictionary
 * record for its type id to choose the decoding. The constructor expects _offset to point at the
 * value, with the type and length bytes just before it. Packet.parse relies on getLength to step
 * to the next attribute, and Response uses fillData to write the type, length and stored raw bytes
 * into a reply.
 */
package root;

import c5277_interfaces.Utils;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.instances.ServiceInstance;

public class Attribute {
    
    private AttributeRecord record;
    /**
     * Value length only: the wire length byte minus 2 for the type and length bytes.
     */
    protected int length;
    /**
     * Stays empty when the type is unknown or unsupported, or when the value has the wrong length.
     */
    protected String value = "";
    /**
     * Raw value bytes; only the OCTETS case fills this.
     */
    private byte[] data;
    
    public Attribute() {
    }
    
    public Attribute(ServiceInstance _inst, AttributeConfig _attributeConfig, byte[] _data, int _offset) {
        int typeId = _data[_offset - 2] & 0xFF;
        // Example: a wire length byte of 6 gives a 4-byte value.
        length = (_data[_offset - 1] & 0xFF) - 2;
        record = _attributeConfig.getRecord(typeId);
        // An unknown type still has its length set, so the packet walk can step over it.
        if (null != record) {
            switch (record.getVarType()) {
                case STRING:
                    // Decoded with the platform default charset.
                    value = new String(_data, _offset, length);
                    break;
                case OCTETS:
                    data = new byte[length];
                    System.arraycopy(_data, _offset, data, 0, length);
                    value = Utils.Bytes2Hex(data);
                    break;
                case DATE:
                    if (4 == length) {
                        // Big-endian unsigned 32-bit value; the long multiplier keeps it positive
                        // above 2^31, so FF FF FF FF gives 4294967295.
                        value = Long.toString((_data[_offset + 0] & 0xFF) * 16777216L + (_data[_offset + 1] & 0xFF) * 65536 + (_data[_offset + 2] & 0xFF) * 256 + (_data[_offset + 3] & 0xFF));
                    } else {
                        _inst.log(ELogType.ERR, "incorrect length:" + Integer.toString(length) + ", for " + record.toString());
                    }
                    break;                       
                case INTEGER:
                    if (4 == length) {
                        value = Long.toString((_data[_offset + 0] & 0xFF) * 16777216L + (_data[_offset + 1] & 0xFF) * 65536 + (_data[_offset + 2] & 0xFF) * 256 + (_data[_offset + 3] & 0xFF));
                    } else {
                        _inst.log(ELogType.ERR, "incorrect length:" + Integer.toString(length) + ", for " + record.toString());
                    }
                    break;
                case IPADDR:
                    if (4 == length) {
                        // Dotted quad, e.g. bytes C0 A8 00 01 give 192.168.0.1.
                        value = Integer.toString(_data[_offset + 0] & 0xFF) + "." +
                                        Integer.toString(_data[_offset + 1] & 0xFF) + "." +
                                        Integer.toString(_data[_offset + 2] & 0xFF) + "." +
                                        Integer.toString(_data[_offset + 3] & 0xFF);
                    } else {
                        _inst.log(ELogType.ERR, "incorrect length:" + Integer.toString(length) + ", for " + record.toString());
                    }
                    break;
                default:
                    _inst.log(ELogType.ERR, "unsupported type for " + record.toString());
            }
        } else {
            _inst.log(ELogType.ERR, "unknown radius attribute by type_id:" + Integer.toString(typeId));
        }
    }
    
    /**
     * Writes the type byte, the wire length (value length + 2) and the raw value at _offset. The
     * caller must leave getLength() + 2 bytes of room from _offset.
     */
    public void fillData(byte[] _data, int _offset) {
        _data[_offset + 0] = (byte)record.getId();
        _data[_offset + 1] = (byte)(length + 2);
        System.arraycopy(data, 0, _data, _offset + 2, length);
    }
    
    public AttributeRecord getRecord() {
        return record;
    }
    
    public int getLength() {
        return length;
    }
    
    public String getValue() {
        return value;
    }
    
    public byte[] getData() {
        return data;
    }
    
}

/*
 * Loads a RADIUS dictionary from a classpath resource into an ordered list of records and answers
 * lookups by linear scan. Each non-comment line is split on whitespace. ATTRIBUTE lines give name,
 * number and value type; VALUE lines give attribute name, value name and number. Every lookup
 * returns the first match in file order, or null.
 */
package root;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.Scanner;

public class AttributeConfig {
        
    private LinkedList<AttributeRecord> records = new LinkedList<>();
    
    public AttributeConfig(String _filename) throws Exception {
        // Class.getResourceAsStream resolves the name relative to this class's package unless it
        // starts with a slash.
        InputStream is = getClass().getResourceAsStream(_filename);
        Scanner scan = new Scanner(is);
        while (scan.hasNextLine()) {
            String line = scan.nextLine().trim();
            int commentsPos = line.indexOf("#");
            // Skips blank lines and lines whose first character is '#'. A '#' later in the line
            // starts a trailing comment, which is cut off.
            if (line.length() > 0 && (commentsPos == -1 || commentsPos > 0)) {
                if (-1 != commentsPos) {
                    line = line.substring(0, commentsPos);
                }
                String[] parts = line.split("\\s+");
                // An unrecognised keyword makes valueOf throw, so the whole load fails. A line
                // starting with UNKNOWN is accepted but adds no record.
                EAttributeType type = EAttributeType.valueOf(parts[0].toUpperCase());
                switch (type) {
                    case ATTRIBUTE:
                        // Example: 'ATTRIBUTE User-Name 1 string' yields id 1 with var type
                        // STRING.
                        records.add(new AttributeRecord(type, parts[1], Integer.parseInt(parts[2]), EAttributeVarType.valueOf(parts[3].toUpperCase()), null));
                        break;
                    case VALUE:
                        records.add(new AttributeRecord(type, parts[1], Integer.parseInt(parts[3]), null, parts[2]));
                        break;
                }
            }
        }
        scan.close();
    }
    
    /**
     * Matches the name ignoring case, and only among ATTRIBUTE records.
     */
    public AttributeRecord getRecord(String _name) {
        for (AttributeRecord ar: records) {
            if (EAttributeType.ATTRIBUTE == ar.getType() && ar.getName().equalsIgnoreCase(_name)) {
                return ar;
            }
        }
        return null;
    }
    
    public AttributeRecord getRecord(int _id) {
        for (AttributeRecord ar: records) {
            if (EAttributeType.ATTRIBUTE == ar.getType() && ar.getId() == _id) {
                return ar;
            }
        }
        return null;
    }
    
    /**
     * Finds a VALUE record by its attribute name and numeric value.
     */
    public AttributeRecord getValueRecord(String _name, int _id) {
        for (AttributeRecord ar: records) {
            if (EAttributeType.VALUE == ar.getType() && ar.getName().equalsIgnoreCase(_name) && ar.getId() == _id) {
                return ar;
            }
        }
        return null;
    }
    
}

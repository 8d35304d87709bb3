/*
 * Loads each R class by reflection into sorted maps from nested type name to field name to value,
 * then checks three rules: ids outside styleable share one app prefix per type and never repeat,
 * both R classes hold identical tables, and every styleable index lies inside its array and
 * selects the matching attr id.
 */
package resourceids;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;

/** Reads both R classes by reflection and checks the rules that code reading them relies on. */
public class ResourceIdTablesTest {

    /**
     * bothPackagesHoldTheSameTable reads index 0 as the support table and index 1 as the gms
     * table.
     */
    private static final String[] R_CLASSES = {"android.support.v4.R", "com.google.android.gms.R"};

    /** Every static field of one R: nested class name, then field name, to an Integer or an int[]. */
    private static Map<String, Map<String, Object>> table(String r) throws Exception {
        // TreeMaps keep names sorted, so the field that fixes each type's prefix is the same on
        // every run.
        Map<String, Map<String, Object>> types = new TreeMap<>();
        for (Class<?> type : Class.forName(r).getDeclaredClasses()) {
            Map<String, Object> fields = new TreeMap<>();
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    // get(null) works because only static fields are read; ints come back as
                    // Integer, arrays as int[].
                    fields.put(f.getName(), f.get(null));
                }
            }
            types.put(type.getSimpleName(), fields);
        }
        return types;
    }

    @Test
    public void eachTypeHasOnePrefixAndNoIdRepeats() throws Exception {
        for (String r : R_CLASSES) {
            Map<Integer, String> typeByPrefix = new HashMap<>();
            Map<Integer, String> nameById = new HashMap<>();
            for (Map.Entry<String, Map<String, Object>> type : table(r).entrySet()) {
                // Styleable holds arrays and indices rather than ids, so it is checked in
                // styleableIndicesSelectTheirAttributes instead.
                if (type.getKey().equals("styleable")) {
                    continue;
                }
                Integer prefix = null;
                for (Map.Entry<String, Object> field : type.getValue().entrySet()) {
                    String name = r + "." + type.getKey() + "." + field.getKey();
                    int id = (Integer) field.getValue();
                    if (prefix == null) {
                        // The first field fixes the type's prefix as the top two bytes, e.g.
                        // 0x7f050003 gives 0x7f050000.
                        prefix = id & 0xffff0000;
                        assertEquals(name + " is not an app id", 0x7f000000, prefix & 0xff000000);
                        // put returns the type that already claimed this prefix, so a non-null
                        // result means two types share one.
                        assertNull(name + " shares its type prefix with " + typeByPrefix.get(prefix),
                                typeByPrefix.put(prefix, type.getKey()));
                    }
                    assertEquals(name + " has another prefix than its type", (int) prefix, id & 0xffff0000);
                    // nameById is rebuilt per R class, so a repeat fails only within one R, across
                    // all its types.
                    assertNull(name + " repeats the id of " + nameById.get(id), nameById.put(id, name));
                }
            }
        }
    }

    @Test
    public void bothPackagesHoldTheSameTable() throws Exception {
        Map<String, Map<String, Object>> support = table(R_CLASSES[0]);
        Map<String, Map<String, Object>> gms = table(R_CLASSES[1]);
        assertEquals(support.keySet(), gms.keySet());
        for (String type : support.keySet()) {
            assertEquals(type, support.get(type).keySet(), gms.get(type).keySet());
            for (Map.Entry<String, Object> field : support.get(type).entrySet()) {
                String name = type + "." + field.getKey();
                Object other = gms.get(type).get(field.getKey());
                // int[] equals compares identity, so arrays need assertArrayEquals to compare
                // contents.
                if (field.getValue() instanceof int[]) {
                    assertArrayEquals(name, (int[]) field.getValue(), (int[]) other);
                } else {
                    assertEquals(name, field.getValue(), other);
                }
            }
        }
    }

    @Test
    public void styleableIndicesSelectTheirAttributes() throws Exception {
        for (String r : R_CLASSES) {
            Map<String, Map<String, Object>> table = table(r);
            Map<String, Object> attrs = table.get("attr");
            Map<String, Object> styleable = table.get("styleable");
            for (Map.Entry<String, Object> field : styleable.entrySet()) {
                String name = r + ".styleable." + field.getKey();
                if (field.getValue() instanceof int[]) {
                    int[] array = (int[]) field.getValue();
                    // Each element must be strictly larger than the one before, which also rules
                    // out repeats.
                    for (int i = 1; i < array.length; i++) {
                        assertTrue(name + " is not in ascending order at " + i, array[i - 1] < array[i]);
                    }
                    continue;
                }
                String arrayName = null;
                // Takes the longest array name that prefixes the field plus an underscore, so with
                // arrays Foo and Foo_Bar, the field Foo_Bar_baz belongs to Foo_Bar.
                for (String candidate : styleable.keySet()) {
                    if (styleable.get(candidate) instanceof int[] && field.getKey().startsWith(candidate + "_")
                            && (arrayName == null || candidate.length() > arrayName.length())) {
                        arrayName = candidate;
                    }
                }
                assertNotNull(name + " has no array", arrayName);
                int[] array = (int[]) styleable.get(arrayName);
                int index = (Integer) field.getValue();
                assertTrue(name + " lies outside " + arrayName, index >= 0 && index < array.length);
                // The text after the array name and underscore names the attribute, e.g.
                // background for ActionBar_background.
                String attr = field.getKey().substring(arrayName.length() + 1);
                if (attr.startsWith("android_")) {
                    // For android_ attributes, only the framework prefix 0x0101 is checked, not a
                    // lookup in attr.
                    assertEquals(name + " is not a framework id", 0x01010000, array[index] & 0xffff0000);
                } else {
                    // The element is boxed and compared with the Integer from attr; a missing attr
                    // yields null and fails.
                    assertEquals(name + " does not select R.attr." + attr, attrs.get(attr), array[index]);
                }
            }
        }
    }
}

/*
 * Maps Java type names to shared ColumnConverter instances used to store and read columns. The
 * static block registers the built-in converters, one instance per type shared by a primitive and
 * its wrapper, keyed by Class.getName() such as "int" and "java.lang.Integer". Lookups also accept
 * a class that itself implements ColumnConverter: it is created through its no-argument
 * constructor and cached under its own name. The ConcurrentHashMap lets lookups and registration
 * run from several threads.
 */
package db.converter;

import util.LogUtil;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public final class ColumnConverterFactory {

    private static final ConcurrentHashMap<String, ColumnConverter> CONVERTERS = new ConcurrentHashMap<String, ColumnConverter>();

    static {
        ColumnConverter converter = new BooleanColumnConverter();
        CONVERTERS.put(boolean.class.getName(), converter);
        CONVERTERS.put(Boolean.class.getName(), converter);

        converter = new ByteArrayColumnConverter();
        CONVERTERS.put(byte[].class.getName(), converter);

        converter = new ByteColumnConverter();
        CONVERTERS.put(byte.class.getName(), converter);
        CONVERTERS.put(Byte.class.getName(), converter);

        converter = new CharacterColumnConverter();
        CONVERTERS.put(char.class.getName(), converter);
        CONVERTERS.put(Character.class.getName(), converter);

        converter = new DateColumnConverter();
        CONVERTERS.put(Date.class.getName(), converter);

        converter = new DoubleColumnConverter();
        CONVERTERS.put(double.class.getName(), converter);
        CONVERTERS.put(Double.class.getName(), converter);

        converter = new FloatColumnConverter();
        CONVERTERS.put(float.class.getName(), converter);
        CONVERTERS.put(Float.class.getName(), converter);

        converter = new IntegerColumnConverter();
        CONVERTERS.put(int.class.getName(), converter);
        CONVERTERS.put(Integer.class.getName(), converter);

        converter = new LongColumnConverter();
        CONVERTERS.put(long.class.getName(), converter);
        CONVERTERS.put(Long.class.getName(), converter);

        converter = new ShortColumnConverter();
        CONVERTERS.put(short.class.getName(), converter);
        CONVERTERS.put(Short.class.getName(), converter);

        converter = new SqlDateColumnConverter();
        CONVERTERS.put(java.sql.Date.class.getName(), converter);

        converter = new StringColumnConverter();
        CONVERTERS.put(String.class.getName(), converter);
    }

    /**
     * @param columnType the column type.
     * @return the {@link ColumnConverter} with the columnType
     */
    public static ColumnConverter getColumnConverter(Class<?> columnType) {
        ColumnConverter columnConverter = null;
        // Known names come from the map; otherwise the argument must be a converter class, not a
        // field type.
        if (CONVERTERS.containsKey(columnType.getName())) {
            columnConverter = CONVERTERS.get(columnType.getName());
        } else {
            // Continue attempts to find converters for columnType that
            // implement the ColumnConverter interface.
            if (ColumnConverter.class.isAssignableFrom(columnType)) {
                try {
                    // newInstance needs an accessible no-argument constructor; on failure the
                    // error is logged and the RuntimeException below is thrown.
                    columnConverter = (ColumnConverter) columnType.newInstance();
                    CONVERTERS.put(columnType.getName(), columnConverter);
                } catch (Throwable ex) {
                    LogUtil.error(ex.getMessage(), ex);
                }
            }
        }

        // Unknown types that are not converter classes end here too.
        if (null == columnConverter) {
            throw new RuntimeException("Database Column Not Support: " + columnType.getName() + ", please impl ColumnConverter or use ColumnConverterFactory#registerColumnConverter(...)");
        }

        return columnConverter;
    }

    /**
     * Add a defined {@link ColumnConverter}
     *
     * @param columnType the class of {@link ColumnConverter}.
     * @return true if columnType was register successful.
     */
    public static boolean registerColumnConverter(Class<?> columnType) {
        // Any existing entry, built-in or not, counts as success without creating a new instance.
        if (CONVERTERS.containsKey(columnType.getName())) {
            return true;
        }
        if (ColumnConverter.class.isAssignableFrom(columnType)) {
            try {
                ColumnConverter columnConverter = (ColumnConverter) columnType.newInstance();
                CONVERTERS.put(columnType.getName(), columnConverter);
                return true;
            } catch (Throwable ex) {
                LogUtil.error(ex.getMessage(), ex);
                return false;
            }
        }
        // A class that does not implement ColumnConverter is refused.
        return false;
    }
}

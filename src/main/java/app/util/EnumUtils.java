package app.util;

public class EnumUtils {
  /**
   * get enum constant by ordinal
   *
   * @param enumClass enum class
   * @param i         ordinal
   * @return enum constant
   */
  public static <T extends Enum<T>> T getEnumConstant(Class<T> enumClass, int i) {
    // An ordinal outside 0..length-1 throws ArrayIndexOutOfBoundsException.
    return enumClass.getEnumConstants()[i];
  }
  public static  <T extends Enum<T>> T getEnumByName(Class<T> enumClass, String name){
    // The name must match exactly, including case. An unknown name throws
    // IllegalArgumentException.
    return Enum.valueOf(enumClass, name);
  }
}

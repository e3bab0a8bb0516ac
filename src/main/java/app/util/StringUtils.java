package app.util;

public class StringUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    // For example prefixed("0", 7) gives "07".
    public static String prefixed(String prefix, int value) {
        return prefix + value;
    }
}

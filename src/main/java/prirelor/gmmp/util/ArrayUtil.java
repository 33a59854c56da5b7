/*
 * One static conversion from string arrays to double arrays.
 */
package prirelor.gmmp.util;

public class ArrayUtil {

    /**
     * Parses each string as a number, e.g. an EQ preset's gains from a string array resource.
     */
    public static double[] toDoubleArray(String[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            // trim lets " -3.5 " parse. An entry that cannot be parsed throws
            // NumberFormatException and stops the whole conversion.
            result[i] = Double.parseDouble(values[i].trim());
        }
        return result;
    }
}

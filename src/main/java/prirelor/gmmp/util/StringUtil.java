/*
 * Stateless string helpers for title casing, file names and extensions, time formatting, reading
 * raw resources, extracting quoted text and UTF-8 byte conversion. getFileExtension, isOneOf and
 * the two UTF-8 converters return null or false for null input instead of throwing.
 */
package prirelor.gmmp.util;

import android.content.Context;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.StringTokenizer;

public class StringUtil {

    /**
     * Whitespace runs collapse to single spaces, and each word gets an upper-case first letter and
     * a lower-case rest: "hello  WORLD" becomes "Hello World".
     */
    public static String toTitleCase(String input) {
        StringTokenizer st = new StringTokenizer(input);
        int numTokens = st.countTokens();

        String result = "";
        int i = 0;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            result += token.substring(0, 1).toUpperCase();
            if (token.length() > 1) {
                result += token.substring(1, token.length()).toLowerCase();
            }
            if (i != numTokens - 1) {
                result += " ";
            }
            i++;
        }

        return result;
    }

    public static boolean hasExtensionIn(String filename, String[] extensions) {
        return isOneOf(getFileExtension(filename), extensions);
    }

    /**
     * Returns the text after the last dot: "a.b.mp3" gives "mp3", "song." gives an empty string,
     * and a name without a dot gives null.
     */
    public static String getFileExtension(String filename) {
        if (filename == null) {
            return null;
        }

        int i = filename.lastIndexOf('.');
        if (i == -1) {
            Logger.logInfo("StringUtil", "Filename has no extension");
            return null;
        }

        try {
            return filename.substring(i + 1);
        } catch (Exception e) {
            Logger.logWarning("StringUtil", "error (file has . but no extension");
        }
        return null;
    }

    public static boolean isOneOf(String ext, String[] values) {
        if (ext == null || values == null) {
            return false;
        }

        // Only ext is lower-cased, so values must already be lower case: "MP3" matches {"mp3"} but
        // not {"MP3"}.
        String lext = ext.toLowerCase(Locale.US);
        for (String value : values) {
            if (value.equals(lext)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Cuts at the last dot: "a.b.mp3" gives "a.b" and ".nomedia" gives an empty string.
     */
    public static String stripExtension(String filename) {
        int lastDot = filename.lastIndexOf('.');
        if (lastDot >= 0) {
            return filename.substring(0, lastDot);
        } else {
            return filename;
        }
    }

    /**
     * Splits the total into hours, minutes and seconds and formats them through Time: 3725 gives
     * "01:02:05" and 125 gives "02:05".
     */
    public static String formatTime(int seconds) {
        int hours = seconds / 3600;
        seconds %= 3600;

        int minutes = seconds / 60;
        seconds %= 60;

        Time time = new Time();
        time.set(seconds, minutes, hours, 0, 0, 0);

        if (hours >= 1) {
            return time.format("%H:%M:%S");
        } else {
            return time.format("%M:%S");
        }
    }

    /**
     * Removes every run of /, :, double quote, *, ?, <, > and | characters: "a:b?.mp3" becomes
     * "ab.mp3".
     */
    public static String sanitizeFileName(String name) {
        return name.replaceAll("[\\/:\"*?<>|]+", "");
    }

    /**
     * Each whitespace run becomes one underscore: "a  b" gives "a_b".
     */
    public static String spacesToUnderscores(String name) {
        return name.replaceAll("\\s+", "_");
    }

    /**
     * Appends each line followed by the platform line separator, so the result ends with one. On
     * any failure it logs and returns what was read so far, at worst an empty string, never null.
     */
    public static String readRawResource(Context context, int resource_id) {
        StringBuilder body = new StringBuilder();
        InputStream inputStream;
        BufferedReader bufferedReader;

        try {
            inputStream = context.getResources().openRawResource(resource_id);
            bufferedReader = null;
            String nextLine;

            try {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                try {
                    while ((nextLine = bufferedReader.readLine()) != null) {
                        body.append(nextLine);
                        body.append(System.getProperty("line.separator"));
                    }
                } catch (Exception e3) {
                    Logger.logException("StringUtil", e3);
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                            return body.toString();
                        } catch (IOException e1) {
                            Logger.logException("StringUtil", e1);
                            return body.toString();
                        }
                    }
                    return body.toString();
                }
            } catch (Exception e3) {
                Logger.logException("StringUtil", e3);
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e1) {
                        Logger.logException("StringUtil", e1);
                    }
                }
            }
        } catch (Exception e3) {
            Logger.logException("StringUtil", e3);
        }
        return body.toString();
    }

    /**
     * Takes the text between the first and the last double quote, so a line quoting a and then b
     * yields a" and "b. A single quote gives null, and two adjacent quotes give an empty string.
     */
    public static String extractQuoted(String line) {
        String track = null;

        int startPos = line.indexOf('\"');
        int endPos = line.lastIndexOf('\"');
        if (startPos != -1 && endPos != -1) {
            if (startPos + 1 <= endPos) {
                track = line.substring(startPos + 1, endPos);
            }
        }

        return track;
    }

    /**
     * Null input gives null, and the encoding-error path logs and also returns null.
     */
    public static byte[] toUtf8Bytes(String value) {
        byte[] writeBytes = null;

        if (value != null) {
            try {
                writeBytes = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e2) {
                Logger.logException("StringUtil", e2);
            }
        }

        return writeBytes;
    }

    public static String fromUtf8Bytes(byte[] bytes) {
        String readString = null;

        if (bytes != null) {
            try {
                readString = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                Logger.logException("StringUtil", e1);
            }
        }

        return readString;
    }

    /**
     * Empty input returns null rather than an empty array. Because of the cast, input must be a
     * String at run time, and separator is treated as a regular expression.
     */
    public static String[] splitString(CharSequence input, String separator) {
        if (input.equals("")) {
            return null;
        }

        return ((String) input).split(separator);
    }

}

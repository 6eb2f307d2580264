/*
 * Converts between JSON strings and Date, java.sql.Date or Timestamp values for Gson. Writing
 * always uses the first entry of the formats list. Reading tries each entry in order, then ISO
 * 8601 parsing, and turns the parsed Date into the class chosen at construction. The list of
 * DateFormat instances is the only shared mutable state, and every format, parse and lookup on it
 * runs under a lock on the list, since a DateFormat is not thread-safe.
 */
package unnamed;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.JavaVersion;
import com.google.gson.internal.PreJava9DateFormatProvider;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This type adapter supports three subclasses of date: Date, Timestamp, and
 * java.sql.Date.
 */
final class DefaultDateTypeAdapter extends TypeAdapter {

    /**
     * The class readDate returns. checkDateClass limits it to exactly Date, java.sql.Date or
     * Timestamp.
     */
    private final Class<? extends Date> dateClass;
    /**
     * Order matters: index 0 writes and names the adapter in toString, and parseDate tries the
     * entries from first to last.
     */
    private final List<DateFormat> formats = new ArrayList<DateFormat>();

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeDate(out, (Date) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readDate(in);
    }

    /**
     * Example: with Java 9 or later and a French default locale, the list holds the US format, the
     * French format, then the pre-Java-9 US format. With a US default locale it holds only the
     * first and last of these.
     */
    public DefaultDateTypeAdapter(Class<? extends Date> dateClass, int dateStyle, int timeStyle) {
        this.dateClass = checkDateClass(dateClass);
        formats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US));
        if (!Locale.getDefault().equals(Locale.US)) {
            formats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle));
        }
        // Appends the US date-time format as shaped before Java 9, so text in that older form
        // still parses. It is never used for writing.
        if (JavaVersion.isJava9OrLater()) {
            formats.add(PreJava9DateFormatProvider.getUSDateTimeFormat(dateStyle, timeStyle));
        }
    }

    /**
     * Only one or two entries here: the pattern in the US locale, then in the default locale if
     * that differs.
     */
    DefaultDateTypeAdapter(Class<? extends Date> dateClass, String datePattern) {
        this.dateClass = checkDateClass(dateClass);
        formats.add(new SimpleDateFormat(datePattern, Locale.US));
        if (!Locale.getDefault().equals(Locale.US)) {
            formats.add(new SimpleDateFormat(datePattern));
        }
    }

    private static Class<? extends Date> checkDateClass(Class<? extends Date> dateClass) {
        // The check compares classes by identity, so subclasses of these three types are rejected
        // as well.
        if (dateClass != Date.class && dateClass != java.sql.Date.class && dateClass != Timestamp.class) {
            throw new IllegalArgumentException("Date type must be one of " + Date.class + ", " + Timestamp.class + ", or " + java.sql.Date.class + " but was " + dateClass);
        }
        return dateClass;
    }

    public void writeDate(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        synchronized (formats) {
            // Output always comes from the first entry, so written text never depends on the
            // default locale.
            out.value(formats.get(0).format(value));
        }
    }

    public Date readDate(JsonReader in) throws IOException {
        // A JSON null is consumed and read as Java null without any parsing.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        Date date = parseDate(in.nextString());
        if (dateClass == Date.class) {
            return date;
        } else if (dateClass == Timestamp.class) {
            // Both SQL types are rebuilt from epoch milliseconds, so no precision finer than a
            // millisecond survives.
            return new Timestamp(date.getTime());
        } else if (dateClass == java.sql.Date.class) {
            return new java.sql.Date(date.getTime());
        } else {
            // This must never happen: dateClass is guarded in the constructor.
            throw new AssertionError();
        }
    }

    private Date parseDate(String s) {
        synchronized (formats) {
            // The first format that parses wins, and a ParseException moves on to the next.
            // ISO8601Utils is the last resort, and its failure surfaces as a JsonSyntaxException
            // carrying the input.
            for (DateFormat format : formats) {
                try {
                    // DateFormat.parse(String) parses from the start of the string and ignores
                    // trailing text, so an earlier entry can accept input that a later one would
                    // read differently.
                    return format.parse(s);
                } catch (ParseException ignored) {
                }
            }
            try {
                return ISO8601Utils.parse(s, new ParsePosition(0));
            } catch (ParseException e) {
                throw new JsonSyntaxException(s, e);
            }
        }
    }

    @Override
    public String toString() {
        // Uses the writing format: its pattern when it is a SimpleDateFormat, otherwise its class
        // name.
        DateFormat defaultFormat = formats.get(0);
        if (defaultFormat instanceof SimpleDateFormat) {
            return "DefaultDateTypeAdapter(" + ((SimpleDateFormat) defaultFormat).toPattern() + ")";
        } else {
            return "DefaultDateTypeAdapter(" + defaultFormat.getClass().getSimpleName() + ")";
        }
    }
}

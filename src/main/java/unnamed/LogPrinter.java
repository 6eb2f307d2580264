/*
 * Each level method takes a tag and a message, and getLevel returns an int level.
 */
package unnamed;

/**
 * Prints Logger's messages at the verbose, debug, info and error levels, each with a tag.
 */
public interface LogPrinter {

    void i(String tag, String msg);

    void d(String tag, String msg);

    void e(String tag, String msg);

    void v(String tag, String msg);

    int getLevel();
}

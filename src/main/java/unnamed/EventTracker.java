package unnamed;

/**
 * Reports named events, errors, clicks and exposures, each with one string parameter.
 */
public interface EventTracker {

    void reportEvent(String event, String param);

    void reportInfo(String event, String param);

    void reportClick(String event, String param);

    void reportExposure(String event, String param);

    int getLevel();
}

/*
 * A plain holder whose two public fields are set and read directly, with no checks.
 */
package unnamed;

/**
 * One entry of POST /v1/hadoop_log/multi: an event id and its JSON data as text.
 */
public class HadoopLogEntry {
    public String eventId;
    public String jsonData;
}

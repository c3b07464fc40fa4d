/*
 * Chainable pair of public strings; both stay null until set, and jsonData is held as raw text,
 * not parsed or checked here.
 */
package jp.obtarel.sakasho.api;

/**
 * One log for SakashoHadoopLog.sendLogToHadoop: the event key and its data as a JSON object text.
 */
public class SakashoHadoopLogData {
    public String eventId;
    public String jsonData;

    public SakashoHadoopLogData setEventId(String eventId) {
        this.eventId = eventId;

        return this;
    }

    public SakashoHadoopLogData setJsonData(String jsonData) {
        this.jsonData = jsonData;

        return this;
    }

}

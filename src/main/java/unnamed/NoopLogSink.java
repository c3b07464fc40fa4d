package unnamed;

/**
 * A log handler that does nothing.
 */
public final class NoopLogSink
        implements LogSink {
}

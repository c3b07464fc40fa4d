package unnamed;

/**
 * A log handler that does nothing.
 */
public final class NoopLogHandler
        implements LogSink {
}

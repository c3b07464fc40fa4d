package unnamed;

/**
 * Where the SDK's log goes. Log output is stripped from this build, so nothing is ever called on it.
 */
public interface LogSink {
}

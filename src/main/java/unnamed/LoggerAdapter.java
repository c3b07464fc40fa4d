/*
 * Wraps a SakashoLogger passed to the constructor so it can be handed around as a LogSink.
 */
package unnamed;

import jp.obtarel.sakasho.api.SakashoLogger;

public final class LoggerAdapter implements LogSink {
    private SakashoLogger logger;
    
    public LoggerAdapter(SakashoLogger logger){
        this.logger = logger;
    }
}

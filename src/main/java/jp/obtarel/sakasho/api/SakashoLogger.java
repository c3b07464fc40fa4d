package jp.obtarel.sakasho.api;

/**
 * A logger a debug build may hand to SakashoSystem.setLogger. Log output is stripped from this build,
 * so nothing is called on it.
 */
public interface SakashoLogger {
}

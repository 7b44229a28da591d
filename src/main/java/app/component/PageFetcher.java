/*
 * One method that returns all the pairs as a single String.
 */
package app.component;

/**
 * Gives the joined "name/version" pairs of the registered libraries.
 */
public interface PageFetcher {

    String getVersion();
}

/*
 * Receives work progress as a percentage while calculateAppsCache runs.
 */
package com.free.Scleaner2018.classes;

public interface ProgressPublisher {
    void publish(int percentage);
}

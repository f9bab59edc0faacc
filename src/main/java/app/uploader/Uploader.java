/*
 * A single-method sink for scheduled work; each ResultCallback carries the event that is to be
 * uploaded.
 */
package app.uploader;

import app.scheduling.ResultCallback;

/**
 * Uploads the event of each submitted work and reports the outcome to it through onSchedule.
 */
public interface Uploader {
    void submit(ResultCallback work);
}

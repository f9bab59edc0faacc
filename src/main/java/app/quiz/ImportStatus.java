/*
 * Exposes a word import task and whether it is ready.
 */
package app.quiz;

import app.importer.WordImportTask;

public interface ImportStatus {
    WordImportTask getImportTask();

    Boolean isReady();
}

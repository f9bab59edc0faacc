/*
 * Callback for task progress messages and a final Boolean result.
 */
package app.quiz;

public interface TaskListener {
    void onProgressMessage(String value);

    void onComplete(Boolean result);
}

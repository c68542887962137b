package logic;

/**
 * Callback of a background task, such as PostcodeParseJsonTask.
 */
public interface OnTaskCompleted {
    void onTaskCompleted(String result);

    void onTaskError(String errorResult);
}

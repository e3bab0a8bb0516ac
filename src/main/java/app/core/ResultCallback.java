/*
 * Callback for an int code and a string result, used by PostRequestTask.
 */
package app.core;

public interface ResultCallback {
    public void onResult(int code, String result);
}

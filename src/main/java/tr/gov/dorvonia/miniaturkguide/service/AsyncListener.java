/*
 * Callback receiving a finished request's action name and its response.
 */
package tr.gov.dorvonia.miniaturkguide.service;

public interface AsyncListener {
    void apiTaskCompleted(String action, ApiResponse response);
}

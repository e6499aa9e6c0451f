/*
 * Pairs an HTTP status code with its response entity; both are set in the constructor and only
 * read afterwards.
 */
package tr.gov.dorvonia.miniaturkguide.service;

import org.apache.http.HttpEntity;

/**
 * Status code and body of one executed request.
 */
public class ApiHttpResult {

    private int statusCode;
    private HttpEntity entity;

    public ApiHttpResult(int statusCode, HttpEntity entity) {
        this.statusCode = statusCode;
        this.entity = entity;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HttpEntity getEntity() {
        return entity;
    }
}

/*
 * Holds one call's outcome: a success flag, an error as a resource id or text, a JSON array or
 * text value, and a visit-history flag. Each constructor sets only its own fields, and the rest
 * stay false or null.
 */
package tr.gov.dorvonia.miniaturkguide.service;

import org.json.JSONArray;

public class ApiResponse {

    private boolean success;
    private Integer errorMessageResource;
    private String errorMessage;
    private String sessionKey;
    private JSONArray responseObject;
    private boolean isVisitHistory;

    public boolean isSuccess() {
        return success;
    }

    public boolean isVisitHistory() {
        return isVisitHistory;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public JSONArray getResponseObject() {
        return responseObject;
    }


    /**
     * Returns the Integer resource id when set, else the text, so callers must check the runtime
     * type; both are null on success.
     */
    public Object getErrorMessage() {
        if (errorMessageResource != null)
            return errorMessageResource;
        else
            return errorMessage;
    }

    public ApiResponse(){}

    public ApiResponse(int errorMessageResource){
        this.errorMessageResource = errorMessageResource;
    }

    public ApiResponse(String errorMessage){
        this.errorMessage = errorMessage;
    }

    public ApiResponse(JSONArray responseObject){
        this.success = true;
        this.responseObject = responseObject;
    }

    public ApiResponse(JSONArray responseObject, boolean isVisitHistory){
        this.success = true;
        this.isVisitHistory = isVisitHistory;
        this.responseObject = responseObject;
    }

    /**
     * Used for plain-text replies: the text goes in sessionKey and the flag becomes success.
     */
    public ApiResponse(String sessionKey, boolean isReponse){
        this.success = isReponse;
        this.sessionKey = sessionKey;
    }

}

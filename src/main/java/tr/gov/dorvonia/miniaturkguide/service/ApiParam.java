package tr.gov.dorvonia.miniaturkguide.service;

/**
 * Action name, action type (see AsyncClient) and the parameters of one API call.
 */
public class ApiParam {

    private String action;
    /**
     * 0 unless setActionType is called.
     */
    private int actionType;
    private Object params;
    /**
     * 0 until setParams sets 5; no other method here changes it.
     */
    private int paramType;

    public ApiParam(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public Object getParams() {
        return params;
    }

    /**
     * Form fields joined as one string, for example "ContentId=12&AppLanguageId=1"; param type 5
     * makes ApiClient send them as the request body.
     */
    public void setParams(String params) {
        this.params = params;
        this.paramType = 5;
    }

    public int getParamType() {
        return paramType;
    }
}

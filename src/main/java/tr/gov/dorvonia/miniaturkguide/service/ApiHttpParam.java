package tr.gov.dorvonia.miniaturkguide.service;

/**
 * One key and value of a param type 3 request, sent as a field of a JSON object.
 */
public class ApiHttpParam {

    private String key;
    /**
     * Any type; this class does no conversion.
     */
    private Object value;

    public ApiHttpParam(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}

/*
 * Sends POST requests to a fixed visitor-service base address and turns each reply into an
 * ApiResponse. Every public method follows the same path. createHttpPostRequest fills the shared
 * client and request fields, getURI appends the action, the body is chosen by param type, and
 * executeRequest runs the call. The reply is then read either as a JSON array by getResponseObject
 * or as plain text. IO and JSON errors raised inside the try blocks are not rethrown: timeouts
 * become a string resource id and other errors become their message.
 */
package tr.gov.dorvonia.miniaturkguide.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.SerializableEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.dorvonia.miniaturkguide.R;

public class ApiClient {

    /**
     * Replaced on each call by createHttpPostRequest together with request, and executeRequest
     * reads both. Each call on an instance therefore discards the previous call's client and
     * request.
     */
    private DefaultHttpClient client;
    private HttpRequestBase request;
    private String URL;

    public ApiClient(){
        URL = "https://guide-api.example/webapi/visitorservice.asmx";
    }

    /**
     * Gives a successful response holding the parsed array on status 200, otherwise an error
     * response. Unlike the visit methods, it leaves the visit-history flag false. A 200 with an
     * empty body still counts as success, with a null array.
     */
    public ApiResponse post(ApiParam apiParams){
        ApiHttpResult result;
        ApiResponse response;
        JSONArray responseObject;

        createHttpPostRequest();
        // getURI runs before the try, so an action that URI.create rejects throws
        // IllegalArgumentException out of this method instead of becoming an error response.
        request.setURI(getURI(apiParams.getAction()));
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");

        try {
            // With null params, or a type other than 3, 4 or 5, no entity is set and the POST has
            // no body. Type 3 sends the key/value list as one JSON object, type 4 sends the
            // Java-serialized object, and type 5 sends its String.valueOf text.
            if (apiParams.getParams() != null){
                if (apiParams.getParamType() == 3){
                    ((HttpPost)request).setEntity(
                            new StringEntity(getParams((List<ApiHttpParam>)apiParams.getParams())));
                }
                else if (apiParams.getParamType() == 4){
                    ((HttpPost)request).setEntity(
                            new SerializableEntity((Serializable)apiParams.getParams(),false));
                }
                else if (apiParams.getParamType() == 5){
                    ((HttpPost)request).setEntity(new StringEntity(String.valueOf(apiParams.getParams())));
                }
            }

            result = executeRequest();
            // Null when the body is empty.
            responseObject = getResponseObject(result.getEntity());

            // If the returned array has fewer than two elements, getString(1) throws
            // JSONException, and that exception's message becomes the error.
            if(result.getStatusCode() != HttpStatus.SC_OK) {
                // On a non-200 status the error text is taken from index 1 of the returned array,
                // or is the status code when the body is empty.
                response = new ApiResponse(responseObject == null ? String.valueOf(result.getStatusCode()) : responseObject.getString(1));
            } else {

                response = new ApiResponse(responseObject);
            }


        } catch (IOException e) {
            // Classes are compared exactly, so only these two types map to the timeout resource.
            // Any other IOException, a subclass of either included, yields its message.
            if (e.getClass() == ConnectTimeoutException.class || e.getClass() == SocketTimeoutException.class)
                response = new ApiResponse(R.string.error_connection_timeout);
            else
                response = new ApiResponse(e.getMessage());
        } catch (JSONException e) {
            // Also covers a body that is not JSON array text, whatever the status.
            response = new ApiResponse(e.getMessage());
        }
        return response;
    }

    /**
     * Reads the body as text without parsing, joins its lines without separators and strips every
     * double quote, so a quoted "abc" becomes abc. A 200 stores that text in the session-key
     * field; any other status makes it the error message, which is empty for an empty body.
     */
    public ApiResponse stringResponse(ApiParam apiParams){
        ApiHttpResult result;
        ApiResponse response;

        createHttpPostRequest();
        request.setURI(getURI(apiParams.getAction()));
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");

        try {
            if (apiParams.getParams() != null){
                if (apiParams.getParamType() == 3){
                    ((HttpPost)request).setEntity(
                            new StringEntity(getParams((List<ApiHttpParam>)apiParams.getParams())));
                }
                else if (apiParams.getParamType() == 4){
                    ((HttpPost)request).setEntity(
                            new SerializableEntity((Serializable)apiParams.getParams(),false));
                }
                else if (apiParams.getParamType() == 5){
                    ((HttpPost)request).setEntity(new StringEntity(String.valueOf(apiParams.getParams())));
                }
            }

            result = executeRequest();

            InputStream is = result.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
            is.close();
            String clean = sb.toString().replace("\"", "");

            // Marked successful only on a 200; on any other status the body is the error text.
            response = result.getStatusCode() == HttpStatus.SC_OK ? new ApiResponse(clean,true) : new ApiResponse(clean);


        } catch (IOException e) {
            if (e.getClass() == ConnectTimeoutException.class || e.getClass() == SocketTimeoutException.class)
                response = new ApiResponse(R.string.error_connection_timeout);
            else
                response = new ApiResponse(e.getMessage());
        }
        return response;
    }

    /**
     * Same flow as post, but a 200 also sets the visit-history flag, so isVisitHistory returns
     * true on success.
     */
    public ApiResponse getClientVisitHistory(ApiParam apiParams){
        ApiHttpResult result;
        ApiResponse response;
        JSONArray responseObject;

        createHttpPostRequest();
        request.setURI(getURI(apiParams.getAction()));
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");

        try {
            if (apiParams.getParams() != null){
                if (apiParams.getParamType() == 3){
                    ((HttpPost)request).setEntity(
                            new StringEntity(getParams((List<ApiHttpParam>)apiParams.getParams())));
                }
                else if (apiParams.getParamType() == 4){
                    ((HttpPost)request).setEntity(
                            new SerializableEntity((Serializable)apiParams.getParams(),false));
                }
                else if (apiParams.getParamType() == 5){
                    ((HttpPost)request).setEntity(new StringEntity(String.valueOf(apiParams.getParams())));
                }
            }

            result = executeRequest();
            responseObject = getResponseObject(result.getEntity());

            if(result.getStatusCode() != HttpStatus.SC_OK) {
                response = new ApiResponse(responseObject == null ? String.valueOf(result.getStatusCode()) : responseObject.getString(1));
            } else {

                response = new ApiResponse(responseObject, true);
            }


        } catch (IOException e) {
            if (e.getClass() == ConnectTimeoutException.class || e.getClass() == SocketTimeoutException.class)
                response = new ApiResponse(R.string.error_connection_timeout);
            else
                response = new ApiResponse(e.getMessage());
        } catch (JSONException e) {
            response = new ApiResponse(e.getMessage());
        }
        return response;
    }

    /**
     * Behaves exactly like getClientVisitHistory: a 200 gives a successful response with the
     * visit-history flag set.
     */
    public ApiResponse postClientVisit(ApiParam apiParams){
        ApiHttpResult result;
        ApiResponse response;
        JSONArray responseObject;

        createHttpPostRequest();
        request.setURI(getURI(apiParams.getAction()));
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");

        try {
            if (apiParams.getParams() != null){
                if (apiParams.getParamType() == 3){
                    ((HttpPost)request).setEntity(
                            new StringEntity(getParams((List<ApiHttpParam>)apiParams.getParams())));
                }
                else if (apiParams.getParamType() == 4){
                    ((HttpPost)request).setEntity(
                            new SerializableEntity((Serializable)apiParams.getParams(),false));
                }
                else if (apiParams.getParamType() == 5){
                    ((HttpPost)request).setEntity(new StringEntity(String.valueOf(apiParams.getParams())));
                }
            }

            result = executeRequest();
            responseObject = getResponseObject(result.getEntity());

            if(result.getStatusCode() != HttpStatus.SC_OK) {
                response = new ApiResponse(responseObject == null ? String.valueOf(result.getStatusCode()) : responseObject.getString(1));
            } else {

                response = new ApiResponse(responseObject, true);
            }


        } catch (IOException e) {
            if (e.getClass() == ConnectTimeoutException.class || e.getClass() == SocketTimeoutException.class)
                response = new ApiResponse(R.string.error_connection_timeout);
            else
                response = new ApiResponse(e.getMessage());
        } catch (JSONException e) {
            response = new ApiResponse(e.getMessage());
        }
        return response;
    }

    /**
     * Both timeouts are 10000 ms, so a connect or a read that stalls for ten seconds ends in the
     * caller's timeout branch. The new HttpPost has no URI or entity; callers set them before
     * executeRequest.
     */
    private void createHttpPostRequest(){
        client = new DefaultHttpClient();

        final HttpParams httpParameters = client.getParams();
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        request = new HttpPost();
    }

    /**
     * Pairs the status code with the unread entity; the caller consumes the body afterwards.
     */
    private ApiHttpResult executeRequest() throws IOException {
        HttpResponse httpResponse = client.execute(request);
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        return new ApiHttpResult(statusCode, httpResponse.getEntity());
    }

    /**
     * Reads the whole entity as UTF-8, dropping line terminators, and parses it as a JSON array.
     * An empty body returns null, while any other non-array text throws JSONException.
     */
    private JSONArray getResponseObject(HttpEntity httpEntity)
            throws IOException, JSONException {
        JSONArray jsonArray = null;
        InputStream is = httpEntity.getContent();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
        StringBuilder sb = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null)
        {
            sb.append(line);
        }
        is.close();

        String responseString = sb.toString();

        if(!responseString.isEmpty())
            jsonArray = new JSONArray(responseString);

        return jsonArray;
    }

    /**
     * A repeated key keeps the last value put, a pair that put rejects is skipped, and an empty
     * list gives {}.
     */
    private String getParams(List<ApiHttpParam> params) {
        JSONObject jo = new JSONObject();
        for (ApiHttpParam paramater : params) {
            try {
                jo.put(paramater.getKey(), paramater.getValue());
            } catch (JSONException e) { }
        }

        return jo.toString();
    }

    /**
     * Joins base address and action with a slash: action GetList gives
     * .../visitorservice.asmx/GetList.
     */
    private URI getURI(String action){
        return URI.create(String.format("%s/%s", URL, action));
    }
}

/*
 * Runs one ApiClient call on an AsyncTask background thread and hands the result, with the action
 * name, to an optional listener.
 */
package tr.gov.dorvonia.miniaturkguide.service;

import android.os.AsyncTask;

public class AsyncClient extends AsyncTask<Void, Void, ApiResponse> {

    private AsyncListener listener;
    private ApiParam apiParams;

    protected AsyncClient() { }

    public AsyncClient(ApiParam apiParams) {
        this();
        this.apiParams = apiParams;
    }

    public AsyncClient(ApiParam apiParams, AsyncListener listener) {
        this(apiParams);
        this.listener = listener;
    }

    @Override
    protected ApiResponse doInBackground(Void... voids) {
        ApiClient client = new ApiClient();

        // Action type 2, 7, 8 or 9 selects post, stringResponse, getClientVisitHistory or
        // postClientVisit. Any other type returns null, which the listener then receives.
        return apiParams.getActionType() == 2 ? client.post(apiParams)
                : apiParams.getActionType() == 7 ? client.stringResponse(apiParams)
                : apiParams.getActionType() == 8 ? client.getClientVisitHistory(apiParams)
                : apiParams.getActionType() == 9 ? client.postClientVisit(apiParams)
                : null;
    }

    @Override
    protected void onPostExecute(ApiResponse apiResponse) {
        super.onPostExecute(apiResponse);
        // Runs on the UI thread after doInBackground; without a listener the result is dropped.
        if (listener != null)
            listener.apiTaskCompleted(apiParams.getAction(), apiResponse);
    }
}

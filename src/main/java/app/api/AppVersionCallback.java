/*
 * Turns the Retrofit outcome of the app-version call into calls on a ResponseCallback listener.
 * Success needs both a successful HTTP status and a result code of "0000" in the body, and only
 * then does the listener receive the inner data. Every other outcome, including network errors,
 * reaches the listener's onFailure as a RuntimeException. Each listener call is skipped when the
 * listener is null.
 */
package app.api;

import app.api.model.AppVersionData;
import app.api.model.response.ApiResponse;
import app.api.model.response.ResultData;
import app.callback.ResponseCallback;
import app.common.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppVersionCallback implements Callback<ApiResponse<ResultData<AppVersionData>>> {

    public final ResponseCallback listener;

    public AppVersionCallback(ApiBase apiBase, ResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<ApiResponse<ResultData<AppVersionData>>> call, Response<ApiResponse<ResultData<AppVersionData>>> response) {

        // isSuccessful is true only for codes 200 through 299, so a 300 response takes the else
        // branch.
        if (response.isSuccessful()) {    // Http status Code 200~300
            ApiResponse<ResultData<AppVersionData>> apiResponse = response.body();
            Logger.logMessage("appVer :" + apiResponse);
            // Api 내부에서 성공적인 statusCode
            if ("0000".equals(apiResponse.result.code)) {
                // onResponse callback
                if (listener != null) {
                    listener.onResponse(apiResponse.result.data);
                }
            } else {
                // Api 에서 실패 Code return 케이스 처리
                if (listener != null) {
                    // The server's message becomes the exception text, so the listener can show
                    // why the API refused.
                    listener.onFailure(new RuntimeException(apiResponse.result.message));
                }
            }
        } else {    // Http status Code 300 이상
            Logger.logMessage("onResponse.fail: "+response);
            if (listener != null) {
                // The exception text is the Response's string form, which includes the HTTP status
                // code.
                listener.onFailure(new RuntimeException(response.toString()));
            }
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<ResultData<AppVersionData>>> call, Throwable t) {
        // Network 를 통한 에러 핸들링
        Logger.logMessage("onFailure : "+ t);
        if (listener != null) {
            // The original Throwable is kept as the cause of the wrapping RuntimeException.
            listener.onFailure(new RuntimeException(t));
        }
    }


}

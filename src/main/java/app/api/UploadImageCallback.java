/*
 * Delivers the result of the image upload to a ResponseCallback listener in the same way as the
 * app-version callback. A 2xx status with result code "0000" passes the inner UploadData to
 * onResponse. A failing result code passes the server message to onFailure, and a non-2xx status
 * passes the response's string form. Unlike the app-version callback, it logs every response
 * before checking it and hands transport errors to the listener unwrapped.
 */
package app.api;

import app.api.model.UploadData;
import app.api.model.response.ApiResponse;
import app.api.model.response.ResultData;
import app.callback.ResponseCallback;
import app.common.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadImageCallback implements Callback<ApiResponse<ResultData<UploadData>>> {

    public final ResponseCallback listener;

    public UploadImageCallback(ApiBase apiBase, ResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<ApiResponse<ResultData<UploadData>>> call, Response<ApiResponse<ResultData<UploadData>>> response) {
        // Runs for every HTTP response, including error statuses, so the log line appears before
        // the outcome is known.
        Logger.logMessage("Upload success : " + response);
        if (response.isSuccessful()) {
            ApiResponse<ResultData<UploadData>> apiResponse = response.body();

            // For example, a code of "0001" gives false and goes to the failure branch.
            boolean success = "0000".equals(apiResponse.result.code);
            Logger.logMessage("onResponse.success: "+success);
            if (success) {
                // onResponse callback
                if (listener != null) {
                    listener.onResponse(apiResponse.result.data);
                }
            } else {
                // Api 에서 실패 Code return 케이스 처리
                if (listener != null) {
                    listener.onFailure(new RuntimeException(apiResponse.result.message));
                }
            }

        } else {    // Http status Code 300 이상
            Logger.logMessage("onResponse.fail: "+response);
            if (listener != null) {
                listener.onFailure(new RuntimeException(response.toString()));
            }
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<ResultData<UploadData>>> call, Throwable t) {
        // Transport failures reach the listener as failures too.
        Logger.logWarningWithTag("Upload error:", t.getMessage());
        if (listener != null) {
            // The Throwable is passed as is, not wrapped in a RuntimeException.
            listener.onFailure(t);
        }
    }
}

/*
 * Declares the server endpoints as Retrofit interface methods, each a POST to a fixed path. Each
 * returns a Call whose body is converted into ApiResponse wrapping ResultData of the matching data
 * type.
 */
package app.api;

import app.api.model.AppVersionData;
import app.api.model.UploadData;
import app.api.model.response.ApiResponse;
import app.api.model.response.ResultData;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/*
 * Http Method 와 URL 을 사용하는 API 를 Interface 메소드로 선언
 **/
public interface ApiService {

    /**
     * The JsonObject is sent as the JSON request body.
     */
    @POST("/api/getAppVer")
    Call<ApiResponse<ResultData<AppVersionData>>> getAppVer(
            @Body JsonObject param
    );

    /**
     * Multipart request with one part, which the caller builds beforehand.
     */
    @Multipart
    @POST( "/api/putUploadImage")
    Call<ApiResponse<ResultData<UploadData>>> putUploadImage(
            @Part MultipartBody.Part part
    );

}

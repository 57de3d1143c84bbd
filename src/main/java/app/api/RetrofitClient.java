package app.api;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*
 * Retrofit 객체 생성을 위한 Builder 를 static 으로 보관한다.
 * createService 호출 시 Client 에 Logging Interceptor 가 없다면 추가 후 Retrofit 객체를 다시 생성 한다.
 *
 * From.Server → To. Client
 * 응답 : Gson converter 로 원하는 type 으로 변환
 **/
public class RetrofitClient {

    public static Retrofit retrofit;
    public static HttpLoggingInterceptor loggingInterceptor;
    public static OkHttpClient.Builder httpClientBuilder;
    public static Retrofit.Builder retrofitBuilder;

    static {
        // 서버 endpoint (system property shop.api.url points it elsewhere), GSON 으로 Converting
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(System.getProperty("shop.api.url", "https://www.shop-service.example/"))
                .addConverterFactory(GsonConverterFactory.create(new Gson()));

        // Until the first createService call, this instance uses a default client without the
        // header or logging interceptors.
        retrofit = retrofitBuilder.build();

        //Logging - okhttp3 Logging 설정
        loggingInterceptor = new HttpLoggingInterceptor();
        // BODY logs the full headers and bodies of every request and response.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        httpClientBuilder = new OkHttpClient.Builder();
    }

    /**
     * Header 변경
     */
    public static <S> S createService(Class<S> serviceClass) {
        // Add interceptor to client-builder
        httpClientBuilder.addInterceptor(new Interceptor() {
            // Every createService call adds another of these to the shared builder, but only the
            // client built on the first call is used, so that client holds exactly one.
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.header("Content-Type","application/json");
                requestBuilder.header("osType","a");
                // Method and body pass through unchanged; only headers differ.
                requestBuilder.method(original.method(), original.body());
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // addInterceptor 에 Logging Interceptor 가 적용되어 있지 않다면 addInterceptor 추가
        if(!httpClientBuilder.interceptors().contains(loggingInterceptor)){
            // The header interceptor is added first, so the log shows the headers set above.
            httpClientBuilder.addInterceptor(loggingInterceptor);
            //okhttp3 로 설정한 Client 를 추가 후 Retrofit 객체를 다시 생성 한다.
            retrofitBuilder.client(httpClientBuilder.build());
            // Later calls skip this and reuse the same Retrofit instance.
            retrofit = retrofitBuilder.build();
        }

        //Retrofit 클라이언트 객체 설정이 완료되었다면, Retrofit 을 통해 만들어진 ServiceInterface 를 반환 한다.
        return retrofit.create(serviceClass);
    }


}

/*
 * Sends encrypted POST requests to the configured API server through the shared Volley queue and
 * reports results as a (code, JSON) callback. request checks each call against the license flags,
 * connectivity and device-certificate status, records an ApiLog for calls other than collectLog.m,
 * encrypts the parameters and queues the request. handleResponse decrypts the reply, stores the
 * log, enforces a session window and checks for code "000". Device certification runs on demand
 * before a call and again after session expiry, and on success the original call is re-issued with
 * the same url, params and callback.
 */
package app.api2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import c.c.a.a.d.l.r;

import app.api.log.DeviceCert;
import app.crypto.Decryptor;
import app.crypto.Encryptor;
import app.db.MessageDatabase;
import app.message.ApiLog;
import app.popup.util.DebugLog;
import app.popup.util.PrefsStore;
import app.popup.util.StringUtils;
import app.popup.util.TmsSettings;
import app.push.Api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tms.sdk.api.APIException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiClient implements Api {
	/**
	 * The single RequestManager from SingletonHolder, so every ApiClient adds its requests to the
	 * same Volley queue.
	 */
	public final RequestManager requestManager;

    public Context context;
    public PrefsStore prefs;
    public ApiLog apiLog;
    public MessageDatabase logDb;
    /**
     * Last value read from pref_devicecert_status; only "devicecert_complete" lets ordinary calls
     * skip certification.
     */
    public String deviceCertStatus;
    /**
     * Set on each call in request: false only for collectLog.m.
     */
    public Boolean logEnabled = false;

	public interface ResponseCallback {
        public void onResult(String code, JSONObject jObject);
    }
	
	public ApiClient(Context context) {	      
		this.context = context;
		prefs = new PrefsStore(context);
		apiLog = new ApiLog();
		logDb = MessageDatabase.getInstance(context);
		requestManager = RequestManager.SingletonHolder.INSTANCE;
	}  
	
	/**
	 * Validates and sends one API call. Failures before queuing are turned into a callback with
	 * their code instead of being thrown, and a call without completed device certification is
	 * deferred. Synchronized so that the shared apiLog and deviceCertStatus fields are not
	 * overwritten mid-call by another thread.
	 */
	public synchronized void request(final String url, final JSONObject params, final ResponseCallback callback) throws Exception{
		DebugLog.info("API:request=" + url);

		try {
			// License flag E or sdk_lock_flag Y blocks every call with 907; flag P lets through
			// only deviceCert.m, and only when isNextDay holds.
			if ("E".equals(TmsSettings.getLicenseFlag(context)) || "Y".equals(r.a(context, "sdk_lock_flag"))) {
				throw new APIException("907", "SDK License Expired");
			} else if ("P".equals(TmsSettings.getLicenseFlag(context))) {
				String beforeDate = r.a(context, "license_yesterday");
				String today = r.d();
				boolean isNextDay = false;
				
				try {
  				    // If this comparison throws, isNextDay stays false and the call fails with
  				    // 906.
  				    isNextDay = r.d(beforeDate, today);
				} catch (Exception e) {
				    
                    /* ignore */					
				}
				
				// On the allowed path, license_yesterday is overwritten with today, so the next
				// deviceCert.m call is checked against that new value.
				if(!"deviceCert.m".equals(url) || !isNextDay)
					throw new APIException("906", "SDK License Pending");
				else 
					r.a(context, "license_yesterday", today);
			}
			
			if (url == null || "".equals(url)) {
				throw new APIException("904", "url is null");
			}

			// collectLog.m is kept out of apiLog. Each logged call fills its own ApiLog, which
			// handleResponse completes with that call's reply.
			if ("collectLog.m".equals(url))
			    logEnabled = false;
			else
			    logEnabled = true;
			
			if (logEnabled) {
    			apiLog = new ApiLog();
    			apiLog.date = r.d();
    			apiLog.time = r.timeOfDay();
    			apiLog.logTypeFlag = "A";
    			// Drops the last two characters; for example, "clickMsg.m" becomes "clickMsg".
    			apiLog.api = url.substring(0, url.length()-2);
    			apiLog.param = String.valueOf(params);
			}
			
			// The call fails with 902 only when neither Wi-Fi nor mobile is connected or
			// connecting.
			if (!((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting() &&
					!((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
				throw new APIException("902", "network not available");			
			}
			
			// 서버 URL 
			String SERVER_URL = TmsSettings.getApiServerUrl(context);
			DebugLog.debug(" SERVER_URL + url = " + SERVER_URL + url);
			
			// DeviceCert 상태체크
			SharedPreferences setting = context.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
			
			// A read error falls back to an empty status, which sends the call through device
			// certification below.
			try {
				deviceCertStatus = setting.getString("pref_devicecert_status", "");
			} catch (Exception e) {
				e.printStackTrace();
				deviceCertStatus = "";
			}
			
			// DeviceCert가 진행되지 않았으면 device cert 진행
			if(!"deviceCert.m".equals(url) && !"collectLog.m".equals(url) && !"devicecert_complete".equals(deviceCertStatus)) {
	 	    		
	    		DebugLog.debug(" DeviceCert Status -> " + deviceCertStatus);			
	    		
    			// Marks progress before certifying. The current call is not queued here; it is
    			// re-issued from the certification callback after the status is saved as complete,
    			// so it runs through every check again.
    			TmsSettings.saveDeviceCertStatus(context, "devicecert_progress");
    			
    			DeviceCert deviceCert = new DeviceCert(context);
    			deviceCert.requestDeviceCert(new ResponseCallback() {
    				
					@Override
					public void onResult(String code, JSONObject jObject) {
						try {
							if("000".equals(code)) {
    		    				TmsSettings.saveDeviceCertStatus(context, "devicecert_complete");  
    		    				// api 재호출.
    		    				request(url, params, callback);
							} else {
    		    				TmsSettings.saveDeviceCertStatus(context, "devicecert_fail");
    		    				// On failure the caller gets the certification's own code and
    		    				// JSON, not a reply for the original call.
    		    				if(callback != null) callback.onResult(code, jObject);
							}
						} catch (Exception e) {
							DebugLog.error(e.getMessage());
						}
					}
				});
    			// Stops here, so nothing is sent until certification answers.
    			return;
	    		
	    	}
			
			// This check comes after the certification gate, so null params still trigger
			// certification first and fail with 905 only on the re-issued call.
			if (params == null || "".equals(params.toString())) {
				throw new APIException("905", "params are null");
			}
			
			DebugLog.debug(" params(json) = " + params.toString());
			
			final String encryptedParam = encryptParams(url, params.toString());
			
			DebugLog.debug(" encryptedParam:" + encryptedParam);
			
			// A stored -1 falls back to a 2500 ms timeout and 1 retry; a stored 5000, for example,
			// gives a 5000 ms socket timeout.
			int timeoutPref = prefs.getInt("pref_network_timeout");
			final int MY_SOCKET_TIMEOUT_MS = timeoutPref == -1 ? 2500 : timeoutPref;
			int retryPref = prefs.getInt("pref_network_retry_count");
			final int MAX_RETRIES = retryPref == -1 ? 1 : retryPref;
			
			// Captured in a final local because the next request call replaces the apiLog field
			// before this call's reply arrives; null makes handleResponse skip logging.
			final ApiLog requestLog = logEnabled ? apiLog : null;
			
			StringRequest stringRequest = new StringRequest(Request.Method.POST, SERVER_URL + url,
					 new Response.Listener<String>() {
						 
					     @Override
					     public void onResponse(String response) {
					    	 handleResponse(url, params, requestLog, response, callback); 
					     }
					 },
					 
					 new Response.ErrorListener() {
					     @Override
					     public void onErrorResponse(VolleyError error) {
					    	 
					    	 // Volley errors become a synthetic reply with code 902 whose msg
					    	 // holds the error body text. handleResponse treats it like a server
					    	 // reply, and it fails there because 902 is not "000".
					    	 JSONObject jObject = new JSONObject();
					    	 
					    	 try {
					    	     
					    	     String jString = "";
								 
								 if (error.networkResponse != null && error.networkResponse.data != null) {
								     jString = new String(error.networkResponse.data, "UTF-8");
								 }
								 
								 jObject.put("code", "902");
					             
								 if (!TextUtils.isEmpty(jString)) { //String과 비교
									 jObject.put("msg" , "[http] status code("+jString+")");								 
					             } else {
									 jObject.put("msg" , "[http] status code(unknown)");								 
					             }
								 
								 
					    	 } catch(Exception e) {
					    		 e.printStackTrace();
					    	 }
					    	 
							 handleResponse(url, params, requestLog, jObject.toString(), callback); 
							 
					     }
					 }
					){  
				    @Override  
				    public Map<String, String> getParams() throws AuthFailureError {  
						// The request body carries only the encrypted payload, under form field d.
						Map<String, String> params = new HashMap<String, String>();

						params.put("d", encryptedParam);
		
						DebugLog.debug(" params(map):" + params.toString());
						return params;

					}  
			    };  

			// DEFAULT_BACKOFF_MULT scales the timeout on each retry; caching is off, so every send
			// reaches the network.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			stringRequest.setShouldCache(false);
			
			// With no queue the request is not sent and no callback fires.
			if (requestManager.queue != null) {
                requestManager.queue.add(stringRequest);
            }

		} catch (Exception e) {
			// A failure that is not an APIException is reported as 902 with the exception's
			// message.
			String errCode = "902";
			String errMsg = "";
			if (e instanceof APIException) {
				errCode = ((APIException) e).getCode();
			}

			if(e instanceof APIException) {
				errMsg = ((APIException) e).getMsg();
			} else {
				errMsg = e.getMessage();
			}

			JSONObject jObject = new JSONObject();
			jObject.put("code", errCode);
			jObject.put("msg", errMsg);

			DebugLog.error(errMsg);
			if(callback != null) callback.onResult(errCode, jObject);
		}

	}

	
	/**
	 * Returns true and calls back with success only when the reply's code is "000". On failure the
	 * callback gets whatever code and jObject were parsed before the exception, so a server error
	 * code reaches the caller together with its full reply. Code 105 instead triggers
	 * certification and a retry.
	 */
	public final boolean handleResponse(final String url, final JSONObject params, final ApiLog requestLog, String responseString, final ResponseCallback callback) {
		String code = null;
		JSONObject jObject = null;
		
		try {
			if (responseString == null || "".equals(responseString)) {
				throw new APIException("903", "not response");
			}
			
			DebugLog.debug(" result:" + responseString);

            try { 
                if (!StringUtils.isJson(responseString)) {
    			    // Replies that are not JSON are taken as encrypted: deviceCert.m replies use
    			    // the constant key, others use the key from TmsSettings. If decryption throws
    			    // or returns null, the text is kept as is and parsing below fails.
    			    String decrypt = Decryptor.decrypt(responseString, isDeviceCertUrl(url) ? "ENC_KEY_PLACEHOLDER" : TmsSettings.getEncKey(context));

    			    if (decrypt != null)
    					responseString = decrypt;
                }
			} catch (Exception e) {}	

			DebugLog.debug(" result decrypted String:" + responseString);			

			// requestLog is null for collectLog.m, and rows are written only when api_log_flag is
			// Y; the stored result is the decrypted reply, error replies included.
			if(requestLog != null) {
			    requestLog.result = responseString;
				if ("Y".equals(r.a(context, "api_log_flag"))) {			    
				    logDb.insertLog(requestLog);
				}
			}
		
			long date = System.currentTimeMillis();
						
			// deviceCert.m replies skip this check, so certification can still succeed after
			// expiry.
			if (url.indexOf("deviceCert.m") < 0) {
				long before = Long.parseLong(prefs.getString("pref_last_api_time"));
				
				DebugLog.info(" diffTime:" + (date - before));
				
				// session expires after 30 minutes
				if ((before + 1800000L) < date) {
					// For example, with before 1,000,000 and date 2,800,001: 1,000,000 + 1,800,000
					// = 2,800,000, which is less than 2,800,001, so the session has expired.
					throw new APIException("105", "expired session");
				}
				
			}
			
	        //현재시간 저장
			prefs.putString("pref_last_api_time", "" + date);
			
			// The timestamp is saved before parsing, so any reply that passes the session check
			// renews the session, even one carrying an error code.
			jObject = new JSONObject(responseString);
			code = jObject.getString("code");
			String msg = jObject.getString("msg");

			// Response에 오류파라미터 존재 할경우
			if (!"000".equals(code)) {
				// Any code other than "000" becomes an APIException that carries the server's msg.
				throw new APIException(code, msg);
			}
			
			DebugLog.info("API:success");
			
			if(callback != null) callback.onResult(code, jObject);
			
			return true;
			
		} catch (Exception e) {
			
			DebugLog.error(e.getMessage());
			
			// 세션타임 아웃일 경우
			if (e instanceof APIException && "105".equals(((APIException) e).getCode())) {	
				
				// Expiry sets the status to devicecert_pending and runs certification. On success
				// the same call is re-issued from the top of request, and only then does the
				// caller hear back; on failure the caller gets the certification's reply.
				TmsSettings.saveDeviceCertStatus(context, "devicecert_pending");
				
				DeviceCert dobj = new DeviceCert(context);
    			dobj.requestDeviceCert(new ResponseCallback() {
    				
					@Override
					public void onResult(String code, JSONObject jObject) {
						try {
							if("000".equals(code)) {
                                TmsSettings.saveDeviceCertStatus(context, "devicecert_complete");
                                // 이 API 재호출.					    		    				
                                request(url, params, callback);
							} else {
								if(callback != null) callback.onResult(code, jObject);
							}
						} catch (Exception e) {
							DebugLog.error(e.getMessage());
						}
					}
				});				
				
			} else {
				if(callback != null) callback.onResult(code, jObject);
			}
			return false;
		}
	}
	

	/**
	 * Substring match, so any url containing deviceCert.m counts, unlike the exact comparisons in
	 * request.
	 */
	public final boolean isDeviceCertUrl(String url) {
		return url.indexOf("deviceCert.m") > -1;
	}
	
	
	/**
	 * deviceCert.m payloads are encrypted once with the constant key. Other payloads are encrypted
	 * with encKey, wrapped as {"id": appUserId, "data": ...}, and the wrapper is encrypted again
	 * with the constant key. encKey comes from decrypting the enc_key value; an empty id or key
	 * throws 901, which request reports before anything is queued.
	 */
	public final String encryptParams(String url, String params) throws Exception {
		if(url.indexOf("deviceCert.m") > -1) {
			return Encryptor.encrypt(params, "ENC_KEY_PLACEHOLDER");
		} else {
			JSONObject paramJson = new JSONObject();
			String appUserId = TmsSettings.getAppUserId(context);
			String encKey = Decryptor.decrypt(r.a(context, "enc_key"), "ENC_KEY_SECRET_PLACEHOLDER");		
			
			if(StringUtils.anyEmpty(new String[]{appUserId, encKey})) {
				throw new APIException("901", "appUserId or encKey is null, have to call deviceCert before");
			}
			
			paramJson.put("id", appUserId);
			paramJson.put("data", Encryptor.encrypt(params, encKey));
			return Encryptor.encrypt(paramJson.toString(), "ENC_KEY_PLACEHOLDER");
		}
	}
}

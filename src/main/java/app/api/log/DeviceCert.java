/*
 * Registers the device with the server and applies the server's reply. requestDeviceCert first
 * clears the local log tables when the customer id differs from the value r.a returns for
 * "logined_cust_id". If no UUID exists yet it derives one from ANDROID_ID, and if no push token is
 * held it fetches one; it then posts buildDeviceInfo to deviceCert.m. On result code "000",
 * saveCertResponse saves the user id and encrypted key, applies the license, halt and MQTT flags,
 * resends pending read and click lists, and may call sendDailyLog. The caller's callback, when not
 * null, gets the result after that handling.
 */
package app.api.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import app.api2.ApiClient.ResponseCallback;
import app.crypto.Encryptor;
import app.gcm.token.TokenFetchTask;
import app.mqtt.MqttService;
import app.mqtt.RestartReceiver;
import app.popup.util.DebugLog;
import app.popup.util.MqttUtils;
import app.popup.util.PropertiesLoader;
import app.popup.util.StringUtils;
import app.popup.util.TmsSettings;

import c.c.a.a.d.l.r;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCert extends ApiBase {
	public DeviceCert(Context context) {
		super(context);
	}

	/**
	 * Builds the deviceCert.m request body from settings, package and Build data. A failed lookup
	 * falls back to "unknown" for appVer or "" for osVer, naCode and langCode, so one bad value
	 * does not drop the whole payload. Returns null only when a JSONException escapes one of the
	 * outer put calls.
	 */
	public JSONObject buildDeviceInfo() {
		try {
			JSONObject json = new JSONObject();

			json.put("appKey", TmsSettings.getAppKey(context));
			json.put("uuid", TmsSettings.getUuid(context));
			json.put("pushToken", TmsSettings.getRegistrationId(context));

			String version = "unknown";

			try {
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			json.put("appVer", version);
			json.put("custId", TmsSettings.getCustId(context));
			json.put("sdkVer", "3.4.7");
			json.put("os", "A");
			String osVer = "";
			try {
				osVer = Build.VERSION.RELEASE;
			} catch (Exception e) {
				e.printStackTrace();
			}
			json.put("osVer", osVer);
			json.put("device", Build.MODEL);
			json.put("sessCnt", "1");
			String naCode = "";
			try {
				// Android N and later use MqttUtils.getBestLocale and older versions use
				// MqttUtils.getLocale; langCode below repeats the same choice.
				Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? MqttUtils.getBestLocale(context) : MqttUtils.getLocale(context);
				naCode = locale.getCountry();
			} catch (Exception e) {
				e.printStackTrace();
			}
			json.put("naCode", naCode);
			String langCode = "";
			try {
				Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? MqttUtils.getBestLocale(context) : MqttUtils.getLocale(context);
				langCode = locale.getLanguage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			json.put("langCode", langCode);

			return json;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Passes the "yesterday" value and r.d() to r.d; any exception there leaves isNewDay false.
	 * When isNewDay is true, "N" is passed to r.a under "oneday_log". If r.a then returns "N" for
	 * that key, the upload below is skipped.
	 */
	public final void sendDailyLog() {
		String yesterday = r.a(context, "yesterday");
		String today = r.d();
		boolean isNewDay = false;
		try {
			isNewDay = r.d(yesterday, today);
		}catch (Exception e) {
		}

		if(isNewDay) {
			r.a(context, "oneday_log", "N");
		}

		String historyMessage = r.a(context, "oneday_log");
		if(!"N".equals(historyMessage)) {
			// An empty "yesterday" value is replaced by r.d() and passed back to r.a, so buildLogs
			// never receives an empty string here.
			if(yesterday.equals("")) {
				yesterday = r.d();
				r.a(context, "yesterday", yesterday);
			}
			LogReporter reporter = new LogReporter(context);
			try {
				JSONObject json = reporter.buildLogs(yesterday);
				// buildLogs may return null, and then nothing goes to collectLog.m; any exception
				// from building or sending is only printed.
				if (json != null) {
					reporter.api.request("collectLog.m", json, new ReportCallback(reporter, null));
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns before the server answers; the outcome reaches the caller only through callback,
	 * which may be null.
	 */
	public void requestDeviceCert(final ResponseCallback callback) {

		//이전 Login 정보 체크
		if(!TmsSettings.getCustId(context).equals(r.a(context, "logined_cust_id"))) {
			// A customer id different from the one recorded at the last success clears all log
			// tables before certifying.
			DebugLog.info("DeviceCert:new user");
			logDb.clearAllTables();
		}

		/* [start] TMS SDK에서 사용하는 UUID를 생성 하는 부분 */
		String sdkUUID = "";
		int checkCreateUUID = 0;
		String strOldUUID = TmsSettings.getUuid(context);
		String strNewUUID = "";
		// An existing UUID longer than one character after trimming is kept; only an empty or
		// one-character value leads to generating a new one.
		if(strOldUUID.trim().length() > 1){ // strOldUUID 값이 생성된 상태
			checkCreateUUID = 0;
			DebugLog.info("strOldUUID is exists, strOldUUID : " + strOldUUID);
		}else{ // strOldUUID 값이 없다면 (신규생성)
			String enable_UUID = "Y";

			try {
				// enable_TmsUUID counts as "Y" when it is missing or empty, or when loading
				// throws, because the initial "Y" is then left in place.
				enable_UUID = PropertiesLoader.loadProperty(context, "enable_TmsUUID");
				if(enable_UUID == null || enable_UUID.length() <= 0){
					enable_UUID = "Y";
				}
			} catch (Exception e) {
				DebugLog.error(e.getMessage());
			}


			DebugLog.info(String.format("createDeviceToken enable_SDK_UUID : %s / %s", enable_UUID, "Y"));
			if( enable_UUID.equals("Y") || enable_UUID.isEmpty() ){ // enable_SDK_UUID 값이 Y 이거나 값없으면 (사용)
				String sdkAndroidId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

				UUID uuid;
				StringBuffer strNewUUIDBuffer = new StringBuffer();
				int appendLength = 0;
				try {
					// 여러 기기가 공통으로 반환하는 androidID 값은 사용하지 않음
					if("9774d56d682e549c".equals(sdkAndroidId)) { // 해당 디바이스는 미지원 디바이스로 간주 하고 TmsUUID 사용
						DebugLog.warn("Not Support Devices Create androidID");
						// For that shared value, MqttUtils.getDeviceUuid supplies the UUID instead
						// of ANDROID_ID.
						sdkUUID = MqttUtils.getDeviceUuid(context);
					}else{ // 해당 안드로이드버전 지원하는 디바이스 해당 sdkUUID정책을 탄다
						// Other devices get a name-based (MD5, version 3) UUID of the ANDROID_ID's
						// UTF-8 bytes, so the same ANDROID_ID always yields the same UUID.
						uuid = UUID.nameUUIDFromBytes(sdkAndroidId.getBytes("utf8"));
						if(uuid != null) {
							appendLength = (36 - uuid.toString().length());
							strNewUUIDBuffer.append(uuid.toString());
							for (int i = 0; i < appendLength; i++) {
								strNewUUIDBuffer.append("0");
							}
							sdkUUID = strNewUUIDBuffer.toString();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.getStackTrace();
				}

				// strOldUUID(normal_uuid) , sdkUUID(new_uuid)
				if(!strOldUUID.equals(sdkUUID)){
					checkCreateUUID = 1;
					strNewUUID = sdkUUID;
					DebugLog.info("ChangeNewUUID : " + strNewUUID);
					r.a(context, "uuid", strNewUUID); // 새로 생성값 기록
				}else{
					checkCreateUUID = 0;
				}
			}else{ // enable_SDK_UUID 값이 Y 가 아니고(N) 기존 방식을 사용하지 않겠다. (미사용)
				checkCreateUUID = 0;
			}
		}

		DebugLog.info("Device Cert request get UUID : " +(checkCreateUUID ==1 ? "Created" : "Exists"));
		/* [end] TMS SDK에서 사용하는 UUID를 생성 하는 부분 */

		if(StringUtils.isEmpty(TmsSettings.getRegistrationId(context)) || "noToken".equals(TmsSettings.getRegistrationId(context))) {
			DebugLog.info("DeviceCert:no push token");

			r.a(context, "registration_id", "noToken");

			// 최신 token으로 업데이트
			String gcmSenderID = TmsSettings.getGcmProjectId(context);
			new TokenFetchTask(context, gcmSenderID, new TokenFetchTask.TokenCallback() {

				@Override
				public void onResult(boolean flag, String message) {
					DebugLog.info("FCMRequestToken isSuccess?"+flag+" message = "+message);
					try {
						api.request("deviceCert.m", buildDeviceInfo(), new ResponseCallback() {
							@Override
							public void onResult(String rsltCode, JSONObject json) {
								// Only "000" marks the cert complete and applies the response; any
								// other code goes straight to the caller.
								if ("000".equals(rsltCode)) {
									TmsSettings.saveDeviceCertStatus(context, "devicecert_complete");
									saveCertResponse(json);
								}

								if (callback != null) {
									callback.onResult(rsltCode, json);
								}
							}
						});
					} catch (Exception e) {
						DebugLog.info(e.getMessage());
					}
				}
			}).execute();
		} else {
			// With a token already present the request goes out at once and its reply is handled
			// exactly as on the fetch path.
			try {
				api.request("deviceCert.m", buildDeviceInfo(), new ResponseCallback() {
					@Override
					public void onResult(String rsltCode, JSONObject json) {
						if ("000".equals(rsltCode)) {
							TmsSettings.saveDeviceCertStatus(context, "devicecert_complete");
							saveCertResponse(json);
						}

						if (callback != null) {
							callback.onResult(rsltCode, json);
						}
					}
				});
			} catch (Exception e) {
				DebugLog.info(e.toString());
			}
		}
	}

	/**
	 * Applies a successful deviceCert.m reply. A missing required key (appUserId, encKey,
	 * collectApiLogFlag, collectPrivateLogFlag, notiFlag, mktFlag, and privateFlag or
	 * privateProtocol when MQTT is on) throws JSONException. That is caught at the end and returns
	 * false, with every step before it already applied.
	 */
	@SuppressLint("DefaultLocale")
	public final boolean saveCertResponse(JSONObject json) {
		try {
			String app_user_id = json.getString("appUserId");

			r.a(context, "app_user_id", app_user_id);

			// The user id is also written to the "pref_tms" preferences, opened with
			// MODE_MULTI_PROCESS and committed synchronously.
			SharedPreferences.Editor preferences =  context.getSharedPreferences("pref_tms", Activity.MODE_MULTI_PROCESS).edit();
			try {
				preferences.putString("pref_app_user_id", app_user_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			preferences.commit();

			String enc_key = json.getString("encKey");

			// 사용자 key 암호화 하여 저장
			String encKey = Encryptor.encrypt(enc_key, "ENC_KEY_SECRET_PLACEHOLDER");
			
			// Only the encrypted form of encKey is passed to r.a and written as pref_enc_key; the
			// raw key is not kept.
			r.a(context, "enc_key", encKey);

			preferences =  context.getSharedPreferences("pref_tms", Activity.MODE_MULTI_PROCESS).edit();
			try {
				preferences.putString("pref_enc_key", encKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			preferences.commit();

			if(json.has("license"))
			{
				String strLicenseFlag = json.getString("license");
				r.a(context, "license_flag", strLicenseFlag);
				// The license flag is read back through TmsSettings, and "E" or "P" stops
				// MqttService.
				if("E".equals(TmsSettings.getLicenseFlag(context)) ||
						"P".equals(TmsSettings.getLicenseFlag(context)))
				{
					context.stopService(new Intent(context, MqttService.class));
				}
			}

			if(json.has("sdkHalt"))
			{
				String strLockFlag = json.getString("sdkHalt");
				r.a(context, "sdk_lock_flag", strLockFlag);
				// An sdkHalt value of "Y" stops MqttService in the same way.
				if("Y".equals(r.a(context, "sdk_lock_flag")))
				{
					context.stopService(new Intent(context, MqttService.class));
				}
			}

			String strLogApiFlag = json.getString("collectApiLogFlag");//API 센싱 정보 수집 여부
			r.a(context, "api_log_flag", strLogApiFlag);

			String strLogPrivateFlag = json.getString("collectPrivateLogFlag");//서비스로그 수집여부
			r.a(context, "private_log_flag", strLogPrivateFlag);

			if(!StringUtils.isEmpty(TmsSettings.getCustId(context))){
				r.a(context, "logined_cust_id", TmsSettings.getCustId(context));
			}

			String strNotiFlag = json.getString("notiFlag");//공지사항 수신여부
			String strMarketingFlag = json.getString("mktFlag");//마케팅 메세지 수신여부

			// Server flags only fill empty local values, so a local choice wins over the reply;
			// the comparison below then sends that local choice through SetConfig.
			if(StringUtils.isEmpty(r.a(context, "noti_flag"))) {
				r.a(context, "noti_flag", strNotiFlag);
			}
	 		if(StringUtils.isEmpty(r.a(context, "mkt_flag")))
			{
				r.a(context, "mkt_flag", strMarketingFlag);
			}

			//기존값과 비교후 변경된 설정을 서버로 전송한다.
			if(!r.a(context, "noti_flag").equals(strNotiFlag) ||
					!r.a(context, "mkt_flag").equals(strMarketingFlag))
			{
				new SetConfig(context).sendConfig(r.a(context, "noti_flag"), r.a(context, "mkt_flag"), null);
			}

			// Pending read receipts in "read_list" are resent, and on "000" the saved list is
			// reset to the empty string.
			JSONArray readArray = TmsSettings.loadJsonArray(context, "read_list");
			if(readArray.length() > 0)
			{
				final JSONArray readList = readArray;
				ReadMessage readMessage = new ReadMessage(context);
				readMessage.sendReadReceipts(readArray, new ResponseCallback() {
					@Override
					public void onResult(String resultCode, JSONObject json) {
						if("000".equals(resultCode)) {
							String strRead = "";
							SharedPreferences pref = context.getSharedPreferences("pref_tms", Activity.MODE_MULTI_PROCESS);
							SharedPreferences.Editor editor =  pref.edit();
							try {
								editor.putString("read_list", strRead);
							} catch (Exception e) {
								e.printStackTrace();
							}
							editor.commit();
						}

						// On "104", each non-object entry is replaced in place by
						// TmsSettings.buildMessageJson of its string and the converted list is
						// sent once more. That second send does not retry again and only clears
						// the list on "000".
						if("104".equals(resultCode))
						{
							for(int i = 0; i < readList.length(); i++)
							{
								Object data = null;
								try {
									data = readList.get(i);
									if (!(data instanceof JSONObject))
									{
										String remind_data = readList.getString(i);
										Object encReadMsgId = TmsSettings.buildMessageJson(remind_data);
										readList.put(i, encReadMsgId);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							ReadMessage readMessage = new ReadMessage(context);
							readMessage.sendReadReceipts(readList, new ResponseCallback() {
								@Override
								public void onResult(String resultCode, JSONObject json) {
									if("000".equals(resultCode)) {
										String strRead = "";
										SharedPreferences pref = context.getSharedPreferences("pref_tms", Activity.MODE_MULTI_PROCESS);
										SharedPreferences.Editor editor =  pref.edit();
										try {
											editor.putString("read_list", strRead);
										} catch (Exception e) {
											e.printStackTrace();
										}
										editor.commit();
									}
								}
							});
						}
					}
				});
			}
			else
			{
				DebugLog.info("readArray is null");
			}
			// Pending clicks are resent the same way; only "000" empties "click_list", and other
			// codes leave it in place.
			JSONArray clickArray = TmsSettings.loadJsonArray(context, "click_list");
			if(clickArray.length() > 0)
			{
				ClickApi clickApi = new ClickApi(context);
				clickApi.sendClicks(clickArray, new ResponseCallback() {
					@Override
					public void onResult(String resultCode, JSONObject json) {
						if("000".equals(resultCode)) {
							String strClick = "";
							SharedPreferences pref = context.getSharedPreferences("pref_tms", Activity.MODE_MULTI_PROCESS);
							SharedPreferences.Editor editor =  pref.edit();
							try {
								editor.putString("click_list", strClick);
							} catch (Exception e) {
								e.printStackTrace();
							}
							editor.commit();
						}
					}
				});
			}
			else
			{
				DebugLog.info("clickArray is null");
			}

			// When MQTT is enabled, privateFlag "Y" checks the protocol and may start the service,
			// and any other value stops MqttService.
			if("Y".equals(TmsSettings.getMqttFlag(context)))//MQTT 수신 가능
			{
				String strPrivateFlag = json.getString("privateFlag");
				r.a(context, "private_flag", strPrivateFlag);
				if("Y".equals(strPrivateFlag))
				{
					String strProtocol = json.getString("privateProtocol");

					String mqttFlag = "";
					try {
						String mqttServerUri = TmsSettings.getMqttServerUrl(context);
						URI uri = new URI(mqttServerUri);
						// Protocol "T" maps to scheme "tcp" and "S" to "ssl". For example, "T"
						// against a server URI with scheme ssl compares "tcp" with "ssl", so the
						// service is stopped. Any other letter leaves mqttFlag empty, which never
						// matches, so it also stops the service.
						if ("T".equals(strProtocol)) {
							mqttFlag = strProtocol.toLowerCase() + "cp";
						} else if ("S".equals(strProtocol)) {
							mqttFlag = strProtocol.toLowerCase() + "sl";
						}
						if (mqttFlag.equals(uri.getScheme())) {
							r.a(context, "private_protocol", strProtocol);
						} else {
							//프로토콜 변경 처리
							r.a(context, "private_protocol", strProtocol);
							context.stopService(new Intent(context, MqttService.class));
						}
					} catch (NullPointerException ne) {
						r.a(context, "private_protocol", strProtocol);
					}

					int sdkInt = android.os.Build.VERSION.SDK_INT;
					DebugLog.debug("Device build version: " + sdkInt + ", Release version: " + android.os.Build.VERSION.RELEASE);
					// Below Android M (API 23), an MQTT.START broadcast is sent to RestartReceiver
					// right away.
					if(sdkInt < android.os.Build.VERSION_CODES.M)
					{
						Intent alarmIntent = new Intent(context, RestartReceiver.class);
						alarmIntent.setAction("MQTT.START");
						context.sendBroadcast(alarmIntent);
					}
				}
				else
				{
					context.stopService(new Intent(context, MqttService.class));
				}
			}

			// 로그 수집 플래그가 모두 N이면 로그를 전송하지 않음
			if(!("N".equals(r.a(context, "api_log_flag")) && "N".equals(r.a(context, "private_log_flag")))){
				sendDailyLog();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}

/*
 * Fetches a Firebase Instance ID token on a background thread and hands the outcome to a callback.
 * doInBackground picks the sender: the senderId field, or, when that is null, the topics joined
 * with commas, or an empty string if topics is also null. The params argument is never read. A
 * non-null token becomes a success result carrying the token. Otherwise the result is a failure
 * whose message is the exception text, which is null if getToken returned null without throwing.
 * topics has no constructor parameter, so it must be assigned before execute to take effect.
 */
package app.gcm.token;

import android.content.Context;
import android.os.AsyncTask;

import app.popup.util.DebugLog;
import c.c.a.a.d.l.r;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

public class TokenFetchTask extends AsyncTask<String, Void, TokenFetchTask.TokenResult> {
    public String senderId;
    public Context context;
    public TokenCallback callback;
    public List<String> topics;

    public interface TokenCallback {
        void onResult(boolean success, String message);
    }

    public TokenFetchTask(Context context,final String senderId,final TokenCallback callback) {
        this.context = context;
        this.senderId = senderId;
        this.callback = callback;
    }

    @Override
    public TokenResult doInBackground(String[] params) {
        final TokenResult result = new TokenResult();

        String receiver = senderId;

        if(receiver == null)
        {
            if(topics != null)
            {
                StringBuilder builder = new StringBuilder();

                for(int i=0;i<topics.size();i++)
                {
                    builder.append(topics.get(i));
                    // Skips the comma after the last element, so ["a","b","c"] becomes "a,b,c".
                    if(i != topics.size()-1)
                    {
                        builder.append(",");
                    }
                }

                receiver = builder.toString();
            }
            else
            {
                receiver = "";
            }
        }
        String token = null;
        String tokenErrorMsg = null;
        try {
            // "FCM" is passed as the scope, and any exception is caught here rather than rethrown.
            token = FirebaseInstanceId.getInstance().getToken(receiver, "FCM");
        } catch (Exception e) {
            tokenErrorMsg = e.getMessage();
            DebugLog.error(e.getMessage());
        }

        if(token != null) {
            result.setSuccess(true);
            result.setMessage(token);

            // Keep the registration token under the "registration_id" key.
            r.a(context, "registration_id", token);
        } else {
            result.setSuccess(false);
            // In case the exception occurred, message will be the exception message.
            result.setMessage(tokenErrorMsg);
        }

        return result;
    }

    @Override
    public void onPostExecute(TokenResult result) {
        super.onPostExecute(result);
        if(callback != null)
        {
            // AsyncTask runs onPostExecute on the main thread, so the callback runs there too.
            callback.onResult(result.success, result.message);
        }
    }

    public static class TokenResult {
        public boolean success;
        public String message;

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}

/*
 * Base for API callers: creates one ApiClient for the given context and keeps the shared
 * MessageDatabase instance for subclasses.
 */
package app.api.log;

import android.content.Context;

import app.api2.ApiClient;
import app.db.MessageDatabase;
import app.push.Api;

public class ApiBase implements Api {
	
	public Context context;
	public ApiClient api;
	public MessageDatabase logDb;

	public ApiBase(Context context) {
		this.context = context;
		api = new ApiClient(this.context);
		logDb = MessageDatabase.getInstance(context);
	}    
}

/*
 * Logout request object, adding nothing to ApiBase beyond the constructor.
 */
package app.api.log;

import android.content.Context;

/**
 * 로그아웃
 */
public class Logout extends ApiBase {

	public Logout(Context context) {
		super(context);
	}

}

/*
 * Login request object; it adds nothing to ApiBase beyond the context constructor.
 */
package app.api.log;

import android.content.Context;

/**
 * 로그인
 */
public class Login extends ApiBase {

	public Login(Context context) {
		super(context);
	}
}

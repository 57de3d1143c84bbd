/*
 * Handles clicks on inflated text-layout buttons by running the settings' bottom-button click
 * listener at this button's index.
 */
package app.gcm.token;

import android.view.View;

public class XmlTextButtonListener implements View.OnClickListener {
	public final int index;

	public final PushPopupActivity popup;

	public XmlTextButtonListener(PushPopupActivity popup,int index) {
		super();
		this.popup=popup;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		this.popup.config.getBottomButtonClickListener(index).onClick();
	}
}

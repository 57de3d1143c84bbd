/*
 * Handles clicks on inflated rich-layout buttons by running the settings' bottom-button click
 * listener at this button's index.
 */
package app.gcm.token;

import android.view.View;

public class XmlRichButtonListener implements View.OnClickListener {
	public final int index;

	public final PushPopupActivity popup;

	public XmlRichButtonListener(PushPopupActivity popup,int index) {
		super();
		this.popup=popup;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		this.popup.config.getBottomButtonClickListener(index).onClick();
	}
}

/*
 * Handles clicks on code-built rich popup buttons by looking up the click-listener array stored
 * under bottom_btn_rich_clickListener and running the entry at this button's index.
 */
package app.gcm.token;

import android.view.View;

import app.popup.util.PopupSettings;

public class RichButtonListener implements View.OnClickListener {
	public final int index;

	public final PushPopupActivity popup;

	public RichButtonListener(PushPopupActivity popup,int index) {
		super();
		this.popup=popup;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		PopupSettings.ClickListener[] clickListeners = (PopupSettings.ClickListener[]) (popup.config.values.containsKey("bottom_btn_rich_clickListener") ? popup.config.values
				.get("bottom_btn_rich_clickListener") : null);
		clickListeners[index].onClick();
	}
}

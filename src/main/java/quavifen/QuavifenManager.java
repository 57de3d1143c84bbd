/*
 * Starts a Quavifen queue session for an activity and turns its events into calls on the app's
 * callback. configure copies the protocol, host, port and URL from string resources into the
 * library's global settings objects. start shows the shared QuavifenDialog and passes it to BEGIN
 * along with its own listener. That listener forwards progress through onWaiting; for any
 * non-continue event it closes the dialog and then maps the event to a ResultStatus.
 */
package quavifen;

import android.app.Activity;
import android.content.Context;

import app.common.Logger;
import callback.QuavifenResultCallback;

import com.dorvanor.happyorder.R;
import com.quavifen.api.ContinueData;
import com.quavifen.api.LoadProperty;
import com.quavifen.api.Quavifen;
import com.quavifen.api.Property;

public class QuavifenManager {

  /**
   * Created lazily on the first getInstance call and reused afterwards.
   */
  public static QuavifenManager instance = null;

  public static QuavifenManager getInstance() {
    if (instance == null) {
      instance = new QuavifenManager();
    }

    return instance;
  }

  public enum ResultStatus {
    SUCCESS, STOP, ERROR
  }

  public void configure(Context context) {
    Property property = Property.getDefaultInstance();
    property.setProtocol(context.getString(R.string.quavifen_protocol));
    property.setHost(context.getString(R.string.quavifen_address));
    // parseInt throws NumberFormatException if the port resource is not a decimal integer.
    property.setPort(Integer.parseInt(context.getString(R.string.quavifen_port)));

    LoadProperty loadProperty = LoadProperty.getGlobalInstance();
    loadProperty.setUrl(context.getString(R.string.quavifen_url));
  }

  public void start(Activity activity, QuavifenResultCallback callback) {
    // Without a callback nothing is started and no dialog is shown.
    if (callback == null)
      return;
    Logger.logMessageWithTag("quavifen", "start QuaviFen");

    Quavifen.BEGIN(activity.getString(R.string.quavifen_service), activity.getString(R.string.quavifen_act), QuavifenDialog.showInstance(activity), new Quavifen.Listener() {
      @Override
      public void quavifenMessage(Quavifen quavifen, Quavifen.EvnetCode evnetCode) {
        try {
          Logger.logMessageWithTag("quavifen", "넷퍼넬 quavifenMessage -> code: " + evnetCode + " / " + quavifen.getResponse().getCode() + " ttl=" + quavifen.getResponse().getTTL());
          // Continue events keep the dialog open: ContinueInterval gets only the log line above,
          // other continue events are logged and forwarded to onWaiting, and the method returns
          // before the dismissal below.
          if (evnetCode.isContinue()) {
            ContinueData continueData = quavifen.getContinueData();
            if (evnetCode == Quavifen.EvnetCode.ContinueInterval) {

            } else {
              Logger.logMessageWithTag("quavifen", "    예상대기시간:" + continueData.getCurrentWaitTimeSecond() + "" + continueData.getCurrentWaitPercent() + "" + continueData.getCurrentWaitCount() + "명\n    대기자수(뒤):" + continueData.getCurrentNextCount() + "" + quavifen.getResponse().getTPS() + "" + quavifen.getResponse().getTTL() + "초\n   notice acount:" + continueData.getAcountNotice() + "\n   update acount:" + continueData.getUpdateAcount() + "\nUI     표시대기시간:" + quavifen.getProperty().getUiWaitTimeLimit() + "초\nUI 표시대기자수(앞):" + quavifen.getProperty().getUiWaitCountLimit() + "명\nUI 표시대기자수(뒤):" + quavifen.getProperty().getUiNextCountLimit() + "");

              callback.onWaiting(continueData);
            }

            return;
          }

          // Every non-continue event closes the dialog first, so the callback runs with the dialog
          // already dismissed.
          QuavifenDialog.dismissCurrent();
          // Success, NotUsed, Bypass, ErrorBypass and ExpressNumber map to SUCCESS, Block and
          // IpBlock to ERROR, stop codes to STOP, and anything outside these families to ERROR.
          if (evnetCode.isSuccess()) {
            if (evnetCode == Quavifen.EvnetCode.Success) {
              callback.onResult(ResultStatus.SUCCESS);
            } else if (evnetCode == Quavifen.EvnetCode.NotUsed || evnetCode == Quavifen.EvnetCode.Bypass || evnetCode == Quavifen.EvnetCode.ErrorBypass) {
              callback.onResult(ResultStatus.SUCCESS);
            } else if (evnetCode == Quavifen.EvnetCode.ExpressNumber) {
              callback.onResult(ResultStatus.SUCCESS);
            }
          } else if (evnetCode.isBlocking()) {
            if (evnetCode == Quavifen.EvnetCode.Block) {
              callback.onResult(ResultStatus.ERROR);
            } else if (evnetCode == Quavifen.EvnetCode.IpBlock) {
              callback.onResult(ResultStatus.ERROR);
            }
          } else if (evnetCode.isStop()) {
            callback.onResult(ResultStatus.STOP);
          } else {
            callback.onResult(ResultStatus.ERROR);
          }
        } catch (Exception e) {
          e.printStackTrace();

          // Closes the dialog even when handling fails, for example when getResponse() returns
          // null in the log line above; no result is reported in that case.
          QuavifenDialog.dismissCurrent();
        }
      }
    });
  }
}

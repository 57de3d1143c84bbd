/*
 * Receives either a final ResultStatus or, while waiting, the call's ContinueData.
 */
package callback;

import com.quavifen.api.ContinueData;

import quavifen.QuavifenManager;

public interface QuavifenResultCallback {
  void onResult(QuavifenManager.ResultStatus status);

  void onWaiting(ContinueData continueData);
}

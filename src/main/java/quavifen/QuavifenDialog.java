/*
 * Modal waiting dialog for a Quavifen queue, kept as one static instance tied to the context that
 * last showed it. Events reach quavifenMessage, which remembers the latest Quavifen object and
 * forwards the event code to a Handler built in onCreate, so view updates run on the thread that
 * created the dialog. For continue events the handler fills in the progress bar, the capped wait
 * time and counts, and animated dots. QuavifenManager shows it through showInstance and closes it
 * through dismissCurrent.
 */
package quavifen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvanor.happyorder.R;
import com.quavifen.api.ContinueData;
import com.quavifen.api.Quavifen;
import com.quavifen.api.Quavifen.EvnetCode;

import java.text.DecimalFormat;

public class QuavifenDialog extends Dialog implements Quavifen.Listener {

  /**
   * Context of the live instance, compared by reference in showInstance to decide whether that
   * instance can be reused.
   */
  public static Context context;
  public static QuavifenDialog instance;
  public ProgressBar progressBar;
  public TextView runningText;
  public TextView waitTimeText;
  public TextView waitCountText;
  public TextView stopButton;
  public Handler handler;
  public Quavifen quavifen;
  public LinearLayout container;

  public static QuavifenDialog showInstance(Context context) {
    if (context != null) {

      // A different context means the old dialog belongs to another window, so it is dismissed and
      // replaced; two calls with activity A show one dialog, and a later call with B dismisses A's
      // dialog and creates a new one.
      if (QuavifenDialog.context != context) {
        dismissDialog(instance);

        instance = null;
      }

      if (instance == null) {
        instance = new QuavifenDialog(context);
        QuavifenDialog.context = context;
      }

      instance.show();

      return instance;

    }

    return null;
  }

  public static void dismissDialog(QuavifenDialog dialog) {
    if (dialog == null) {
      return;
    }

    try {
      dialog.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void dismissCurrent() {
    if (instance != null) {
      try {
        instance.dismiss();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Both statics are cleared even if dismiss failed, so the next showInstance builds a fresh
    // dialog.
    instance = null;
    context = null;
  }

  @Override
  public void onBackPressed() {}

  public QuavifenDialog(Context context) {
    super(context, R.style.quavifen_simple_transparent);
    container = null;
    runningText = null;
    progressBar = null;
    waitTimeText = null;
    waitCountText = null;
    stopButton = null;
    handler = null;
    quavifen = null;
  }

  @Override
  public void quavifenMessage(Quavifen quavifen_, EvnetCode evnetCode) {
    try {
      quavifen = quavifen_;
      // handler exists only after onCreate; an event that arrives earlier throws here and is
      // printed.
      Message msg = handler.obtainMessage();
      msg.what = evnetCode.value();
      msg.obj = quavifen_;
      handler.sendMessage(msg);
    } catch (Exception err) {
      err.printStackTrace();
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.dialog_quavifen);

    setCancelable(false);
    setCanceledOnTouchOutside(false);

    runningText = (TextView) findViewById(R.id.txtQuavifenMessageRunning);
    waitTimeText = (TextView) findViewById(R.id.txtQuavifenWaitTime);
    progressBar = (ProgressBar) findViewById(R.id.pgbQuavifenWaitPercent);
    stopButton = (TextView) findViewById(R.id.btnQuavifenStop);
    waitCountText = (TextView) findViewById(R.id.txtQuavifenWaitCount);
    container = (LinearLayout) findViewById(R.id.loQuavifenMain);
    // Stays hidden until a continue event arrives with a notice count of 1.
    container.setVisibility(View.INVISIBLE);

    stopButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          // Before any event there is no queue to stop, so the button only closes the dialog;
          // after an event it calls StopContinue on the last received Quavifen instead of
          // dismissing.
          if (quavifen == null) {
            dismiss();
          } else {
            quavifen.StopContinue();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // A Handler built without arguments binds to the looper of the thread running onCreate.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        try {
          EvnetCode evnetCode = EvnetCode.toEnum(msg.what);
          Quavifen quavifen = (Quavifen) msg.obj;
          if (evnetCode.isContinue()) {
            int maxPixel = 0;
            // Usable width is the message layout's width minus 70 pixels, e.g. 400 gives 330 for
            // wrapping.
            int mwidth = (((LinearLayout) findViewById(R.id.loQuavifenMessage)).getWidth()) - 70;
            ContinueData continueData = quavifen.getContinueData();
            // Only when the notice count equals 1 does the content become visible and the two
            // labels get wrapped to that width.
            if (continueData.getAcountNotice() == 1) {
              container.setVisibility(View.VISIBLE);
              maxPixel = mwidth;
              TextView text = (TextView) findViewById(R.id.txtQuavifenWaitCountText1);
              fitText(text, maxPixel);
              text = (TextView) findViewById(R.id.txtQuavifenWaitCountText2);
              fitText(text, maxPixel);
            }

            if (evnetCode == EvnetCode.ContinueInterval) {

            } else {
              DecimalFormat df = new DecimalFormat("#,##0");
              progressBar.setProgress((int) continueData.getCurrentWaitPercent());
              float waitTimeSecond = (float) continueData.getCurrentWaitTimeSecond();
              // A positive UI limit caps the shown wait time, while a limit of 0 or less disables
              // the cap; 250.3 s with a limit of 180 shows 180, and uncapped 42.1 rounds up to 43.
              if (quavifen.getProperty().getUiWaitTimeLimit() > 0 && continueData.getCurrentWaitTimeSecond() > quavifen.getProperty().getUiWaitTimeLimit()) {
                waitTimeSecond = quavifen.getProperty().getUiWaitTimeLimit();
              }

              String text2 = getContext().getString(R.string.quavifen_waittime_text);
              text2 = text2.replace("[[wait_time]]", "" + df.format((int) Math.ceil(waitTimeSecond)));

              waitTimeText.setText(Html.fromHtml(text2));
              int before_count = continueData.getCurrentWaitCount();
              // Counts ahead and behind are capped the same way, each by its own positive limit.
              if (quavifen.getProperty().getUiWaitCountLimit() > 0 && continueData.getCurrentWaitCount() > quavifen.getProperty().getUiWaitCountLimit()) {
                before_count = quavifen.getProperty().getUiWaitCountLimit();
              }

              int after_count = continueData.getCurrentNextCount();
              if (quavifen.getProperty().getUiNextCountLimit() > 0 && continueData.getCurrentNextCount() > quavifen.getProperty().getUiNextCountLimit()) {
                after_count = quavifen.getProperty().getUiNextCountLimit();
              }

              text2 = getContext().getString(R.string.quavifen_waitcount_text);
              text2 = text2.replace("[[wait_before_count]]", df.format(before_count));
              text2 = text2.replace("[[wait_after_count]]", df.format(after_count));

              waitCountText.setText(Html.fromHtml(text2));
            }

            String dots = ".";
            // Dots cycle with the notice count: remainder 0 gives one dot, 1 gives two, 2 gives
            // three, so a count of 4 shows two.
            switch (continueData.getAcountNotice() % 3) {
              case 1:
                dots = "..";
                break;
              case 2:
                dots = "...";
                break;
              case 0:
              default:
                break;
            }

            runningText.setText(dots);
          } else if (evnetCode.isSuccess()) {
            if (evnetCode == EvnetCode.Success) {

            } else if (evnetCode == EvnetCode.NotUsed || evnetCode == EvnetCode.Bypass || evnetCode == EvnetCode.ErrorBypass) {

            } else if (evnetCode == EvnetCode.ExpressNumber) {

            }
          } else if (evnetCode.isBlocking()) {
            if (evnetCode == EvnetCode.Block) {

            } else if (evnetCode == EvnetCode.IpBlock) {

            }
          } else if (evnetCode.isStop()) {
          } else {
            if (evnetCode == EvnetCode.ErrorService || evnetCode == EvnetCode.ErrorSystem) {
            }
          }
        } catch (Exception err) {
          err.printStackTrace();
        }

      }
    };
  }

  /**
   * Hard-wraps the view's text so each line fits maxPixel as measured by the view's own Paint; if
   * three characters fit the width, ABCDEFG becomes ABC, DEF and G on separate lines.
   */
  public final void fitText(TextView textView, int maxPixel) {

    Paint paint = textView.getPaint();

    String text = "";
    text += textView.getText() + "";

    float _maxPixel = maxPixel;
    int numChars = paint.breakText(text, true, _maxPixel, null);

    String out = text.substring(0, numChars);
    String _text = text;

    do {

      _text = _text.substring(numChars);
      if (_text.length() == 0) {
        break;
      }
      // Forcing at least one character per line keeps the loop moving when a single glyph is wider
      // than maxPixel.
      numChars = Math.max(1, paint.breakText(_text, true, _maxPixel, null));

      out += "\n" + _text.substring(0, numChars);
    } while (true);

    textView.setText(out);

    return;
  }
}

/*
 * Implements press-back-twice-to-exit for one Activity. A press more than 2000 ms after the last
 * recorded one shows a short toast and starts a new window. A press inside that window cancels the
 * toast and finishes the activity.
 */
package app.common;

import android.app.Activity;
import android.widget.Toast;

import com.dorvanor.happyorder.R;

//뒤로 가기 버튼 눌렀을때 종료 확인
public class BackPressExitHandler
{
    public long lastBackTime = 0;
    public Activity activity ;
    public Toast toast;

    public ExitListener listener;

    public interface ExitListener
    {
    }

    public BackPressExitHandler(Activity activity, ExitListener listener)
    {
        this.activity = activity;
        this.listener = listener;
    }

    public void handleBackPress()
    {

        //현재 시간과 백버튼을 눌렀던 시간 + 2초를 비교하여, 2초가 지났으면 Toast 메세지를 보여주고 다시 시간을 변경한다.
        //2초가 지나지 않았으면 메세지를 캔슬하고, 백버튼을 누르면 종료 처리한다.
        if(System.currentTimeMillis() > lastBackTime + 2000)
        {
            lastBackTime = System.currentTimeMillis();
            toast = Toast.makeText(activity, activity.getString(R.string.finish_contents), Toast.LENGTH_SHORT);

            toast.show();
            return;
        }

        // The first call always takes the branch above because lastBackTime starts at 0, so toast
        // is set before it is cancelled here. The activity only finishes when a non-null listener
        // was passed in.
        if(System.currentTimeMillis() <= lastBackTime + 2000)
        {
            toast.cancel();

            if (listener != null)
            {
                activity.finish();
            }
        }
    }

}

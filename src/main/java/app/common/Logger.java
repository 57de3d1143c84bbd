/*
 * Static logging helpers in which the message, warning and error methods have empty bodies. Only
 * logThrowable writes output: it keeps the throwable in lastThrowable and logs its full stack
 * trace at error level.
 */
package app.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class Logger
{
    public static Throwable lastThrowable ;

    // 메시지, 경고, 에러 로그는 출력하지 않는다.
    public static void logMessage(String aMessage){
    }
    public static void logMessageWithTag(String tag, String aMessage){
    }
    public static void logWarning(String aWarning){
    }
    public static void logWarningWithTag(String aTag, String aWarning){
    }
    public static void logErrorWithTag(String tag, String aWarning){
    }

    public static void logThrowable(Throwable th) {
        lastThrowable = th ;
        // With a null throwable, lastThrowable is reset to null and an empty string is still
        // logged under the same tag.
        String msg = "" ;

        if (th!= null) {
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            th.printStackTrace(new PrintStream(outstr));
            msg = outstr.toString() ;
        }

        Log.e("[__APP__]", msg) ;
    }
}

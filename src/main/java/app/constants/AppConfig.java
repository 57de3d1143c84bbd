package app.constants;

/**
 * Static settings only; the arrays are final references, yet any caller can still overwrite their
 * elements.
 */
public class AppConfig {
   
    //서버
    public static final String[] serverUrls = {
            "https://file.shop-service.example/",
            "https://member.reward-club.example/",
    };
    private static final String[] apiList = {"event/", "order/", "item/", "mypage/"};

    /* 이상 반응이 발생하여 에러화면을 보여줘야하는 errorCode
     * 404: 페이지 없음
     * 502：잘못된 게이트웨이
     * 400: 잘못된 요청
     */
    public static final int[] errorCodes = {404, 502, 400};

    public static String resultPushLDataKey = "KEY_RESULT_PUSH_L_DATA";
    public static String resultPushNotiTitleKey = "KEY_RESULT_PUSH_NOTI_TITLE";
    public static String resultPushNotiMsgKey = "KEY_RESULT_PUSH_NOTI_MSG";

}

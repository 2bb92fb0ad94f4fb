package com.evmevik.smemoFree.schedule;

public class AlertType {
    /**
     * "Not set" is -1 rather than 0, because 0 is the slideshow mode code.
     */
    public static int ALERT_NO = -1;    //알림옵션 : 설정 없음
    public static int ALERT_POPUP = 1;  //알림옵션 : 팝업창
    public static int ALERT_POPUP_AUTOCLOSE = 2; //알림옵션 : 팝업창 ( 자동 닫힘 )
    public static int ALERT_POSTIT = 3;  //알림옵션 : 포스트 잇
    public static int ALERT_ANI_CLOCK = 4;
    public static int ALERT_SLIDE = 0; // 슬라이드쇼모드 기능
}

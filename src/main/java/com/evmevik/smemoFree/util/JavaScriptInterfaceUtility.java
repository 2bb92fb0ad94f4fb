package com.evmevik.smemoFree.util;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.evmevik.smemoFree.activity.NoticeActivity;

/**
 * NoticeActivity WebView에서 javaScript interface 활용하기 위한 클래스
 */
public class JavaScriptInterfaceUtility {


    private Context context;

    /**
     * The WebView page calls these methods. event, link and fortune do nothing unless context is a
     * NoticeActivity, and close() needs context to be an Activity.
     */
    public JavaScriptInterfaceUtility(Context c) {

        context = c;
    }

    /**
     * javaScript에서 event 통해 호출하는 메서드로서 해당 class 종류 구분하와 해당 이벤트 처리 메서드 호출하기 위한 메서드
     *
     * @param sValue
     */
    @JavascriptInterface
    public void event(String sValue) {

        if(context instanceof NoticeActivity) {

            ((NoticeActivity) context).moveAD(false, sValue);
        }

    }

    /**
     * javaScript에서 호출하여 현재 Activity를 종료하는 메서드
     */
    @JavascriptInterface
    public void close() {

        ((Activity)context).finish();
    }

    /**
     * Same target as event(), but passes true instead of false to moveAD.
     */
    @JavascriptInterface
    public void link(String sUrl) {

        if(context instanceof NoticeActivity) {

            ((NoticeActivity) context).moveAD(true, sUrl);
        }

    }


    @JavascriptInterface
    public void fortune() {

        if(context instanceof NoticeActivity) {

            ((NoticeActivity) context).showForturnDialog();
        }

    }
}

package com.evmevik.smemoFree.schedule;

/**
 * bOk stays false until a conversion succeeds. Check it before using the fields.
 */
public class SLDate {
    public SLDate() {
        year = 2000;
        month = 0;
        day = 0;
        leap = false;
        bOk = false;
    }

    public int year;
    public int month;
    public int day;
    public boolean leap; // 윤달 유무
    public boolean bOk; // Date 가 정상인지 확인
}

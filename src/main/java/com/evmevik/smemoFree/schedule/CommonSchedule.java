/*
 * Holds one holiday, anniversary or season-name entry as flat start and end date fields, filled
 * either from a database cursor row or from one XML element's attributes, and converts it to a
 * ScheduleItem. parseAnniversary and parseSchedule keep the field defaults for any attribute that
 * is absent and derive idx from the name and date. toScheduleItem copies the fields across and
 * turns the all_day and dday bytes into a time type and a schedule type. The cursor constructor
 * depends on a fixed column order.
 */
package com.evmevik.smemoFree.schedule;

import android.database.Cursor;

import org.xmlpull.v1.XmlPullParser;

//공휴일/기념일/절기명등의 일정항목 정보
public class CommonSchedule
{
    // Generic Info
    public long idx = 0;
    public String name = "";
    /**
     * Used whenever a parsed element has no Type attribute.
     */
    public byte schedule_type = ScheduleType.SCH_TARGET_DAY;    //일정 타입

    // General Common Schedule Info
    public short wYear = 2000;
    public short wMonth = 1;
    public short wDay = 1;
    public short wHour = 12;
    public short wMinute = 0;
    /**
     * Defaults to 1, so an element with no AllDay attribute becomes an all-day item.
     */
    public byte all_day = 1;
    public byte dday = 0;

    // Ending Time
    public short wEYear = 2000;
    public short wEMonth = 1;
    public short wEDay = 2;
    public short wEHour = 12;
    public short wEMinute = 0;

    public byte icon = 1;
    /**
     * Not initialised, so it is 0 unless a cursor or an Alert attribute sets it; 0 is the value
     * AlertType calls ALERT_SLIDE.
     */
    public byte alert_type;    //알림방법

    public byte holiday = 0;
    public byte lunar = 0;
    public byte leap = 0;

    public CommonSchedule() {

    }

    /**
     * Reads columns by position: 0 idx, 1 name, 2 type, 3 alert, 4–8 start year to minute, 9
     * all-day, 10 d-day, 11–15 end year to minute, 16 icon, 17 holiday, 18 lunar, 19 leap. The
     * query must return the columns in exactly this order.
     */
    public CommonSchedule(Cursor cursor) {
        // Generic Info
        idx = cursor.getLong(0);
        name = cursor.getString(1);
        // Small numeric columns are read as short and narrowed to byte, so a stored value outside
        // -128..127 wraps around.
        schedule_type = (byte) cursor.getShort(2);
        alert_type = (byte) cursor.getShort(3);

        // General Common Schedule Info
        wYear = cursor.getShort(4);
        wMonth = cursor.getShort(5);
        wDay = cursor.getShort(6);
        wHour = cursor.getShort(7);
        wMinute = cursor.getShort(8);
        all_day = (byte) cursor.getShort(9);
        dday = (byte) cursor.getShort(10);

        // Ending Time
        wEYear = cursor.getShort(11);
        wEMonth = cursor.getShort(12);
        wEDay = cursor.getShort(13);
        wEHour = cursor.getShort(14);
        wEMinute = cursor.getShort(15);

        icon = (byte) cursor.getShort(16);
        holiday = (byte) cursor.getShort(17);
        lunar = (byte) cursor.getShort(18);
        leap = (byte) cursor.getShort(19);

    }

    //기념일 Parsing 해서 CommonSchedule에 담음
    static CommonSchedule parseAnniversary(XmlPullParser parser) {
        // A missing attribute leaves the constructor default (for example month 1, day 1, icon 1).
        // A present but non-numeric value makes Integer.parseInt throw NumberFormatException,
        // which is not caught here.
        String sValue;
        CommonSchedule instance = new CommonSchedule();

        // Name
        instance.name = parser.getAttributeValue(null, "Name");
        // An element without a Name yields null instead of an entry, so callers must skip null
        // results.
        if (instance.name == null)
            return null;

        // 기념일 Type 지정
        instance.schedule_type = ScheduleType.SCH_ANNIVERSARY;

        sValue = parser.getAttributeValue(null, "Month");
        if (sValue != null)
            instance.wMonth = (short) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "Day");
        if (sValue != null)
            instance.wDay = (short) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "Icon");
        if (sValue != null)
            instance.icon = (byte) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "HoliDay");
        if (sValue != null)
            instance.holiday = (byte) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "Leap");
        if (sValue != null)
            instance.leap = (byte) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "Lun");
        if (sValue != null)
            instance.lunar = (byte) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "DDay");
        if (sValue != null)
            instance.dday = (byte) Integer.parseInt(sValue);

        // make anniver global unique index
        instance.idx = ScheduleItem.MakeAnniverUniqIdx(instance.name, instance.wMonth,
                instance.wDay, (instance.lunar == 1));

        // The idx comes from the name, month, day and whether Lun was 1, so two entries that share
        // all four get the same idx. The year and end fields are not read here and keep their
        // defaults.
        return instance;
    }

    static CommonSchedule parseSchedule(XmlPullParser parser) {
        String sValue;
        CommonSchedule instance = new CommonSchedule();

        // Name
        instance.name = parser.getAttributeValue(null, "Name");
        if (instance.name == null)
            return null;

        // TYPE
        sValue = parser.getAttributeValue(null, "Type");
        // Type is stored as the raw number without checking it against the ScheduleType constants;
        // dday==1 later overrides it in toScheduleItem.
        if (sValue != null)
        {
            instance.schedule_type = (byte) Integer.parseInt(sValue);
        }
        // Alert
        sValue = parser.getAttributeValue(null, "Alert");
        if (sValue != null)
        {
            instance.alert_type = (byte) Integer.parseInt(sValue);
        }

        // Time
        sValue = parser.getAttributeValue(null, "Year");
        if (sValue != null)
            instance.wYear = (short) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "Month");
        if (sValue != null)
            instance.wMonth = (short) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "Day");
        if (sValue != null)
            instance.wDay = (short) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "Hour");
        if (sValue != null)
            instance.wHour = (short) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "Minute");
        if (sValue != null)
            instance.wMinute = (short) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "Icon");
        if (sValue != null)
            instance.icon = (byte) Integer.parseInt(sValue);

        // EndTime
        sValue = parser.getAttributeValue(null, "EYear");
        if (sValue != null)
            instance.wEYear = (short) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "EMonth");
        // When EMonth is present, any end part that is not given keeps the field default (year
        // 2000, day 2, hour 12, minute 0), not the start value.
        if (sValue != null) {
            instance.wEMonth = (short) Integer.parseInt(sValue);
        } else {
            instance.wEYear = instance.wYear;
            instance.wEMonth = instance.wMonth;
            instance.wEDay = instance.wDay;
            instance.wEHour = instance.wHour;
            instance.wEMinute = instance.wMinute;
        }

        sValue = parser.getAttributeValue(null, "EDay");
        if (sValue != null)
            instance.wEDay = (short) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "EHour");
        if (sValue != null)
            instance.wEHour = (short) Integer.parseInt(sValue);

        sValue = parser.getAttributeValue(null, "EMinute");
        if (sValue != null)
            instance.wEMinute = (short) Integer.parseInt(sValue);

        // All Day
        sValue = parser.getAttributeValue(null, "AllDay");
        if (sValue != null)
            instance.all_day = (byte) Integer.parseInt(sValue);

        // DDay
        sValue = parser.getAttributeValue(null, "DDay");
        if (sValue != null)
            instance.dday = (byte) Integer.parseInt(sValue);

        // Holiday
        sValue = parser.getAttributeValue(null, "HoliDay");
        if (sValue != null)
            instance.holiday = (byte) Integer.parseInt(sValue);

        // make anniver global unique index
        instance.idx = ScheduleItem.MakeAnniverUniqIdx(instance.name, instance.wMonth,
                instance.wDay, (instance.leap == 1));
        return instance;
    }

    /**
     * Builds a new ScheduleItem on each call, copying the start and end fields into its
     * target_date and end_date and marking it solarTerms.
     */
    ScheduleItem toScheduleItem() {
        ScheduleItem schItem = new ScheduleItem();
        schItem.idx = idx;
        schItem.solarTerms = true;
        // Name
        schItem.message = name;

        //TYPE, Alert
        schItem.schedule_type = schedule_type;
        schItem.alert_type = alert_type;

        schItem.target_date.wYear = wYear;
        schItem.target_date.wMonth = wMonth;
        schItem.target_date.wDay = wDay;
        schItem.target_date.wHour = wHour;
        schItem.target_date.wMinute = wMinute;

        //TIME TYPE
        if (all_day == 1)
            schItem.time_type = TimeType.TIME_ALLDAY;
        else
            schItem.time_type = TimeType.TIME_TARGET;

        //DDAY
        if (dday == 1) {
            // The d-day flag replaces whatever schedule_type was copied above, so this step must
            // stay after that copy.
            schItem.schedule_type = ScheduleType.SCH_DDAY;
        }

        schItem.end_date.wYear = wEYear;
        schItem.end_date.wMonth = wEMonth;
        schItem.end_date.wDay = wEDay;
        schItem.end_date.wHour = wEHour;
        schItem.end_date.wMinute = wEMinute;
        // Runs only after all five date fields of each date have been assigned, so it works from
        // the final values.
        schItem.target_date.calcDayTotal_Simple();
        schItem.end_date.calcDayTotal_Simple();

        schItem.icon_index = icon;
        schItem.holiday = holiday;
        schItem.lunar = lunar;
        schItem.leap = leap;

        return schItem;
    }
}

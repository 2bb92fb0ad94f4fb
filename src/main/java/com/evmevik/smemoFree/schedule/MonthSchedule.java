/*
 * Builds the per-day schedule lists for one month. fillMonth sets year, month and dayTotal, loads
 * every stored ScheduleItem and expands each one by its schedule type into the 31-slot days array.
 * It then, if the matching preferences allow it, adds lunar-date notes and festivals or solar
 * terms. addFestivalsAndTerms reads the year and month that fillMonth has set, so it is only
 * meaningful after fillMonth. getDaySchedule reads a slot back by its 1-based day. The static
 * labels used in lunar notes are shared by all instances and are localized once initLabels has
 * run.
 */
package com.evmevik.smemoFree.schedule;

import android.content.Context;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import java.util.List;

public class MonthSchedule
{
    /**
     * Subtracting this from another date's day total gives a zero-based index into days. For
     * example, the 3rd of the same month maps to index 2.
     */
    int dayTotal; // 해당 월 1일의 누적 일수
    /**
     * Slot i holds day i+1. Slots past the month's length still exist, but the repeating rules
     * below only fill indices below dayInMonth.
     */
    DaySchedule[] days;
    /**
     * Stays 0 until fillMonth sets it. addFestivalsAndTerms converts dates for this year.
     */
    int year;
    int month;

    public MonthSchedule() {
        year = 0;
        month = 0;
        dayTotal = 0;
        // 한 달(31일)의 데이터를 준비한다
        days = new DaySchedule[31];
        for (int i = 0; i < 31; i++) {
            days[i] = new DaySchedule();
        }
    }
    static String lunarLabel = "음";
    static String leapLabel = "윤";
    /**
     * Overwrites the static defaults for every instance. Call it before fillMonth so that notes
     * use the localized labels.
     */
    static void initLabels(Context context)
    {
        lunarLabel = context.getString(R.string.lunar_short_label);
        leapLabel = context.getString(R.string.leap_short_label);
    }

    /**
     * Each lunar festival is converted to a solar date in the current year and added only when
     * that date falls in the current month. The rest of the year is skipped.
     */
    void addFestivalsAndTerms() {
        TermsData[] terms;
        TermsData term;
        ScheduleItemEx sche;
        ScheduleItem item;
        SLDate holiday;

        // 정월 대보름
        holiday = SolarLunar.Lunar2Solar(year, 1, 15, 12, false);
        // Both checks are needed: a failed conversion has bOk false, and a date in another month
        // would otherwise be written into this month's day slot.
        if (holiday.bOk && holiday.month == month) {
            item = ScheduleItem.createSolarTermByDate(month, holiday.day, "정월 대보름");
            sche = new ScheduleItemEx(item);
            days[holiday.day - 1].addSchedule(sche);
        }

        // 칠석
        holiday = SolarLunar.Lunar2Solar(year, 7, 7, 12, false);
        if (holiday.bOk && holiday.month == month) {
            item = ScheduleItem.createSolarTermByDate(month, holiday.day, "칠석");
            sche = new ScheduleItemEx(item);
            days[holiday.day - 1].addSchedule(sche);
        }

        // 유두절
        holiday = SolarLunar.Lunar2Solar(year, 6, 15, 12, false);
        if (holiday.bOk && holiday.month == month) {
            item = ScheduleItem.createSolarTermByDate(month, holiday.day, "유두절");
            sche = new ScheduleItemEx(item);
            days[holiday.day - 1].addSchedule(sche);
        }

        // 7월과 8월의 삼복
        if (month == 7 || month == 8) {
            terms = SolarTerms.getHotDays(year, month);
            if (terms != null && terms[0].enabled && terms[0].month == month) {
                item = ScheduleItem.createSolarTermByDate(month, terms[0].day, "초복"); // 초복
                sche = new ScheduleItemEx(item);
                days[terms[0].day - 1].addSchedule(sche);
            }
            if (terms != null && terms[1].enabled && terms[1].month == month) {
                item = ScheduleItem.createSolarTermByDate(month, terms[1].day, "중복"); // 중복
                sche = new ScheduleItemEx(item);
                days[terms[1].day - 1].addSchedule(sche);
            }
            if (terms != null && terms[2].enabled && terms[2].month == month) {
                item = ScheduleItem.createSolarTermByDate(month, terms[2].day, "말복"); // 말복
                sche = new ScheduleItemEx(item);
                days[terms[2].day - 1].addSchedule(sche);
            }
        }

        // 24절기
        terms = SolarTerms.getSolarTerms(year, month);
        // Two terms are read per month, and each uses its own month and day from the returned
        // entries.
        if (terms != null) {
            item = ScheduleItem.createSolarTermByDate(terms[0].month, terms[0].day, terms[0].label);
            sche = new ScheduleItemEx(item);
            days[terms[0].day - 1].addSchedule(sche);
            item = ScheduleItem.createSolarTermByDate(terms[1].month, terms[1].day, terms[1].label);
            sche = new ScheduleItemEx(item);
            days[terms[1].day - 1].addSchedule(sche);
        }
    }

    // 월간 정보를 생성한다
    void fillMonth(int Y, int M) {
        ScheduleItem item;
        // 대상이 되는 월을 설정한다
        year = Y;
        month = M;
        // Fixes the index base used by the period branch below: item day total minus dayTotal is
        // the slot index.
        dayTotal = SqlDateTime.calcDayTotal_Simple(year, month, 1);
        // 일정을 배열을 생성한다
        List<ScheduleItem> Sch = ScheduleManager.loadScheduleList();

        // offsetWeek is the weekday code of the 1st. The SCH_WEEK branch treats code 1 as Sunday
        // and code 0 (after % 7) as Saturday.
        final int offsetWeek = ScheduleUtil.getFirstWeekday(year, month);
        final int dayInMonth = ScheduleUtil.getDaysInMonth(year, month);

        byte schType;
        // 해당 모드를 등록한다
        for (int i = 0; i < 31; i++) {
            // Gives the weekday code 1..7 for every slot, starting at offsetWeek. For example,
            // offsetWeek 3 gives day 1 → 3, day 5 → 7, day 6 → 1.
            days[i].mode = (i + (offsetWeek - 1)) % 7 + 1;
        }

        for (ScheduleItem iter : Sch) {
            item = iter;
            schType = item.schedule_type;
            ScheduleItemEx sche;
            // This if is separate from the else-if chain below, so an item reclassified as
            // SCH_PERIOD here is then handled by the period branch in the same pass.
            if (schType == ScheduleType.SCH_TARGET_DAY || schType == ScheduleType.SCH_TARGET_DAY_ONE) {
                // 하루를 넘어가면 periodical 이라고 간주한다
                if (item.target_date.getDayTotal_Simple() != item.end_date.getDayTotal_Simple()) {
                    schType = ScheduleType.SCH_PERIOD;
                } else {
                    // 하루를 넘어가지 않는 날다
                    if (this.year == item.target_date.wYear && this.month == item.target_date.wMonth) {
                        // A stored day of 0 is clamped to the 1st instead of producing index -1.
                        int day = Math.max(item.target_date.wDay - 1, 0);
                        sche = new ScheduleItemEx(item);
                        days[day].addSchedule(sche);
                    }
                }
            }
            if (schType == ScheduleType.SCH_EVERYDAY) {
                // 매일 스케줄은 달의 날짜 수만 큼 이동을 한다
                for (int i = 0; i < dayInMonth; i++) {
                    sche = new ScheduleItemEx(item);
                    days[i].addSchedule(sche);
                }
            } else if (schType == ScheduleType.SCH_PERIOD) {
                int startDay = item.target_date.getDayTotal_Simple();
                int endDay = item.end_date.getDayTotal_Simple();
                // Clamps the period to the month. Example: dayTotal 100, dayInMonth 30, startDay
                // 95, endDay 103 gives start 0 and end 3, so slots 0..3 are filled, slot 3 is
                // marked isEnd and slots 0..2 are marked isMiddle.
                int start = Math.max(startDay - dayTotal, 0);
                int end = Math.min(endDay - dayTotal, dayInMonth - 1);
                // start > end means the period begins after this month; end < 0 means it ended
                // before this month.
                if (start > end || end < 0) {
                    // Nothing to do!
                } else {
                    for (int i = start; i < end + 1; i++) {
                        sche = new ScheduleItemEx(item);
                        // When startDay equals endDay, only isStart is set, and both noTime flags
                        // are false.
                        if (startDay == dayTotal + i)
                            sche.isStart = true;
                        else if (endDay == dayTotal + i)
                            sche.isEnd = true;
                        else
                            sche.isMiddle = true;
                        // Only the real first day keeps its start time and only the real last day
                        // keeps its end time. Continued days show no time.
                        sche.noTimeStart = (startDay != dayTotal + i);
                        sche.noTimeEnd = (endDay != dayTotal + i);
                        days[i].addSchedule(sche);
                    }
                }
            } else if (schType == ScheduleType.SCH_DDAY) {
                int target_year = item.target_date.wYear;
                int target_month = item.target_date.wMonth;
                int target_day = item.target_date.wDay;

                // sequence starts at the difference computed for the 1st and grows by one for each
                // later day of the month.
                int firstDays = ScheduleUtil.getDayDifference(target_year, target_month, target_day, year, month, 1);
                int days_ = firstDays;
                for (int i = 0; i < dayInMonth; i++) {
                    sche = new ScheduleItemEx(item);
                    sche.sequence = days_++;
                    days[i].addSchedule(sche);
                }
            } else if (schType == ScheduleType.SCH_WEEK) {
                int days_ = 0;
                for (int i = 0; i < dayInMonth; i++) {
                    // Maps each day to the same weekday code as offsetWeek. At most one branch
                    // matches per day, because each code selects a single weekday flag.
                    days_ = (offsetWeek + i) % 7;
                    if (item.week_sun > 0 && days_ == 1) {
                        sche = new ScheduleItemEx(item);
                        days[i].addSchedule(sche);
                    } else if (item.week_mon > 0 && days_ == 2) {
                        sche = new ScheduleItemEx(item);
                        days[i].addSchedule(sche);
                    } else if (item.week_tue > 0 && days_ == 3) {
                        sche = new ScheduleItemEx(item);
                        days[i].addSchedule(sche);
                    } else if (item.week_wed > 0 && days_ == 4) {
                        sche = new ScheduleItemEx(item);
                        days[i].addSchedule(sche);
                    } else if (item.week_thu > 0 && days_ == 5) {
                        sche = new ScheduleItemEx(item);
                        days[i].addSchedule(sche);
                    } else if (item.week_fri > 0 && days_ == 6) {
                        sche = new ScheduleItemEx(item);
                        days[i].addSchedule(sche);
                    } else if (item.week_sat > 0 && days_ == 0) {
                        sche = new ScheduleItemEx(item);
                        days[i].addSchedule(sche);
                    }
                }
            } else if (schType == ScheduleType.SCH_TARGET_MONTH_DAY) {
                int offset = item.targetmonth_day;
                // 32 means the last day of the month. For example, in a 28-day February it goes to
                // index 27.
                if (offset == 32) {
                    sche = new ScheduleItemEx(item);
                    days[dayInMonth - 1].addSchedule(sche);
                } else {
                    // Any other value goes to slot day-1, with day 0 clamped to the 1st.
                    offset = Math.max(offset - 1, 0);
                    sche = new ScheduleItemEx(item);
                    days[offset].addSchedule(sche);
                }
            } else if (schType == ScheduleType.SCH_TARGET_MONTH_ORDER_WEEK) {
                // targetweek_month 0 repeats every month; any other value fires only in that
                // month. targetweek_day is passed plus one as the weekday, and getWeekOffset
                // returns a 1-based day.
                if (item.targetweek_month == 0) {
                    // 매달 반복
                    final int week = ScheduleUtil.getLastWeekIndex(year, month, item.targetweek_day + 1, item.targetweek_order);
                    final int offset = ScheduleUtil.getWeekOffset(year, month, (item.targetweek_day + 1), week);
                    sche = new ScheduleItemEx(item);
                    days[offset - 1].addSchedule(sche);
                } else if (item.targetweek_month == month) {
                    // 1년 한번 반복
                    final int week = ScheduleUtil.getLastWeekIndex(year, item.targetweek_month, item.targetweek_day + 1, item.targetweek_order);
                    final int offset = ScheduleUtil.getWeekOffset(year, month, (item.targetweek_day + 1), week);
                    sche = new ScheduleItemEx(item);
                    days[offset - 1].addSchedule(sche);
                }
            } else if (schType == ScheduleType.SCH_REPEAT) {
                int target_year = item.target_date.wYear;
                int target_month = item.target_date.wMonth;
                int target_day = item.target_date.wDay;
                // 그 달에 대해 간격 단위만큼 이동을 한다
                int firstDays = ScheduleUtil.getDayDifference(target_year, target_month, target_day, year, month, 1);
                int days_ = firstDays;
                // Items whose difference from the 1st is below -31 are skipped for this month.
                if (days_ < -31) {
                    continue;
                }
                // Finds the first index that lands on the interval grid. For example, interval 3
                // and firstDays 10 give (3-1)%3 = 2, so day 3; firstDays 9 gives 0, so day 1.
                days_ = (item.repeat_interval - (days_ % item.repeat_interval)) % item.repeat_interval; //설정한 날 간격으로 움직이도록 일수를 조절
                // A negative firstDays puts the first occurrence inside the month at index
                // -firstDays, replacing the modulo result above.
                if (firstDays < 0) {
                    days_ = -firstDays;
                }
                for (int i = days_; i < dayInMonth; i += item.repeat_interval) { //고정된 날 간격으로 append
                    // An occurrence is added only on or before end_date, comparing day totals for
                    // day i+1.
                    if (i >= 0 && item.end_date.getDayTotal_Simple() >= SqlDateTime.calcDayTotal_Simple(year, month, (i + 1))) {
                        sche = new ScheduleItemEx(item);
                        days[i].addSchedule(sche);
                    }
                }
            } else if (schType == ScheduleType.SCH_ANNIVERSARY) {
                SLDate holiday;
                if (item.lunar == 0) {
                    // 앙력인 경우
                    if (item.target_date.wMonth == month) {
                        // Solar anniversaries match on month alone, so they recur every year. Day
                        // 0 is clamped to the 1st.
                        int day_holiday = Math.max(item.target_date.wDay - 1, 0);
                        sche = new ScheduleItemEx(item);
                        days[day_holiday].addSchedule(sche);
                    }
                    if (item.before_alert > 0) {
                        // 일정 전에 알람을 설정한 경우 처리를 한다
                        int alert_day = item.before_alert / 1440;
                        int year1 = year;
                        // A target month earlier than the current month is measured against next
                        // year's date, so alerts at the end of this month can lead up to it.
                        if (item.target_date.wMonth < month)
                            year1++;
                        int firstDays = ScheduleUtil.getDayDifference(year1, item.target_date.wMonth, item.target_date.wDay, year, month, 1);
                        int days_ = firstDays;
                        for (int i = 0; i < dayInMonth; i++) {
                            // A slot gets an alert entry only on the days before the date (days_ <
                            // 0) that are within alert_day of it. sequence keeps that negative
                            // offset.
                            if (days_ < 0 && alert_day >= -days_) {
                                sche = new ScheduleItemEx(item);
                                sche.sequence = days_; // 이전 일정을 알리느라고 이 시간을 역행해서 기록해준다
                                days[i].addSchedule(sche);
                            }
                            days_++;
                        }
                    }
                } else {
                    // 해당년도 생일 계산
                    holiday = SolarLunar.Lunar2Solar(year, item.target_date.wMonth, item.target_date.wDay, 12, item.leap > 0);
                    if (holiday.bOk) {
                        if (holiday.year == year && holiday.month == month) {
                            int day_holiday = Math.max(holiday.day - 1, 0);
                            sche = new ScheduleItemEx(item);
                            days[day_holiday].addSchedule(sche);
                            if (item.target_date.wDay != 0) {
                                if (item.leap == 1)
                                    days[day_holiday].note = String.format("%s %d.%d", leapLabel, item.target_date.wMonth, item.target_date.wDay);
                                else
                                    days[day_holiday].note = String.format("%s %d.%d", lunarLabel, item.target_date.wMonth, item.target_date.wDay);
                            }
                        }
                        if (item.before_alert > 0) {
                            // 일정 전에 알람을 설정한 경우 처리를 한다
                            int alert_day = item.before_alert / 1440;
                            int firstDays = ScheduleUtil.getDayDifference(holiday.year, holiday.month, holiday.day, year, month, 1);
                            int days_ = firstDays;
                            for (int i = 0; i < dayInMonth; i++) {
                                if (days_ < 0 && alert_day >= -days_) {
                                    sche = new ScheduleItemEx(item);
                                    sche.sequence = days_; // 이전 일정을 알리느라고 이 시간을 역행해서 기록해준다
                                    days[i].addSchedule(sche);
                                }
                                days_++;
                            }
                        }
                    }
                    // 전년도 생일 계산
                    holiday = SolarLunar.Lunar2Solar(year - 1, item.target_date.wMonth, item.target_date.wDay, 12, item.leap > 0);
                    if (holiday.bOk) {
                        if (holiday.year == year && holiday.month == month) {
                            int day_holiday = Math.max(holiday.day - 1, 0);
                            sche = new ScheduleItemEx(item);
                            days[day_holiday].addSchedule(sche);
                            if (item.target_date.wDay != 0) {
                                if (item.leap == 1)
                                    days[day_holiday].note = String.format("%s %d.%d", leapLabel, item.target_date.wMonth, item.target_date.wDay);
                                else
                                    days[day_holiday].note = String.format("%s %d.%d", lunarLabel, item.target_date.wMonth, item.target_date.wDay);
                            }
                        }
                        if (item.before_alert > 0) {
                            // 일정 전에 알람을 설정한 경우 처리를 한다
                            int alert_day = item.before_alert / 1440;
                            int firstDays = ScheduleUtil.getDayDifference(holiday.year, holiday.month, holiday.day, year, month, 1);
                            int days_ = firstDays;
                            for (int i = 0; i < dayInMonth; i++) {
                                if (days_ < 0 && alert_day >= -days_) {
                                    sche = new ScheduleItemEx(item);
                                    sche.sequence = days_; // 이전 일정을 알리느라고 이 시간을 역행해서 기록해준다
                                    days[i].addSchedule(sche);
                                }
                                days_++;
                            }
                        }
                    }
                }
            }
        }

        SLDate lunarDay;
        // Lunar notes are on unless the preference is stored as something other than "true".
        if (SharedPreferencesUtility.get(
                SharedPreferencesUtility.Schedule.SUPPORT_LUNAR, "true").equals("true")) {
            // 월 주기 변환을 시작한다
            int days_ = dayInMonth;
            // Walks backward from the last day. Solar day days_ pairs with lunar day i, and notes
            // are written on lunar 1 and 15. Example: if the 30th is lunar 20, lunar 15 is noted
            // on the 25th and lunar 1 on the 11th, leaving days_ at 10.
            lunarDay = SolarLunar.Solar2Lunar(year, month, days_, 12);
            if (lunarDay.bOk) {
                for (int i = lunarDay.day; i > 0; i--) {
                    if (i == 1 || i == 15) {
                        if (lunarDay.leap)
                            days[days_ - 1].note = String.format("%s %d.%d", leapLabel, lunarDay.month, i);
                        else
                            days[days_ - 1].note = String.format("%s %d.%d", lunarLabel, lunarDay.month, i);
                    }
                    days_--;
                    if (days_ < 1) {
                        break;
                    }
                }
                // Converts the solar day just before that lunar 1st, which starts the previous
                // lunar month, so the earlier days of the month are also covered.
                lunarDay = SolarLunar.Solar2Lunar(year, month, days_, 12);

                for (int i = lunarDay.day; i > 0; i--) {
                    if (i == 1 || i == 15) {
                        if (lunarDay.leap)
                            days[days_ - 1].note = String.format("%s %d.%d", leapLabel, lunarDay.month, i);
                        else
                            days[days_ - 1].note = String.format("%s %d.%d", lunarLabel, lunarDay.month, i);
                    }
                    days_--;
                    if (days_ < 1) {
                        break;
                    }
                }
            }
        }

        // Runs last, after year and month are set, which addFestivalsAndTerms depends on.
        if (SharedPreferencesUtility.get(
                SharedPreferencesUtility.Schedule.SUPPORT_SOLAR_TERMS, "true").equals("true")) {
            addFestivalsAndTerms();
        }
    }

    // 일자를 기준으로 날짜를 돌려준다
    public DaySchedule getDaySchedule(int day, boolean bSort) {
        // day must be 1..31. The sort is applied to the stored slot, which is the same object that
        // is returned.
        if (bSort) {
            days[day - 1].sortSchedules();
        }
        return days[day - 1];
    }

}

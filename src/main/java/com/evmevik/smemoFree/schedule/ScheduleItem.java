/*
 * Holds one calendar entry as public mutable fields, filled from a database cursor row, from
 * factory methods that preset fields for each kind of entry, or by copying another item.
 * createScheduleSyncItem packs the fields into a little-endian byte record and passes it, with the
 * message, through BinaryParser to build a ScheduleSyncItem carrying push and reminder times.
 * valueIsEqual compares content only and skips idx, version, valid, update_timestamp, del_yn and
 * solarTerms. MakeUniqIdx and the factories that call it share the static uniqCounter.
 */
package com.evmevik.smemoFree.schedule;

import android.database.Cursor;

import com.evmevik.smemoFree.data.TodoItem;
import com.evmevik.smemoFree.sync.BinaryParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleItem {
	public long idx;
	// 데이타 포멧 버전
    public static final short SCHEDULE_LAST_VERSION = 2;
	public short version;
	public byte valid=1;
	public byte schedule_type;
	public byte alert_type;
	public SqlDateTime target_date=new SqlDateTime();
	public SqlDateTime end_date=new SqlDateTime();
	public byte time_type;
	public byte icon_index=0;
	public int before_alert=0;
	public byte check_done=0;
	public byte auto_delete=0;
	public byte holiday=0;
	public byte targetmonth_day;
	public byte targetweek_month;
	public byte targetweek_order;
	public byte targetweek_day;
	// SCH_WEEK
	public byte week_sun=0;
	public byte week_mon=0;
	public byte week_tue=0;
	public byte week_wed=0;
	public byte week_thu=0;
	public byte week_fri=0;
	public byte week_sat=0;
	public short repeat_interval=2;
	public byte lunar=0;
	public byte leap;
	// 메모
	public String message="";
	public String sound="";
	public String excute="";
	// 생성 시간
	public SqlDateTime create_date=new SqlDateTime();
	public String location="";
	public boolean del_yn=false;
	boolean solarTerms=false;
	public long update_timestamp;
	public byte invisible_mode;

	/**
	 * Shared by every instance and raised by one on each MakeUniqIdx call, so ids made within the
	 * same millisecond still differ.
	 */
	static long uniqCounter;
	
	public ScheduleItem(){
		
	}
	
	/**
	 * Reads columns by position, so the query must select them in exactly this order; note that
	 * icon_index comes before time_type, and targetweek_day before targetweek_order. del_yn and
	 * solarTerms are not read and keep their defaults.
	 */
	public ScheduleItem( Cursor cursor ) {
		idx                  = cursor.getLong(0);
		version              = cursor.getShort(1);
		valid                = (byte) cursor.getShort(2);
		schedule_type        = (byte) cursor.getShort(3);
		alert_type           = (byte) cursor.getShort(4);
		target_date          = new SqlDateTime(cursor.getString(5));
		end_date             = new SqlDateTime(cursor.getString(6));
		icon_index           = (byte) cursor.getShort(7);
		time_type            = (byte) cursor.getShort(8);
		before_alert         = cursor.getInt(9);
		check_done           = (byte) cursor.getShort(10);
		auto_delete          = (byte) cursor.getShort(11);
		holiday              = (byte) cursor.getShort(12);
		targetmonth_day      = (byte) cursor.getShort(13);
		targetweek_month     = (byte) cursor.getShort(14);
		targetweek_day       = (byte) cursor.getShort(15);
		targetweek_order     = (byte) cursor.getShort(16);
		week_sun             = (byte) cursor.getShort(17);
		week_mon             = (byte) cursor.getShort(18);
		week_tue             = (byte) cursor.getShort(19);
		week_wed             = (byte) cursor.getShort(20);
		week_thu             = (byte) cursor.getShort(21);
		week_fri             = (byte) cursor.getShort(22);
		week_sat             = (byte) cursor.getShort(23);
		repeat_interval      = cursor.getShort(24);
		lunar                = (byte) cursor.getShort(25);
		leap                 = (byte) cursor.getShort(26);
		message              = cursor.getString(27);
		sound                = cursor.getString(28);
		excute               = cursor.getString(29);
		create_date          = new SqlDateTime(cursor.getString(30));
		update_timestamp     = cursor.getLong(31);
		invisible_mode       = (byte) cursor.getShort(32);
		location             = cursor.getString(33);
	}
	
	/**
	 * Fixes the year at 1900 and the time at 12:00; month and day stay at the SqlDateTime defaults
	 * for the caller to set.
	 */
	public static ScheduleItem CreateAnniversary( String title ) {
		ScheduleItem ret = new ScheduleItem();
		ret.message=title;
		ret.schedule_type = ScheduleType.SCH_ANNIVERSARY;
		ret.target_date.wYear=1900;
		ret.target_date.wHour=12;
		ret.target_date.wMinute=0;
		ret.end_date.wHour=12;
		ret.end_date.wMinute=0;
		ret.time_type = TimeType.TIME_ALLDAY;
		ret.alert_type = (byte)AlertType.ALERT_SLIDE;
		return ret;
	}
	
	public static ScheduleItem CreateBirthday( String title ){
		ScheduleItem ret = new ScheduleItem();
		ret.message=title;
		ret.schedule_type = ScheduleType.SCH_ANNIVERSARY;
		ret.target_date.wYear=1900;
		ret.target_date.wHour=12;
		ret.target_date.wMinute=0;
		ret.end_date.wHour=12;
		ret.end_date.wMinute=0;
		// before_alert is in minutes (createScheduleSyncItem subtracts it with addMinute), so 4320
		// is three days ahead.
		ret.before_alert = 4320;
		ret.icon_index = IconType.ICON_BIRTHDAY;
		ret.time_type = TimeType.TIME_ALLDAY;
		ret.alert_type = (byte)AlertType.ALERT_SLIDE;
		return ret;
	}
	
	/**
	 * 날짜값을 근거로 다이어리 스케줄을 생성한다.
	 * 
	 * @return 생성된 다이어리 스케줄 객체 
	 */
	public static ScheduleItem CreateDiary(int year, int month, int day) {
		ScheduleItem ret= new ScheduleItem();
		ret.schedule_type = ScheduleType.SCH_TARGET_DAY;
		ret.icon_index = IconType.ICON_DIARY;
		ret.time_type = TimeType.TIME_ALLDAY;
		ret.alert_type = (byte)AlertType.ALERT_NO;
		ret.before_alert = 0;
		
		ret.target_date.wYear = (short)year;
		ret.target_date.wMonth = (short)month;
		ret.target_date.wDay = (short)day;
		ret.target_date.wHour = 12;
		ret.target_date.wMinute = 0;
		
		// end_date gets the same day and 12:00 time as target_date but stays a separate object.
		ret.end_date.copyValueFrom(ret.target_date);
		
		ret.time_type = TimeType.TIME_ALLDAY;
		ret.alert_type = (byte)AlertType.ALERT_NO;
		ret.before_alert = 0;
		ret.repeat_interval = (short)IconType.ICON_DIARY_DEFAULT;
		return ret;
	}
	
	/**
	 * 신규 상태에서의 라이프스타일을 생성한다. 
	 */
	public static ScheduleItem CreateLifestyle( String message  ) {
		ScheduleItem ret= new ScheduleItem();
		ret.message = message;
		ret.schedule_type = ScheduleType.SCH_TARGET_DAY;
		ret.icon_index = IconType.ICON_LIFESTYLE_START;
		ret.time_type = TimeType.TIME_TARGET;
		ret.alert_type = (byte)AlertType.ALERT_SLIDE;
		// Alerts 10 minutes before target_date.
		ret.before_alert = 10;
		
		return ret;
	}
	
	/**
	 * 신규 상태에서의 회의 일정을 생성한다.
	 */
	public static ScheduleItem CreateMeeting( String message ) {
		ScheduleItem ret= new ScheduleItem();
		ret.message = message;
		ret.schedule_type = ScheduleType.SCH_TARGET_DAY;
		ret.icon_index = IconType.ICON_MEETING;
		ret.time_type = TimeType.TIME_PERIOD;
		ret.alert_type = (byte)AlertType.ALERT_SLIDE;
		ret.before_alert = 10;
		
		return ret;
	}

	/**
	 * 신규 상태에서의 일정을 생성한다.
	 */
	public static ScheduleItem CreateSchedule( String message ) {
		ScheduleItem ret= new ScheduleItem();
		ret.message = message;
		ret.schedule_type = ScheduleType.SCH_TARGET_DAY;
		ret.icon_index = IconType.ICON_DEFAULT;
		ret.time_type = TimeType.TIME_TARGET;
		ret.alert_type = (byte)AlertType.ALERT_SLIDE;
		ret.before_alert = 0;
		
		return ret;
	}
	
	public static ScheduleItem CreateTodoList(){
		ScheduleItem ret=new ScheduleItem();
		ret.idx=MakeUniqIdx();
		ret.target_date.wYear=2000;
		ret.target_date.wMonth=1;
		ret.target_date.wDay=1;
		ret.target_date.wHour=0;
		ret.target_date.wMinute=0;
		ret.message="<TodoList></TodoList>";
		ret.end_date.copyValueFrom( ret.target_date );
		ret.before_alert=0;
		ret.alert_type=(byte)AlertType.ALERT_NO;
		ret.time_type=TimeType.TIME_ALLDAY;
		ret.icon_index=0;
		ret.schedule_type=ScheduleType.SCH_TODOLIST;
		ret.repeat_interval=0;
		ret.valid=0;
		ret.invisible_mode=1;
		return ret;
	}
	
    /**
     * False for anything but TIME_PERIOD; otherwise compares getDayMinuteTotal of start and end.
     */
    boolean isPeriodDayMinuteDiffer(){
    	if( time_type != TimeType.TIME_PERIOD ){
    		return false;
    	}
    	return this.target_date.getDayMinuteTotal()!=this.end_date.getDayMinuteTotal();
    }
    
    public ScheduleSyncItem createScheduleSyncItem(){
    	ScheduleSyncItem itm=new ScheduleSyncItem();
    	
    	itm.idx=this.idx;
    	itm.update_timestamp=this.update_timestamp;
		// Lengths are in bytes of the default charset, not characters; a null string counts as 0
		// and later writes only its zero length.
		int StrSoundSize = ( sound != null )?sound.getBytes().length:0;
		int StrExcuteSize = ( excute!= null )?excute.getBytes().length:0;
		int StrLocationSize = ( location != null )?location.getBytes().length:0;
		
		// 고정 길이 필드 79바이트 + 가변 문자열
		byte[] buf=new byte[ StrSoundSize+StrExcuteSize+StrLocationSize+79 ];
		ByteBuffer bb=ByteBuffer.wrap(buf);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
		// The write order here is the record format, and a reader must follow it; each string is
		// an int byte length followed by that many bytes.
		bb.putShort(SCHEDULE_SHORT_VERSION);
		bb.put(this.valid);
		bb.put(schedule_type);
		bb.put(alert_type);
		bb.put(alert_type);
		this.target_date.writeTo(bb);
		end_date.writeTo(bb);
		bb.put(time_type);
		bb.put(icon_index);
		bb.putInt(before_alert);
		bb.put(check_done);
		bb.put(auto_delete);
		bb.put(holiday);
		bb.put(targetmonth_day);
		bb.put(targetweek_month);
		bb.put(targetweek_order);
		bb.put(targetweek_day);
		bb.put(week_sun);
		bb.put(week_mon);
		bb.put(week_tue);
		bb.put(week_wed);
		bb.put(week_thu);
		bb.put(week_fri);
		bb.put(week_sat);
		bb.putShort(repeat_interval);
		bb.put(lunar);
		bb.put(leap);
		bb.putInt(StrSoundSize);
		if( StrSoundSize>0 ){
			bb.put( sound.getBytes() );
		}
		bb.putInt(StrExcuteSize);
		if( StrExcuteSize>0 ){
			bb.put( excute.getBytes() );
		}
		create_date.writeTo(bb);
		bb.put(invisible_mode);
		bb.putInt(StrLocationSize);
		if( StrLocationSize>0 ){
			bb.put( location.getBytes() );
		}
		
		// Replaces an empty message on this item itself, not only in the sync copy.
		if( message.length()==0 ){
			message="..";
		}
		itm.data=BinaryParser.encryptScheduleKeyBase64String(buf);
		itm.message=BinaryParser.encryptScheduleKeyBase64String(message.getBytes());
		
		// Only target-day and D-day kinds with a set time get times; for example a 09:00 target
		// with before_alert 10 gives reminder_time at 08:50, and alert_type ALERT_NO zeroes
		// push_time.
		if( schedule_type==ScheduleType.SCH_TARGET_DAY 
			|| schedule_type==ScheduleType.SCH_TARGET_DAY_ONE
			|| schedule_type==ScheduleType.SCH_DDAY ){
			if( time_type!=TimeType.TIME_ALLDAY ){
				if( alert_type!=AlertType.ALERT_NO ){
					itm.push_time=target_date.getUtcInt();
				}else{
					itm.push_time=0;
				}
				if( before_alert>0 ){
					// Works on a copy so target_date itself is not shifted.
					SqlDateTime tm=new SqlDateTime( target_date );
					tm.addMinute(-before_alert);
					itm.reminder_time=tm.getUtcInt();
				}else{
					itm.reminder_time=0;
				}
			}else{
				itm.push_time=0;
				itm.reminder_time=0;
			}
		}else{
			itm.push_time=0;
			itm.reminder_time=0;
		}
		return itm;
    }
	
	/**
	 * Dates are copied into this item's own SqlDateTime objects. A null string in the source
	 * leaves this item's string unchanged instead of setting it to null. del_yn and solarTerms are
	 * not copied.
	 */
	public void copyValueFrom(ScheduleItem from){
		this.idx				= from.idx;
		this.version 			= from.version;
		this.valid 				= from.valid;
		this.schedule_type 		= from.schedule_type;
		this.alert_type 		= from.alert_type;
		this.target_date.copyValueFrom( from.target_date );
		this.end_date.copyValueFrom( from.end_date );
		this.time_type 			= from.time_type;
		this.icon_index 		= from.icon_index;
		this.before_alert 		= from.before_alert;
		this.check_done 		= from.check_done;
		this.auto_delete 		= from.auto_delete;
		this.holiday 			= from.holiday;
		this.targetmonth_day 	= from.targetmonth_day;
		this.targetweek_month 	= from.targetweek_month;
		this.targetweek_order 	= from.targetweek_order;
		this.targetweek_day 	= from.targetweek_day;
		this.week_sun 			= from.week_sun;
		this.week_mon 			= from.week_mon;
		this.week_tue 			= from.week_tue;
		this.week_wed 			= from.week_wed;
		this.week_thu 			= from.week_thu;
		this.week_fri 			= from.week_fri;
		this.week_sat 			= from.week_sat;
		this.repeat_interval 	= from.repeat_interval;
		this.lunar 				= from.lunar;
		this.leap 				= from.leap;
		if( from.message!=null )
			this.message 		= new String(from.message);
		if( from.sound!=null )
			this.sound 			= new String(from.sound);
		if( from.excute!=null )
			this.excute 		= new String(from.excute);
		this.create_date.copyValueFrom( from.create_date );
		this.update_timestamp	= from.update_timestamp;
		this.invisible_mode		= from.invisible_mode;
		if( from.location!=null )
			this.location		= new String(from.location);
	}
	
	/**
	 * True only when Monday to Friday are exactly 1 and both weekend flags are exactly 0 on a
	 * SCH_WEEK item.
	 */
	boolean isWeekdaysOnly(){
		if( schedule_type!=ScheduleType.SCH_WEEK ){
			return false;
		}
		if( week_mon==1
			&& week_tue==1
			&& week_wed==1
			&& week_thu==1
			&& week_fri==1
			&& week_sat==0
			&& week_sun==0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * The mirror of isWeekdaysOnly: only Saturday and Sunday set.
	 */
	boolean isWeekendOnly(){
		if( schedule_type!=ScheduleType.SCH_WEEK ){
			return false;
		}
		if( week_mon==0
			&& week_tue==0
			&& week_wed==0
			&& week_thu==0
			&& week_fri==0
			&& week_sat==1
			&& week_sun==1 ){
			return true;
		}
		return false;
	}
	
	/**
	 * Parses message first, since it is overwritten below; checked items (getCheck 1) get "▣ " and
	 * others "□ ", so a checked A and an unchecked B give "▣ A\n□ B\n". The item then becomes a
	 * plain all-day entry on 2000-01-01 with no alert and valid 0.
	 */
	void applyTodoListText(){
		ArrayList<TodoItem> items=ScheduleManager.getTodoItemList(message);
		StringBuilder sb = new StringBuilder();
		for (TodoItem item : items) {
			if( item.getCheck()==1 ){
				sb.append("▣ ");
			}else{
				sb.append("□ ");
			}
			sb.append(item.getTitle()+"\n");
		}
		message = sb.toString();
		schedule_type=ScheduleType.SCH_TARGET_DAY;
		target_date.wYear=2000;
		target_date.wMonth=1;
		target_date.wDay=1;
		target_date.wHour=0;
		target_date.wMinute=0;
		// After this, end_date holds the same value as target_date, as a separate object.
		end_date.copyValueFrom( target_date );
		alert_type=(byte)AlertType.ALERT_NO;
		time_type=TimeType.TIME_ALLDAY;
		icon_index=0;
		valid=0;
	}
	
	/**
	 * Uses year 2000 as a placeholder with the given month and day at 12:00, marks the item as a
	 * solar term and gives it a fresh idx.
	 */
	static ScheduleItem createSolarTermByDate( int month,int day,String name ){
		ScheduleItem si=new ScheduleItem();
		si.message=name;
		si.target_date.wYear=2000;
		si.target_date.wMonth=(short)month;
		si.target_date.wDay=(short)day;
		si.target_date.wHour=12;
		si.target_date.wMinute=0;
		si.end_date.wHour=12;
		si.end_date.wMinute=0;
		si.time_type=TimeType.TIME_ALLDAY;
		si.icon_index=6;
		si.schedule_type=ScheduleType.SCH_SOLARTERMS;
		si.solarTerms=true;
		si.idx=MakeUniqIdx();
		return si;
	}
	
	/**
	 * Only the time is preset; the date stays at the SqlDateTime defaults, and lunar is stored as
	 * given.
	 */
	static ScheduleItem createLunarSolarTerm( String txt,byte lunar ){
		ScheduleItem si=new ScheduleItem();
		si.lunar=lunar;
		si.message=txt;
		si.time_type=TimeType.TIME_ALLDAY;
		si.icon_index=IconType.ICON_TERMS;
		si.schedule_type=ScheduleType.SCH_SOLARTERMS;
		si.target_date.wHour=12;
		si.target_date.wMinute=0;
		si.end_date.wHour=12;
		si.end_date.wMinute=0;
		si.solarTerms=true;
		si.idx=MakeUniqIdx();
		return si;
	}
	
	/**
	 * Like isPeriodDayMinuteDiffer, but compares getAllMinuteTotal values.
	 */
	boolean isPeriodAllMinuteDiffer(){
		if( time_type != TimeType.TIME_PERIOD ){
			return false;
		}
		return this.target_date.getAllMinuteTotal() != this.end_date.getAllMinuteTotal();
	}
	
	/**
	 * Month 3, day 15, lunar, name "A" (byte 65) gives 3,000,000 + 150,000 + 1,000 + 65 =
	 * 3,151,065. Java bytes are signed, so bytes of 128 and above lower the total.
	 */
	public static long MakeAnniverUniqIdx( String st,int iMonth,int iDay,boolean isLunar ){
		// 월, 일, 음력 여부와 이름의 바이트 합으로 인덱스를 만든다
		long tddwr=iMonth*1000000L+iDay*10000;
		if( isLunar ){
			tddwr+=1000L;
		}
		byte[] btArr=st.getBytes(); 
		for(int cno=0; cno<btArr.length; ++cno){
			tddwr+=btArr[cno];
		}
		return tddwr;
	}
	
	/**
	 * The current milliseconds are scaled by 100000, then a second clock read modulo 100000 and
	 * the counter are added; for example 1000 ms with counter 0 gives 100,000,000 + 1,000 =
	 * 100,001,000.
	 */
	public static long MakeUniqIdx(){
		long tt=System.currentTimeMillis() * 100000L;
		tt += ( new Date().getTime() % 100000)+(uniqCounter++);
		return tt;
	}
	
	/**
	 * True only for TIME_PERIOD items of the target-day or D-day kind.
	 */
	public boolean allowTimeTimeNextDate(){
		if( time_type==TimeType.TIME_PERIOD
			&& (schedule_type==ScheduleType.SCH_TARGET_DAY
				|| schedule_type==ScheduleType.SCH_DDAY)
		){
			return true;
		}
		return false;
	}
	
	public boolean isDiary(){
		return (schedule_type==ScheduleType.SCH_TARGET_DAY)
				&& (icon_index==IconType.ICON_DIARY);
	}
	
	/**
	 * Uses the same kind and time test that createScheduleSyncItem uses to decide whether to fill
	 * push and reminder times.
	 */
	public boolean isSuportNotify(){
		if(time_type==TimeType.TIME_ALLDAY){
			return false;
		}
		if( schedule_type==ScheduleType.SCH_TARGET_DAY
			|| schedule_type==ScheduleType.SCH_TARGET_DAY_ONE
			|| schedule_type==ScheduleType.SCH_DDAY ){
			return true;
		}
		return false;
	}
	
    /**
     * Uses do/while(false) so that any mismatch breaks out to return false. message must not be
     * null here, though sound, excute and location may be, and two nulls count as equal.
     */
    public boolean valueIsEqual( ScheduleItem tg ){
    	do{
	    	if( schedule_type!=tg.schedule_type )break;
	    	if( alert_type!=tg.alert_type )break;
	    	if( !target_date.isSameAs(tg.target_date) )break;
			if( !end_date.isSameAs(tg.end_date) )break;
			if( time_type!=tg.time_type )break;
			if( icon_index!=tg.icon_index )break;
			if( before_alert!=tg.before_alert )break;
			if( check_done!=tg.check_done )break;
			if( auto_delete!=tg.auto_delete )break;
			if( holiday!=tg.holiday )break;
			if( targetmonth_day!=tg.targetmonth_day )break;
			if( targetweek_month!=tg.targetweek_month )break;
			if( targetweek_order!=tg.targetweek_order )break;
			if( targetweek_day!=tg.targetweek_day )break;
			if( week_sun!=tg.week_sun )break;
			if( week_mon!=tg.week_mon )break;
			if( week_tue!=tg.week_tue )break;
			if( week_wed!=tg.week_wed )break;
			if( week_thu!=tg.week_thu )break;
			if( week_fri!=tg.week_fri )break;
			if( week_sat!=tg.week_sat )break;
			if( repeat_interval!=tg.repeat_interval )break;
			if( lunar!=tg.lunar )break;
			if( leap!=tg.leap )break;
			if( !message.equals(tg.message) )break;
			if( sound!=null && tg.sound==null )break;
			if( sound==null && tg.sound!=null )break;
			if( sound!=null && tg.sound!=null && !sound.equals(tg.sound) )break;
			if( excute!=null && tg.excute==null )break;
			if( excute==null && tg.excute!=null )break;
			if( excute!=null && tg.excute!=null && !excute.equals(tg.excute) )break;
			if( !create_date.isSameAs( tg.create_date ) )break;
			if( invisible_mode!=tg.invisible_mode )break;
			if( location!=null && tg.location==null )break;
			if( location==null && tg.location!=null )break;
			if( location!=null && tg.location!=null && !location.equals(tg.location) )break;
    		return true;
    	}while(false);
    	return false;
	}

    /**
     * Written as the first two bytes of each sync record.
     */
    static final short SCHEDULE_SHORT_VERSION = 2;
	
	@Override
	protected void finalize() throws Throwable {
	}
}

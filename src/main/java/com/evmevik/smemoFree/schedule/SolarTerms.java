/*
 * Looks up, from a hard-coded table, the day of the month on which each of 24 named solar terms
 * falls for the years 1970 to 2049, two terms per calendar month, and derives from that table up
 * to three summer dates for July and August. The static initializer fills the shared dateTable
 * once when the class is loaded, so no setup call is needed before either method. getSolarTerms
 * turns a year and month into two TermsData entries with day, month, term index and a bilingual
 * label built from the two parallel name arrays. getHotDays calls getSolarTerms for June or
 * August, then counts days from a fixed 1900-01-01 reference through ScheduleUtil.getDayDifference
 * and moves forward with Calendar to dates on a ten-day cycle.
 */
package com.evmevik.smemoFree.schedule;

import java.util.Calendar;

/**
 * Holds only static data and static methods with package-level access, so it is used through the
 * class itself without creating instances.
 */
public class SolarTerms {
	/**
	 * Twenty-four Korean names ordered two per calendar month, the first term of a month at an
	 * even index and the second at the following odd index; getSolarTerms reaches them through
	 * (month - 1) * 2 and (month - 1) * 2 + 1.
	 */
	static String[] koreanTerms = {"소한","대한","입춘","우수","경칩","춘분",
									"청명","곡우","입하","소만","망종","하지",
									"소서","대서","입추","처서","백로","추분",
									"한로","상강","입동","소설","대설","동지"};

	/**
	 * Parallel to koreanTerms, with the same length and order and one escaped name per term;
	 * getSolarTerms reads both arrays at the same index, so reordering one without the other would
	 * pair each Korean name with the wrong second name.
	 */
	static String[] hanjaTerms = {"\u5c0f\u5bd2","\u5927\u5bd2","\uf9f7\u6625","\u96e8\u6c34","\u9a5a\u87c4","\u6625\u5206",
										"\u6df8\u660e","\u7a40\u96e8","\uf9f7\u590f","\u5c0f\u6eff","\u8292\u7a2e","\u590f\u81f3",
										"\u5c0f\u6691","\u5927\u6691","\uf9f7\u79cb","\u8655\u6691","\u767d\u9732","\u79cb\u5206",
										"\u5bd2\u9732","\u971c\u964d","\u7acb\u51ac","\u5c0f\u96ea","\u5927\u96ea","\u51ac\u81f3"};
	/**
	 * Indexed as [year - 1970][month - 1][column]; each cell holds a day of the month, column 0
	 * for the even-index term of that month and column 1 for the odd-index one. The 80 year rows
	 * cover 1970 to 2049, exactly the range getSolarTerms accepts.
	 */
	static int[][][] dateTable = new int[80][12][2];
	static {
	//1970
		dateTable[0][0][0] = 6; dateTable[0][0][1] = 20;
		// Row [0][1] answers getSolarTerms(1970, 2): the first returned entry gets day 4 and term
		// index 2, the second gets day 19 and term index 3, and their labels pair koreanTerms[2]
		// and koreanTerms[3] with the names at the same positions in hanjaTerms.
		dateTable[0][1][0] = 4; dateTable[0][1][1] = 19;
		dateTable[0][2][0] = 6; dateTable[0][2][1] = 21;
		dateTable[0][3][0] = 5; dateTable[0][3][1] = 20;
		dateTable[0][4][0] = 6; dateTable[0][4][1] = 21;
		// The second value of a year's June row ([k][5][1]) is the starting date for
		// getHotDays(year, 7); for 1970 that is June 22, from which the July offsets delta + 20
		// and delta + 30 are counted.
		dateTable[0][5][0] = 6; dateTable[0][5][1] = 22;
		dateTable[0][6][0] = 7; dateTable[0][6][1] = 23;
		// The first value of a year's August row ([k][7][0]) is the starting date for
		// getHotDays(year, 8); for 1970 the August branch starts from day 8 and adds only delta,
		// with no 20- or 30-day step.
		dateTable[0][7][0] = 8; dateTable[0][7][1] = 23;
		dateTable[0][8][0] = 8; dateTable[0][8][1] = 23;
		dateTable[0][9][0] = 9; dateTable[0][9][1] = 24;
		dateTable[0][10][0] = 8; dateTable[0][10][1] = 23;
		// Month index 11 is December: getSolarTerms(1970, 12) reads days 7 and 22 and gives them
		// term indices 22 and 23, the last two of the 24 names.
		dateTable[0][11][0] = 7; dateTable[0][11][1] = 22;
	//1971
		dateTable[1][0][0] = 6; dateTable[1][0][1] = 21;
		dateTable[1][1][0] = 4; dateTable[1][1][1] = 19;
		dateTable[1][2][0] = 6; dateTable[1][2][1] = 21;
		dateTable[1][3][0] = 5; dateTable[1][3][1] = 21;
		dateTable[1][4][0] = 6; dateTable[1][4][1] = 22;
		// getHotDays(1971, 7) starts from June 22 here; if the remainder pd were 2, delta would be
		// 4, giving July 16 (June 22 plus 24 days) for slot 0 and July 26 (June 22 plus 34 days)
		// for slot 1.
		dateTable[1][5][0] = 6; dateTable[1][5][1] = 22;
		dateTable[1][6][0] = 8; dateTable[1][6][1] = 23;
		dateTable[1][7][0] = 8; dateTable[1][7][1] = 24;
		dateTable[1][8][0] = 8; dateTable[1][8][1] = 24;
		dateTable[1][9][0] = 9; dateTable[1][9][1] = 24;
		dateTable[1][10][0] = 8; dateTable[1][10][1] = 23;
		dateTable[1][11][0] = 8; dateTable[1][11][1] = 22;
	//1972
		dateTable[2][0][0] = 6; dateTable[2][0][1] = 21;
		dateTable[2][1][0] = 5; dateTable[2][1][1] = 19;
		// getSolarTerms(1972, 3) lands on this row through year index 1972 - 1970 = 2 and month
		// index 3 - 1 = 2, returning day 5 with term index 4 and day 20 with term index 5.
		dateTable[2][2][0] = 5; dateTable[2][2][1] = 20;
		dateTable[2][3][0] = 5; dateTable[2][3][1] = 20;
		dateTable[2][4][0] = 5; dateTable[2][4][1] = 21;
		dateTable[2][5][0] = 5; dateTable[2][5][1] = 21;
		dateTable[2][6][0] = 7; dateTable[2][6][1] = 23;
		dateTable[2][7][0] = 7; dateTable[2][7][1] = 23;
		dateTable[2][8][0] = 7; dateTable[2][8][1] = 23;
		dateTable[2][9][0] = 8; dateTable[2][9][1] = 23;
		dateTable[2][10][0] = 7; dateTable[2][10][1] = 22;
		dateTable[2][11][0] = 7; dateTable[2][11][1] = 22;
	//1973
		dateTable[3][0][0] = 5; dateTable[3][0][1] = 20;
		dateTable[3][1][0] = 4; dateTable[3][1][1] = 19;
		dateTable[3][2][0] = 6; dateTable[3][2][1] = 21;
		dateTable[3][3][0] = 5; dateTable[3][3][1] = 20;
		dateTable[3][4][0] = 6; dateTable[3][4][1] = 21;
		dateTable[3][5][0] = 6; dateTable[3][5][1] = 21;
		dateTable[3][6][0] = 7; dateTable[3][6][1] = 23;
		dateTable[3][7][0] = 8; dateTable[3][7][1] = 23;
		dateTable[3][8][0] = 8; dateTable[3][8][1] = 23;
		dateTable[3][9][0] = 8; dateTable[3][9][1] = 23;
		dateTable[3][10][0] = 7; dateTable[3][10][1] = 22;
		dateTable[3][11][0] = 7; dateTable[3][11][1] = 22;
	//1974
		dateTable[4][0][0] = 6; dateTable[4][0][1] = 20;
		dateTable[4][1][0] = 4; dateTable[4][1][1] = 19;
		dateTable[4][2][0] = 6; dateTable[4][2][1] = 21;
		dateTable[4][3][0] = 5; dateTable[4][3][1] = 20;
		dateTable[4][4][0] = 6; dateTable[4][4][1] = 21;
		dateTable[4][5][0] = 6; dateTable[4][5][1] = 22;
		dateTable[4][6][0] = 7; dateTable[4][6][1] = 23;
		dateTable[4][7][0] = 8; dateTable[4][7][1] = 23;
		dateTable[4][8][0] = 8; dateTable[4][8][1] = 23;
		dateTable[4][9][0] = 9; dateTable[4][9][1] = 24;
		dateTable[4][10][0] = 8; dateTable[4][10][1] = 23;
		dateTable[4][11][0] = 7; dateTable[4][11][1] = 22;
	//1975
		dateTable[5][0][0] = 6; dateTable[5][0][1] = 21;
		dateTable[5][1][0] = 4; dateTable[5][1][1] = 19;
		dateTable[5][2][0] = 6; dateTable[5][2][1] = 21;
		dateTable[5][3][0] = 5; dateTable[5][3][1] = 21;
		dateTable[5][4][0] = 6; dateTable[5][4][1] = 22;
		dateTable[5][5][0] = 6; dateTable[5][5][1] = 22;
		dateTable[5][6][0] = 8; dateTable[5][6][1] = 23;
		dateTable[5][7][0] = 8; dateTable[5][7][1] = 24;
		// getSolarTerms(1975, 9) reads row [5][8]: days 8 and 24 with term indices 16 and 17,
		// where 16 comes from (9 - 1) * 2.
		dateTable[5][8][0] = 8; dateTable[5][8][1] = 24;
		dateTable[5][9][0] = 9; dateTable[5][9][1] = 24;
		dateTable[5][10][0] = 8; dateTable[5][10][1] = 23;
		dateTable[5][11][0] = 8; dateTable[5][11][1] = 22;
	//1976
		dateTable[6][0][0] = 6; dateTable[6][0][1] = 21;
		dateTable[6][1][0] = 5; dateTable[6][1][1] = 19;
		dateTable[6][2][0] = 5; dateTable[6][2][1] = 20;
		dateTable[6][3][0] = 5; dateTable[6][3][1] = 20;
		dateTable[6][4][0] = 5; dateTable[6][4][1] = 21;
		dateTable[6][5][0] = 5; dateTable[6][5][1] = 21;
		dateTable[6][6][0] = 7; dateTable[6][6][1] = 23;
		dateTable[6][7][0] = 7; dateTable[6][7][1] = 23;
		dateTable[6][8][0] = 7; dateTable[6][8][1] = 23;
		dateTable[6][9][0] = 8; dateTable[6][9][1] = 23;
		dateTable[6][10][0] = 7; dateTable[6][10][1] = 22;
		dateTable[6][11][0] = 7; dateTable[6][11][1] = 22;
	//1977
		dateTable[7][0][0] = 5; dateTable[7][0][1] = 20;
		dateTable[7][1][0] = 4; dateTable[7][1][1] = 19;
		dateTable[7][2][0] = 6; dateTable[7][2][1] = 21;
		dateTable[7][3][0] = 5; dateTable[7][3][1] = 20;
		dateTable[7][4][0] = 5; dateTable[7][4][1] = 21;
		dateTable[7][5][0] = 6; dateTable[7][5][1] = 21;
		dateTable[7][6][0] = 7; dateTable[7][6][1] = 23;
		dateTable[7][7][0] = 8; dateTable[7][7][1] = 23;
		dateTable[7][8][0] = 8; dateTable[7][8][1] = 23;
		dateTable[7][9][0] = 8; dateTable[7][9][1] = 23;
		dateTable[7][10][0] = 7; dateTable[7][10][1] = 22;
		dateTable[7][11][0] = 7; dateTable[7][11][1] = 22;
	//1978
		dateTable[8][0][0] = 6; dateTable[8][0][1] = 20;
		dateTable[8][1][0] = 4; dateTable[8][1][1] = 19;
		dateTable[8][2][0] = 6; dateTable[8][2][1] = 21;
		dateTable[8][3][0] = 5; dateTable[8][3][1] = 20;
		dateTable[8][4][0] = 6; dateTable[8][4][1] = 21;
		dateTable[8][5][0] = 6; dateTable[8][5][1] = 22;
		dateTable[8][6][0] = 7; dateTable[8][6][1] = 23;
		dateTable[8][7][0] = 8; dateTable[8][7][1] = 23;
		dateTable[8][8][0] = 8; dateTable[8][8][1] = 23;
		dateTable[8][9][0] = 9; dateTable[8][9][1] = 24;
		dateTable[8][10][0] = 8; dateTable[8][10][1] = 23;
		dateTable[8][11][0] = 7; dateTable[8][11][1] = 22;
	//1979
		dateTable[9][0][0] = 6; dateTable[9][0][1] = 21;
		dateTable[9][1][0] = 4; dateTable[9][1][1] = 19;
		dateTable[9][2][0] = 6; dateTable[9][2][1] = 21;
		dateTable[9][3][0] = 5; dateTable[9][3][1] = 21;
		dateTable[9][4][0] = 6; dateTable[9][4][1] = 22;
		dateTable[9][5][0] = 6; dateTable[9][5][1] = 22;
		dateTable[9][6][0] = 8; dateTable[9][6][1] = 23;
		dateTable[9][7][0] = 8; dateTable[9][7][1] = 24;
		dateTable[9][8][0] = 8; dateTable[9][8][1] = 24;
		dateTable[9][9][0] = 9; dateTable[9][9][1] = 24;
		dateTable[9][10][0] = 8; dateTable[9][10][1] = 23;
		dateTable[9][11][0] = 8; dateTable[9][11][1] = 22;
	//1980
		dateTable[10][0][0] = 6; dateTable[10][0][1] = 21;
		dateTable[10][1][0] = 5; dateTable[10][1][1] = 19;
		dateTable[10][2][0] = 5; dateTable[10][2][1] = 20;
		dateTable[10][3][0] = 5; dateTable[10][3][1] = 20;
		dateTable[10][4][0] = 5; dateTable[10][4][1] = 21;
		// In 1980 the June row gives day 21 to getHotDays(1980, 7); with delta 0 the July dates
		// are June 21 plus 20 and 30 days, that is July 11 for slot 0 and July 21 for slot 1.
		dateTable[10][5][0] = 5; dateTable[10][5][1] = 21;
		dateTable[10][6][0] = 7; dateTable[10][6][1] = 23;
		dateTable[10][7][0] = 7; dateTable[10][7][1] = 23;
		dateTable[10][8][0] = 7; dateTable[10][8][1] = 23;
		dateTable[10][9][0] = 8; dateTable[10][9][1] = 23;
		dateTable[10][10][0] = 7; dateTable[10][10][1] = 22;
		dateTable[10][11][0] = 7; dateTable[10][11][1] = 22;
	//1981
		dateTable[11][0][0] = 5; dateTable[11][0][1] = 20;
		dateTable[11][1][0] = 4; dateTable[11][1][1] = 19;
		dateTable[11][2][0] = 6; dateTable[11][2][1] = 21;
		dateTable[11][3][0] = 5; dateTable[11][3][1] = 20;
		dateTable[11][4][0] = 5; dateTable[11][4][1] = 21;
		dateTable[11][5][0] = 6; dateTable[11][5][1] = 21;
		dateTable[11][6][0] = 7; dateTable[11][6][1] = 23;
		dateTable[11][7][0] = 7; dateTable[11][7][1] = 23;
		dateTable[11][8][0] = 8; dateTable[11][8][1] = 23;
		dateTable[11][9][0] = 8; dateTable[11][9][1] = 23;
		dateTable[11][10][0] = 7; dateTable[11][10][1] = 22;
		dateTable[11][11][0] = 7; dateTable[11][11][1] = 22;
	//1982
		dateTable[12][0][0] = 6; dateTable[12][0][1] = 20;
		dateTable[12][1][0] = 4; dateTable[12][1][1] = 19;
		dateTable[12][2][0] = 6; dateTable[12][2][1] = 21;
		dateTable[12][3][0] = 5; dateTable[12][3][1] = 20;
		dateTable[12][4][0] = 6; dateTable[12][4][1] = 21;
		dateTable[12][5][0] = 6; dateTable[12][5][1] = 22;
		dateTable[12][6][0] = 7; dateTable[12][6][1] = 23;
		dateTable[12][7][0] = 8; dateTable[12][7][1] = 23;
		dateTable[12][8][0] = 8; dateTable[12][8][1] = 23;
		dateTable[12][9][0] = 8; dateTable[12][9][1] = 24;
		dateTable[12][10][0] = 8; dateTable[12][10][1] = 23;
		dateTable[12][11][0] = 7; dateTable[12][11][1] = 22;
	//1983
		dateTable[13][0][0] = 6; dateTable[13][0][1] = 21;
		dateTable[13][1][0] = 4; dateTable[13][1][1] = 19;
		dateTable[13][2][0] = 6; dateTable[13][2][1] = 21;
		dateTable[13][3][0] = 5; dateTable[13][3][1] = 21;
		dateTable[13][4][0] = 6; dateTable[13][4][1] = 22;
		dateTable[13][5][0] = 6; dateTable[13][5][1] = 22;
		dateTable[13][6][0] = 8; dateTable[13][6][1] = 23;
		dateTable[13][7][0] = 8; dateTable[13][7][1] = 24;
		dateTable[13][8][0] = 8; dateTable[13][8][1] = 23;
		// October of 1983 is row [13][9]; getSolarTerms(1983, 10) returns day 9 with term index 18
		// and day 24 with term index 19.
		dateTable[13][9][0] = 9; dateTable[13][9][1] = 24;
		dateTable[13][10][0] = 8; dateTable[13][10][1] = 23;
		dateTable[13][11][0] = 8; dateTable[13][11][1] = 22;
	//1984
		dateTable[14][0][0] = 6; dateTable[14][0][1] = 21;
		dateTable[14][1][0] = 5; dateTable[14][1][1] = 19;
		dateTable[14][2][0] = 5; dateTable[14][2][1] = 20;
		dateTable[14][3][0] = 4; dateTable[14][3][1] = 20;
		dateTable[14][4][0] = 5; dateTable[14][4][1] = 21;
		dateTable[14][5][0] = 5; dateTable[14][5][1] = 21;
		dateTable[14][6][0] = 7; dateTable[14][6][1] = 23;
		dateTable[14][7][0] = 7; dateTable[14][7][1] = 23;
		dateTable[14][8][0] = 7; dateTable[14][8][1] = 23;
		dateTable[14][9][0] = 8; dateTable[14][9][1] = 23;
		dateTable[14][10][0] = 7; dateTable[14][10][1] = 22;
		dateTable[14][11][0] = 7; dateTable[14][11][1] = 22;
	//1985
		dateTable[15][0][0] = 5; dateTable[15][0][1] = 20;
		dateTable[15][1][0] = 4; dateTable[15][1][1] = 19;
		dateTable[15][2][0] = 6; dateTable[15][2][1] = 21;
		dateTable[15][3][0] = 5; dateTable[15][3][1] = 20;
		dateTable[15][4][0] = 5; dateTable[15][4][1] = 21;
		// The 1985 June row supplies day 21 to the July branch of getHotDays; its first column,
		// day 6, is not used by getHotDays.
		dateTable[15][5][0] = 6; dateTable[15][5][1] = 21;
		dateTable[15][6][0] = 7; dateTable[15][6][1] = 23;
		dateTable[15][7][0] = 7; dateTable[15][7][1] = 23;
		dateTable[15][8][0] = 8; dateTable[15][8][1] = 23;
		dateTable[15][9][0] = 8; dateTable[15][9][1] = 23;
		dateTable[15][10][0] = 7; dateTable[15][10][1] = 22;
		dateTable[15][11][0] = 7; dateTable[15][11][1] = 22;
	//1986
		dateTable[16][0][0] = 6; dateTable[16][0][1] = 20;
		dateTable[16][1][0] = 4; dateTable[16][1][1] = 19;
		dateTable[16][2][0] = 6; dateTable[16][2][1] = 21;
		dateTable[16][3][0] = 5; dateTable[16][3][1] = 20;
		dateTable[16][4][0] = 6; dateTable[16][4][1] = 21;
		dateTable[16][5][0] = 6; dateTable[16][5][1] = 22;
		dateTable[16][6][0] = 7; dateTable[16][6][1] = 23;
		dateTable[16][7][0] = 8; dateTable[16][7][1] = 23;
		dateTable[16][8][0] = 8; dateTable[16][8][1] = 23;
		dateTable[16][9][0] = 8; dateTable[16][9][1] = 24;
		dateTable[16][10][0] = 8; dateTable[16][10][1] = 22;
		dateTable[16][11][0] = 7; dateTable[16][11][1] = 22;
	//1987
		dateTable[17][0][0] = 6; dateTable[17][0][1] = 20;
		dateTable[17][1][0] = 4; dateTable[17][1][1] = 19;
		dateTable[17][2][0] = 6; dateTable[17][2][1] = 21;
		dateTable[17][3][0] = 5; dateTable[17][3][1] = 20;
		dateTable[17][4][0] = 6; dateTable[17][4][1] = 21;
		dateTable[17][5][0] = 6; dateTable[17][5][1] = 22;
		dateTable[17][6][0] = 8; dateTable[17][6][1] = 23;
		dateTable[17][7][0] = 8; dateTable[17][7][1] = 24;
		dateTable[17][8][0] = 8; dateTable[17][8][1] = 23;
		dateTable[17][9][0] = 9; dateTable[17][9][1] = 24;
		dateTable[17][10][0] = 8; dateTable[17][10][1] = 23;
		dateTable[17][11][0] = 8; dateTable[17][11][1] = 22;
	//1988
		dateTable[18][0][0] = 6; dateTable[18][0][1] = 21;
		dateTable[18][1][0] = 4; dateTable[18][1][1] = 19;
		dateTable[18][2][0] = 5; dateTable[18][2][1] = 20;
		dateTable[18][3][0] = 4; dateTable[18][3][1] = 20;
		dateTable[18][4][0] = 5; dateTable[18][4][1] = 21;
		dateTable[18][5][0] = 5; dateTable[18][5][1] = 21;
		dateTable[18][6][0] = 7; dateTable[18][6][1] = 22;
		dateTable[18][7][0] = 7; dateTable[18][7][1] = 23;
		dateTable[18][8][0] = 7; dateTable[18][8][1] = 23;
		dateTable[18][9][0] = 8; dateTable[18][9][1] = 23;
		dateTable[18][10][0] = 7; dateTable[18][10][1] = 22;
		dateTable[18][11][0] = 7; dateTable[18][11][1] = 22;
	//1989
		dateTable[19][0][0] = 5; dateTable[19][0][1] = 20;
		dateTable[19][1][0] = 4; dateTable[19][1][1] = 19;
		dateTable[19][2][0] = 5; dateTable[19][2][1] = 21;
		dateTable[19][3][0] = 5; dateTable[19][3][1] = 20;
		dateTable[19][4][0] = 5; dateTable[19][4][1] = 21;
		dateTable[19][5][0] = 6; dateTable[19][5][1] = 21;
		dateTable[19][6][0] = 7; dateTable[19][6][1] = 23;
		dateTable[19][7][0] = 7; dateTable[19][7][1] = 23;
		dateTable[19][8][0] = 8; dateTable[19][8][1] = 23;
		dateTable[19][9][0] = 8; dateTable[19][9][1] = 23;
		dateTable[19][10][0] = 7; dateTable[19][10][1] = 22;
		dateTable[19][11][0] = 7; dateTable[19][11][1] = 22;
	//1990
		dateTable[20][0][0] = 5; dateTable[20][0][1] = 20;
		dateTable[20][1][0] = 4; dateTable[20][1][1] = 19;
		dateTable[20][2][0] = 6; dateTable[20][2][1] = 21;
		dateTable[20][3][0] = 5; dateTable[20][3][1] = 20;
		dateTable[20][4][0] = 6; dateTable[20][4][1] = 21;
		dateTable[20][5][0] = 6; dateTable[20][5][1] = 22;
		dateTable[20][6][0] = 7; dateTable[20][6][1] = 23;
		// For 1990 the August branch of getHotDays starts from day 8, read here as s[0].day; with
		// delta 9 the result is August 17, still in August, so slot 2 is filled.
		dateTable[20][7][0] = 8; dateTable[20][7][1] = 23;
		dateTable[20][8][0] = 8; dateTable[20][8][1] = 23;
		dateTable[20][9][0] = 8; dateTable[20][9][1] = 24;
		dateTable[20][10][0] = 8; dateTable[20][10][1] = 22;
		dateTable[20][11][0] = 7; dateTable[20][11][1] = 22;
	//1991
		dateTable[21][0][0] = 6; dateTable[21][0][1] = 20;
		dateTable[21][1][0] = 4; dateTable[21][1][1] = 19;
		dateTable[21][2][0] = 6; dateTable[21][2][1] = 21;
		dateTable[21][3][0] = 5; dateTable[21][3][1] = 20;
		dateTable[21][4][0] = 6; dateTable[21][4][1] = 21;
		dateTable[21][5][0] = 6; dateTable[21][5][1] = 22;
		dateTable[21][6][0] = 7; dateTable[21][6][1] = 23;
		dateTable[21][7][0] = 8; dateTable[21][7][1] = 24;
		dateTable[21][8][0] = 8; dateTable[21][8][1] = 23;
		dateTable[21][9][0] = 9; dateTable[21][9][1] = 24;
		dateTable[21][10][0] = 8; dateTable[21][10][1] = 23;
		dateTable[21][11][0] = 8; dateTable[21][11][1] = 22;
	//1992
		dateTable[22][0][0] = 6; dateTable[22][0][1] = 21;
		dateTable[22][1][0] = 4; dateTable[22][1][1] = 19;
		dateTable[22][2][0] = 5; dateTable[22][2][1] = 20;
		dateTable[22][3][0] = 4; dateTable[22][3][1] = 20;
		dateTable[22][4][0] = 5; dateTable[22][4][1] = 21;
		dateTable[22][5][0] = 5; dateTable[22][5][1] = 21;
		dateTable[22][6][0] = 7; dateTable[22][6][1] = 22;
		dateTable[22][7][0] = 7; dateTable[22][7][1] = 23;
		dateTable[22][8][0] = 7; dateTable[22][8][1] = 23;
		dateTable[22][9][0] = 8; dateTable[22][9][1] = 23;
		dateTable[22][10][0] = 7; dateTable[22][10][1] = 22;
		dateTable[22][11][0] = 7; dateTable[22][11][1] = 21;
	//1993
		dateTable[23][0][0] = 5; dateTable[23][0][1] = 20;
		dateTable[23][1][0] = 4; dateTable[23][1][1] = 19;
		dateTable[23][2][0] = 5; dateTable[23][2][1] = 20;
		dateTable[23][3][0] = 5; dateTable[23][3][1] = 20;
		dateTable[23][4][0] = 5; dateTable[23][4][1] = 21;
		dateTable[23][5][0] = 6; dateTable[23][5][1] = 21;
		dateTable[23][6][0] = 7; dateTable[23][6][1] = 23;
		dateTable[23][7][0] = 7; dateTable[23][7][1] = 23;
		dateTable[23][8][0] = 8; dateTable[23][8][1] = 23;
		dateTable[23][9][0] = 8; dateTable[23][9][1] = 23;
		dateTable[23][10][0] = 7; dateTable[23][10][1] = 22;
		dateTable[23][11][0] = 7; dateTable[23][11][1] = 22;
	//1994
		dateTable[24][0][0] = 5; dateTable[24][0][1] = 20;
		dateTable[24][1][0] = 4; dateTable[24][1][1] = 19;
		dateTable[24][2][0] = 6; dateTable[24][2][1] = 21;
		dateTable[24][3][0] = 5; dateTable[24][3][1] = 20;
		dateTable[24][4][0] = 6; dateTable[24][4][1] = 21;
		dateTable[24][5][0] = 6; dateTable[24][5][1] = 21;
		dateTable[24][6][0] = 7; dateTable[24][6][1] = 23;
		dateTable[24][7][0] = 8; dateTable[24][7][1] = 23;
		dateTable[24][8][0] = 8; dateTable[24][8][1] = 23;
		dateTable[24][9][0] = 8; dateTable[24][9][1] = 24;
		dateTable[24][10][0] = 8; dateTable[24][10][1] = 22;
		dateTable[24][11][0] = 7; dateTable[24][11][1] = 22;
	//1995
		dateTable[25][0][0] = 6; dateTable[25][0][1] = 20;
		dateTable[25][1][0] = 4; dateTable[25][1][1] = 19;
		dateTable[25][2][0] = 6; dateTable[25][2][1] = 21;
		dateTable[25][3][0] = 5; dateTable[25][3][1] = 20;
		dateTable[25][4][0] = 6; dateTable[25][4][1] = 21;
		dateTable[25][5][0] = 6; dateTable[25][5][1] = 22;
		dateTable[25][6][0] = 7; dateTable[25][6][1] = 23;
		dateTable[25][7][0] = 8; dateTable[25][7][1] = 23;
		dateTable[25][8][0] = 8; dateTable[25][8][1] = 23;
		dateTable[25][9][0] = 9; dateTable[25][9][1] = 24;
		dateTable[25][10][0] = 8; dateTable[25][10][1] = 23;
		dateTable[25][11][0] = 7; dateTable[25][11][1] = 22;
	//1996
		dateTable[26][0][0] = 6; dateTable[26][0][1] = 21;
		dateTable[26][1][0] = 4; dateTable[26][1][1] = 19;
		dateTable[26][2][0] = 5; dateTable[26][2][1] = 20;
		dateTable[26][3][0] = 4; dateTable[26][3][1] = 20;
		dateTable[26][4][0] = 5; dateTable[26][4][1] = 21;
		dateTable[26][5][0] = 5; dateTable[26][5][1] = 21;
		dateTable[26][6][0] = 7; dateTable[26][6][1] = 22;
		dateTable[26][7][0] = 7; dateTable[26][7][1] = 23;
		dateTable[26][8][0] = 7; dateTable[26][8][1] = 23;
		dateTable[26][9][0] = 8; dateTable[26][9][1] = 23;
		dateTable[26][10][0] = 7; dateTable[26][10][1] = 22;
		// getSolarTerms(1996, 12) returns day 7 with term index 22 and day 21 with term index 23;
		// a request for month 13 never reaches the table because the range check rejects it first.
		dateTable[26][11][0] = 7; dateTable[26][11][1] = 21;
	//1997
		dateTable[27][0][0] = 5; dateTable[27][0][1] = 20;
		// Year index 27 is 1997 (1997 - 1970); its February row gives day 4 for term index 2 and
		// day 18 for term index 3.
		dateTable[27][1][0] = 4; dateTable[27][1][1] = 18;
		dateTable[27][2][0] = 5; dateTable[27][2][1] = 20;
		dateTable[27][3][0] = 5; dateTable[27][3][1] = 20;
		dateTable[27][4][0] = 5; dateTable[27][4][1] = 21;
		dateTable[27][5][0] = 6; dateTable[27][5][1] = 21;
		dateTable[27][6][0] = 7; dateTable[27][6][1] = 23;
		dateTable[27][7][0] = 7; dateTable[27][7][1] = 23;
		dateTable[27][8][0] = 7; dateTable[27][8][1] = 23;
		dateTable[27][9][0] = 8; dateTable[27][9][1] = 23;
		dateTable[27][10][0] = 7; dateTable[27][10][1] = 22;
		dateTable[27][11][0] = 7; dateTable[27][11][1] = 22;
	//1998
		dateTable[28][0][0] = 5; dateTable[28][0][1] = 20;
		dateTable[28][1][0] = 4; dateTable[28][1][1] = 19;
		dateTable[28][2][0] = 6; dateTable[28][2][1] = 21;
		dateTable[28][3][0] = 5; dateTable[28][3][1] = 20;
		dateTable[28][4][0] = 6; dateTable[28][4][1] = 21;
		dateTable[28][5][0] = 6; dateTable[28][5][1] = 21;
		dateTable[28][6][0] = 7; dateTable[28][6][1] = 23;
		dateTable[28][7][0] = 8; dateTable[28][7][1] = 23;
		dateTable[28][8][0] = 8; dateTable[28][8][1] = 23;
		dateTable[28][9][0] = 8; dateTable[28][9][1] = 23;
		dateTable[28][10][0] = 7; dateTable[28][10][1] = 22;
		dateTable[28][11][0] = 7; dateTable[28][11][1] = 22;
	//1999
		dateTable[29][0][0] = 6; dateTable[29][0][1] = 20;
		dateTable[29][1][0] = 4; dateTable[29][1][1] = 19;
		dateTable[29][2][0] = 6; dateTable[29][2][1] = 21;
		dateTable[29][3][0] = 5; dateTable[29][3][1] = 20;
		dateTable[29][4][0] = 6; dateTable[29][4][1] = 21;
		dateTable[29][5][0] = 6; dateTable[29][5][1] = 22;
		dateTable[29][6][0] = 7; dateTable[29][6][1] = 23;
		dateTable[29][7][0] = 8; dateTable[29][7][1] = 23;
		dateTable[29][8][0] = 8; dateTable[29][8][1] = 23;
		dateTable[29][9][0] = 9; dateTable[29][9][1] = 24;
		dateTable[29][10][0] = 8; dateTable[29][10][1] = 23;
		dateTable[29][11][0] = 7; dateTable[29][11][1] = 22;
	//2000
		dateTable[30][0][0] = 6; dateTable[30][0][1] = 21;
		// Year index 30 holds 2000, so getSolarTerms(2000, 2) computes dateTable[30][1] and
		// returns days 4 and 19.
		dateTable[30][1][0] = 4; dateTable[30][1][1] = 19;
		dateTable[30][2][0] = 5; dateTable[30][2][1] = 20;
		dateTable[30][3][0] = 4; dateTable[30][3][1] = 20;
		dateTable[30][4][0] = 5; dateTable[30][4][1] = 21;
		dateTable[30][5][0] = 5; dateTable[30][5][1] = 21;
		dateTable[30][6][0] = 7; dateTable[30][6][1] = 22;
		dateTable[30][7][0] = 7; dateTable[30][7][1] = 23;
		dateTable[30][8][0] = 7; dateTable[30][8][1] = 23;
		dateTable[30][9][0] = 8; dateTable[30][9][1] = 23;
		dateTable[30][10][0] = 7; dateTable[30][10][1] = 22;
		dateTable[30][11][0] = 7; dateTable[30][11][1] = 21;
	//2001
		dateTable[31][0][0] = 5; dateTable[31][0][1] = 20;
		dateTable[31][1][0] = 4; dateTable[31][1][1] = 18;
		dateTable[31][2][0] = 5; dateTable[31][2][1] = 20;
		dateTable[31][3][0] = 5; dateTable[31][3][1] = 20;
		dateTable[31][4][0] = 5; dateTable[31][4][1] = 21;
		dateTable[31][5][0] = 5; dateTable[31][5][1] = 21;
		dateTable[31][6][0] = 7; dateTable[31][6][1] = 23;
		dateTable[31][7][0] = 7; dateTable[31][7][1] = 23;
		dateTable[31][8][0] = 7; dateTable[31][8][1] = 23;
		dateTable[31][9][0] = 8; dateTable[31][9][1] = 23;
		dateTable[31][10][0] = 7; dateTable[31][10][1] = 22;
		dateTable[31][11][0] = 7; dateTable[31][11][1] = 22;
	//2002
		dateTable[32][0][0] = 5; dateTable[32][0][1] = 20;
		dateTable[32][1][0] = 4; dateTable[32][1][1] = 19;
		dateTable[32][2][0] = 6; dateTable[32][2][1] = 21;
		dateTable[32][3][0] = 5; dateTable[32][3][1] = 20;
		dateTable[32][4][0] = 6; dateTable[32][4][1] = 21;
		dateTable[32][5][0] = 6; dateTable[32][5][1] = 21;
		dateTable[32][6][0] = 7; dateTable[32][6][1] = 23;
		dateTable[32][7][0] = 8; dateTable[32][7][1] = 23;
		dateTable[32][8][0] = 8; dateTable[32][8][1] = 23;
		dateTable[32][9][0] = 8; dateTable[32][9][1] = 23;
		dateTable[32][10][0] = 7; dateTable[32][10][1] = 22;
		dateTable[32][11][0] = 7; dateTable[32][11][1] = 22;
	//2003
		dateTable[33][0][0] = 6; dateTable[33][0][1] = 20;
		dateTable[33][1][0] = 4; dateTable[33][1][1] = 19;
		dateTable[33][2][0] = 6; dateTable[33][2][1] = 21;
		dateTable[33][3][0] = 5; dateTable[33][3][1] = 20;
		dateTable[33][4][0] = 6; dateTable[33][4][1] = 21;
		dateTable[33][5][0] = 6; dateTable[33][5][1] = 22;
		dateTable[33][6][0] = 7; dateTable[33][6][1] = 23;
		dateTable[33][7][0] = 8; dateTable[33][7][1] = 23;
		dateTable[33][8][0] = 8; dateTable[33][8][1] = 23;
		dateTable[33][9][0] = 9; dateTable[33][9][1] = 24;
		dateTable[33][10][0] = 8; dateTable[33][10][1] = 23;
		dateTable[33][11][0] = 7; dateTable[33][11][1] = 22;
	//2004
		dateTable[34][0][0] = 6; dateTable[34][0][1] = 21;
		dateTable[34][1][0] = 4; dateTable[34][1][1] = 19;
		dateTable[34][2][0] = 5; dateTable[34][2][1] = 20;
		dateTable[34][3][0] = 4; dateTable[34][3][1] = 20;
		dateTable[34][4][0] = 5; dateTable[34][4][1] = 21;
		// getHotDays(2004, 7) starts from June 21, taken from this row's second column; the first
		// column, day 5, is not read by the July branch.
		dateTable[34][5][0] = 5; dateTable[34][5][1] = 21;
		dateTable[34][6][0] = 7; dateTable[34][6][1] = 22;
		dateTable[34][7][0] = 7; dateTable[34][7][1] = 23;
		dateTable[34][8][0] = 7; dateTable[34][8][1] = 23;
		dateTable[34][9][0] = 8; dateTable[34][9][1] = 23;
		dateTable[34][10][0] = 7; dateTable[34][10][1] = 22;
		dateTable[34][11][0] = 7; dateTable[34][11][1] = 21;
	//2005
		dateTable[35][0][0] = 5; dateTable[35][0][1] = 20;
		dateTable[35][1][0] = 4; dateTable[35][1][1] = 18;
		dateTable[35][2][0] = 5; dateTable[35][2][1] = 20;
		dateTable[35][3][0] = 5; dateTable[35][3][1] = 20;
		dateTable[35][4][0] = 5; dateTable[35][4][1] = 21;
		dateTable[35][5][0] = 5; dateTable[35][5][1] = 21;
		dateTable[35][6][0] = 7; dateTable[35][6][1] = 23;
		dateTable[35][7][0] = 7; dateTable[35][7][1] = 23;
		dateTable[35][8][0] = 7; dateTable[35][8][1] = 23;
		dateTable[35][9][0] = 8; dateTable[35][9][1] = 23;
		dateTable[35][10][0] = 7; dateTable[35][10][1] = 22;
		dateTable[35][11][0] = 7; dateTable[35][11][1] = 22;
	//2006
		dateTable[36][0][0] = 5; dateTable[36][0][1] = 20;
		dateTable[36][1][0] = 4; dateTable[36][1][1] = 19;
		dateTable[36][2][0] = 6; dateTable[36][2][1] = 21;
		dateTable[36][3][0] = 5; dateTable[36][3][1] = 20;
		dateTable[36][4][0] = 6; dateTable[36][4][1] = 21;
		dateTable[36][5][0] = 6; dateTable[36][5][1] = 21;
		dateTable[36][6][0] = 7; dateTable[36][6][1] = 23;
		dateTable[36][7][0] = 8; dateTable[36][7][1] = 23;
		dateTable[36][8][0] = 8; dateTable[36][8][1] = 23;
		dateTable[36][9][0] = 8; dateTable[36][9][1] = 23;
		dateTable[36][10][0] = 7; dateTable[36][10][1] = 22;
		dateTable[36][11][0] = 7; dateTable[36][11][1] = 22;
	//2007
		dateTable[37][0][0] = 6; dateTable[37][0][1] = 20;
		dateTable[37][1][0] = 4; dateTable[37][1][1] = 19;
		dateTable[37][2][0] = 6; dateTable[37][2][1] = 21;
		dateTable[37][3][0] = 5; dateTable[37][3][1] = 20;
		dateTable[37][4][0] = 6; dateTable[37][4][1] = 21;
		dateTable[37][5][0] = 6; dateTable[37][5][1] = 22;
		dateTable[37][6][0] = 7; dateTable[37][6][1] = 23;
		dateTable[37][7][0] = 8; dateTable[37][7][1] = 23;
		dateTable[37][8][0] = 8; dateTable[37][8][1] = 23;
		dateTable[37][9][0] = 9; dateTable[37][9][1] = 24;
		dateTable[37][10][0] = 8; dateTable[37][10][1] = 23;
		dateTable[37][11][0] = 7; dateTable[37][11][1] = 22;
	//2008
		dateTable[38][0][0] = 6; dateTable[38][0][1] = 21;
		dateTable[38][1][0] = 4; dateTable[38][1][1] = 19;
		dateTable[38][2][0] = 5; dateTable[38][2][1] = 20;
		// April 2008 is row [38][3]: getSolarTerms(2008, 4) returns day 4 with term index 6 and
		// day 20 with term index 7.
		dateTable[38][3][0] = 4; dateTable[38][3][1] = 20;
		dateTable[38][4][0] = 5; dateTable[38][4][1] = 21;
		dateTable[38][5][0] = 5; dateTable[38][5][1] = 21;
		dateTable[38][6][0] = 7; dateTable[38][6][1] = 22;
		dateTable[38][7][0] = 7; dateTable[38][7][1] = 23;
		dateTable[38][8][0] = 7; dateTable[38][8][1] = 23;
		dateTable[38][9][0] = 8; dateTable[38][9][1] = 23;
		dateTable[38][10][0] = 7; dateTable[38][10][1] = 22;
		dateTable[38][11][0] = 7; dateTable[38][11][1] = 21;
	//2009
		dateTable[39][0][0] = 5; dateTable[39][0][1] = 20;
		dateTable[39][1][0] = 4; dateTable[39][1][1] = 18;
		dateTable[39][2][0] = 5; dateTable[39][2][1] = 20;
		dateTable[39][3][0] = 5; dateTable[39][3][1] = 20;
		dateTable[39][4][0] = 5; dateTable[39][4][1] = 21;
		dateTable[39][5][0] = 5; dateTable[39][5][1] = 21;
		dateTable[39][6][0] = 7; dateTable[39][6][1] = 23;
		dateTable[39][7][0] = 7; dateTable[39][7][1] = 23;
		dateTable[39][8][0] = 7; dateTable[39][8][1] = 23;
		dateTable[39][9][0] = 8; dateTable[39][9][1] = 23;
		dateTable[39][10][0] = 7; dateTable[39][10][1] = 22;
		dateTable[39][11][0] = 7; dateTable[39][11][1] = 22;
	//2010
		dateTable[40][0][0] = 5; dateTable[40][0][1] = 20;
		dateTable[40][1][0] = 4; dateTable[40][1][1] = 19;
		dateTable[40][2][0] = 6; dateTable[40][2][1] = 21;
		dateTable[40][3][0] = 5; dateTable[40][3][1] = 20;
		dateTable[40][4][0] = 5; dateTable[40][4][1] = 21;
		dateTable[40][5][0] = 6; dateTable[40][5][1] = 21;
		dateTable[40][6][0] = 7; dateTable[40][6][1] = 23;
		// The 2010 August row gives the August branch of getHotDays its starting day 7 from column
		// 0; column 1, day 23, is not used there.
		dateTable[40][7][0] = 7; dateTable[40][7][1] = 23;
		dateTable[40][8][0] = 8; dateTable[40][8][1] = 23;
		dateTable[40][9][0] = 8; dateTable[40][9][1] = 23;
		dateTable[40][10][0] = 7; dateTable[40][10][1] = 22;
		dateTable[40][11][0] = 7; dateTable[40][11][1] = 22;
	//2011
		dateTable[41][0][0] = 6; dateTable[41][0][1] = 20;
		dateTable[41][1][0] = 4; dateTable[41][1][1] = 19;
		dateTable[41][2][0] = 6; dateTable[41][2][1] = 21;
		dateTable[41][3][0] = 5; dateTable[41][3][1] = 20;
		dateTable[41][4][0] = 6; dateTable[41][4][1] = 21;
		dateTable[41][5][0] = 6; dateTable[41][5][1] = 22;
		dateTable[41][6][0] = 7; dateTable[41][6][1] = 23;
		dateTable[41][7][0] = 8; dateTable[41][7][1] = 23;
		dateTable[41][8][0] = 8; dateTable[41][8][1] = 23;
		dateTable[41][9][0] = 9; dateTable[41][9][1] = 24;
		dateTable[41][10][0] = 8; dateTable[41][10][1] = 23;
		dateTable[41][11][0] = 7; dateTable[41][11][1] = 22;
	//2012
		dateTable[42][0][0] = 6; dateTable[42][0][1] = 21;
		dateTable[42][1][0] = 4; dateTable[42][1][1] = 19;
		dateTable[42][2][0] = 5; dateTable[42][2][1] = 20;
		dateTable[42][3][0] = 4; dateTable[42][3][1] = 20;
		dateTable[42][4][0] = 5; dateTable[42][4][1] = 21;
		dateTable[42][5][0] = 5; dateTable[42][5][1] = 21;
		dateTable[42][6][0] = 7; dateTable[42][6][1] = 22;
		dateTable[42][7][0] = 7; dateTable[42][7][1] = 23;
		// September 2012 ([42][8]) holds days 7 and 22, which getSolarTerms(2012, 9) returns as
		// term indices 16 and 17.
		dateTable[42][8][0] = 7; dateTable[42][8][1] = 22;
		dateTable[42][9][0] = 8; dateTable[42][9][1] = 23;
		dateTable[42][10][0] = 7; dateTable[42][10][1] = 22;
		dateTable[42][11][0] = 7; dateTable[42][11][1] = 21;
	//2013
		dateTable[43][0][0] = 5; dateTable[43][0][1] = 20;
		dateTable[43][1][0] = 4; dateTable[43][1][1] = 18;
		dateTable[43][2][0] = 5; dateTable[43][2][1] = 20;
		dateTable[43][3][0] = 5; dateTable[43][3][1] = 20;
		dateTable[43][4][0] = 5; dateTable[43][4][1] = 21;
		dateTable[43][5][0] = 5; dateTable[43][5][1] = 21;
		dateTable[43][6][0] = 7; dateTable[43][6][1] = 23;
		dateTable[43][7][0] = 7; dateTable[43][7][1] = 23;
		dateTable[43][8][0] = 7; dateTable[43][8][1] = 23;
		dateTable[43][9][0] = 8; dateTable[43][9][1] = 23;
		dateTable[43][10][0] = 7; dateTable[43][10][1] = 22;
		dateTable[43][11][0] = 7; dateTable[43][11][1] = 22;
	//2014
		dateTable[44][0][0] = 5; dateTable[44][0][1] = 20;
		dateTable[44][1][0] = 4; dateTable[44][1][1] = 19;
		dateTable[44][2][0] = 6; dateTable[44][2][1] = 21;
		dateTable[44][3][0] = 5; dateTable[44][3][1] = 20;
		dateTable[44][4][0] = 5; dateTable[44][4][1] = 21;
		dateTable[44][5][0] = 6; dateTable[44][5][1] = 21;
		dateTable[44][6][0] = 7; dateTable[44][6][1] = 23;
		dateTable[44][7][0] = 7; dateTable[44][7][1] = 23;
		dateTable[44][8][0] = 8; dateTable[44][8][1] = 23;
		dateTable[44][9][0] = 8; dateTable[44][9][1] = 23;
		dateTable[44][10][0] = 7; dateTable[44][10][1] = 22;
		dateTable[44][11][0] = 7; dateTable[44][11][1] = 22;
	//2015
		dateTable[45][0][0] = 6; dateTable[45][0][1] = 20;
		dateTable[45][1][0] = 4; dateTable[45][1][1] = 19;
		dateTable[45][2][0] = 6; dateTable[45][2][1] = 21;
		dateTable[45][3][0] = 5; dateTable[45][3][1] = 20;
		dateTable[45][4][0] = 6; dateTable[45][4][1] = 21;
		dateTable[45][5][0] = 6; dateTable[45][5][1] = 22;
		dateTable[45][6][0] = 7; dateTable[45][6][1] = 23;
		dateTable[45][7][0] = 8; dateTable[45][7][1] = 23;
		dateTable[45][8][0] = 8; dateTable[45][8][1] = 23;
		dateTable[45][9][0] = 8; dateTable[45][9][1] = 24;
		dateTable[45][10][0] = 8; dateTable[45][10][1] = 23;
		dateTable[45][11][0] = 7; dateTable[45][11][1] = 22;
	//2016
		dateTable[46][0][0] = 6; dateTable[46][0][1] = 21;
		dateTable[46][1][0] = 4; dateTable[46][1][1] = 19;
		dateTable[46][2][0] = 5; dateTable[46][2][1] = 20;
		dateTable[46][3][0] = 4; dateTable[46][3][1] = 20;
		// May 2016 is row [46][4]; the two returned entries carry day 5 (term index 8) and day 20
		// (term index 9), both with month 5.
		dateTable[46][4][0] = 5; dateTable[46][4][1] = 20;
		dateTable[46][5][0] = 5; dateTable[46][5][1] = 21;
		dateTable[46][6][0] = 7; dateTable[46][6][1] = 22;
		dateTable[46][7][0] = 7; dateTable[46][7][1] = 23;
		dateTable[46][8][0] = 7; dateTable[46][8][1] = 22;
		dateTable[46][9][0] = 8; dateTable[46][9][1] = 23;
		dateTable[46][10][0] = 7; dateTable[46][10][1] = 22;
		dateTable[46][11][0] = 7; dateTable[46][11][1] = 21;
	//2017
		dateTable[47][0][0] = 5; dateTable[47][0][1] = 20;
		dateTable[47][1][0] = 4; dateTable[47][1][1] = 18;
		dateTable[47][2][0] = 5; dateTable[47][2][1] = 20;
		dateTable[47][3][0] = 4; dateTable[47][3][1] = 20;
		dateTable[47][4][0] = 5; dateTable[47][4][1] = 21;
		dateTable[47][5][0] = 5; dateTable[47][5][1] = 21;
		dateTable[47][6][0] = 7; dateTable[47][6][1] = 23;
		dateTable[47][7][0] = 7; dateTable[47][7][1] = 23;
		dateTable[47][8][0] = 7; dateTable[47][8][1] = 23;
		dateTable[47][9][0] = 8; dateTable[47][9][1] = 23;
		dateTable[47][10][0] = 7; dateTable[47][10][1] = 22;
		dateTable[47][11][0] = 7; dateTable[47][11][1] = 22;
	//2018
		dateTable[48][0][0] = 5; dateTable[48][0][1] = 20;
		dateTable[48][1][0] = 4; dateTable[48][1][1] = 19;
		dateTable[48][2][0] = 6; dateTable[48][2][1] = 21;
		dateTable[48][3][0] = 5; dateTable[48][3][1] = 20;
		dateTable[48][4][0] = 5; dateTable[48][4][1] = 21;
		dateTable[48][5][0] = 6; dateTable[48][5][1] = 21;
		dateTable[48][6][0] = 7; dateTable[48][6][1] = 23;
		dateTable[48][7][0] = 7; dateTable[48][7][1] = 23;
		dateTable[48][8][0] = 8; dateTable[48][8][1] = 23;
		dateTable[48][9][0] = 8; dateTable[48][9][1] = 23;
		dateTable[48][10][0] = 7; dateTable[48][10][1] = 22;
		dateTable[48][11][0] = 7; dateTable[48][11][1] = 22;
	//2019
		dateTable[49][0][0] = 6; dateTable[49][0][1] = 20;
		dateTable[49][1][0] = 4; dateTable[49][1][1] = 19;
		dateTable[49][2][0] = 6; dateTable[49][2][1] = 21;
		dateTable[49][3][0] = 5; dateTable[49][3][1] = 20;
		dateTable[49][4][0] = 6; dateTable[49][4][1] = 21;
		dateTable[49][5][0] = 6; dateTable[49][5][1] = 22;
		dateTable[49][6][0] = 7; dateTable[49][6][1] = 23;
		dateTable[49][7][0] = 8; dateTable[49][7][1] = 23;
		dateTable[49][8][0] = 8; dateTable[49][8][1] = 23;
		dateTable[49][9][0] = 8; dateTable[49][9][1] = 24;
		dateTable[49][10][0] = 8; dateTable[49][10][1] = 22;
		dateTable[49][11][0] = 7; dateTable[49][11][1] = 22;
	//2020
		dateTable[50][0][0] = 6; dateTable[50][0][1] = 20;
		dateTable[50][1][0] = 4; dateTable[50][1][1] = 19;
		dateTable[50][2][0] = 5; dateTable[50][2][1] = 20;
		// For getSolarTerms(2020, 4) the year index is 50 and the month index 3, which gives days
		// 4 and 19.
		dateTable[50][3][0] = 4; dateTable[50][3][1] = 19;
		dateTable[50][4][0] = 5; dateTable[50][4][1] = 20;
		dateTable[50][5][0] = 5; dateTable[50][5][1] = 21;
		dateTable[50][6][0] = 7; dateTable[50][6][1] = 22;
		dateTable[50][7][0] = 7; dateTable[50][7][1] = 23;
		dateTable[50][8][0] = 7; dateTable[50][8][1] = 22;
		dateTable[50][9][0] = 8; dateTable[50][9][1] = 23;
		dateTable[50][10][0] = 7; dateTable[50][10][1] = 22;
		dateTable[50][11][0] = 7; dateTable[50][11][1] = 21;
	//2021
		dateTable[51][0][0] = 5; dateTable[51][0][1] = 20;
		// February 2021 reads row [51][1]: day 3 for term index 2 and day 18 for term index 3.
		dateTable[51][1][0] = 3; dateTable[51][1][1] = 18;
		dateTable[51][2][0] = 5; dateTable[51][2][1] = 20;
		dateTable[51][3][0] = 4; dateTable[51][3][1] = 20;
		dateTable[51][4][0] = 5; dateTable[51][4][1] = 21;
		dateTable[51][5][0] = 5; dateTable[51][5][1] = 21;
		dateTable[51][6][0] = 7; dateTable[51][6][1] = 22;
		dateTable[51][7][0] = 7; dateTable[51][7][1] = 23;
		dateTable[51][8][0] = 7; dateTable[51][8][1] = 23;
		dateTable[51][9][0] = 8; dateTable[51][9][1] = 23;
		dateTable[51][10][0] = 7; dateTable[51][10][1] = 22;
		dateTable[51][11][0] = 7; dateTable[51][11][1] = 22;
	//2022
		dateTable[52][0][0] = 5; dateTable[52][0][1] = 20;
		dateTable[52][1][0] = 4; dateTable[52][1][1] = 19;
		dateTable[52][2][0] = 5; dateTable[52][2][1] = 21;
		dateTable[52][3][0] = 5; dateTable[52][3][1] = 20;
		dateTable[52][4][0] = 5; dateTable[52][4][1] = 21;
		dateTable[52][5][0] = 6; dateTable[52][5][1] = 21;
		dateTable[52][6][0] = 7; dateTable[52][6][1] = 23;
		dateTable[52][7][0] = 7; dateTable[52][7][1] = 23;
		dateTable[52][8][0] = 8; dateTable[52][8][1] = 23;
		dateTable[52][9][0] = 8; dateTable[52][9][1] = 23;
		dateTable[52][10][0] = 7; dateTable[52][10][1] = 22;
		dateTable[52][11][0] = 7; dateTable[52][11][1] = 22;
	//2023
		dateTable[53][0][0] = 6; dateTable[53][0][1] = 20;
		dateTable[53][1][0] = 4; dateTable[53][1][1] = 19;
		dateTable[53][2][0] = 6; dateTable[53][2][1] = 21;
		dateTable[53][3][0] = 5; dateTable[53][3][1] = 20;
		dateTable[53][4][0] = 6; dateTable[53][4][1] = 21;
		dateTable[53][5][0] = 6; dateTable[53][5][1] = 21;
		dateTable[53][6][0] = 7; dateTable[53][6][1] = 23;
		dateTable[53][7][0] = 8; dateTable[53][7][1] = 23;
		dateTable[53][8][0] = 8; dateTable[53][8][1] = 23;
		dateTable[53][9][0] = 8; dateTable[53][9][1] = 24;
		dateTable[53][10][0] = 8; dateTable[53][10][1] = 22;
		dateTable[53][11][0] = 7; dateTable[53][11][1] = 22;
	//2024
		dateTable[54][0][0] = 6; dateTable[54][0][1] = 20;
		dateTable[54][1][0] = 4; dateTable[54][1][1] = 19;
		dateTable[54][2][0] = 5; dateTable[54][2][1] = 20;
		dateTable[54][3][0] = 4; dateTable[54][3][1] = 19;
		dateTable[54][4][0] = 5; dateTable[54][4][1] = 20;
		// getHotDays(2024, 7) takes June 21 from column 1 here; if pd were 7, delta would be 10 -
		// (7 - 6) = 9, so the July dates are June 21 plus 29 days, July 20, and June 21 plus 39
		// days, July 30.
		dateTable[54][5][0] = 5; dateTable[54][5][1] = 21;
		dateTable[54][6][0] = 6; dateTable[54][6][1] = 22;
		dateTable[54][7][0] = 7; dateTable[54][7][1] = 22;
		dateTable[54][8][0] = 7; dateTable[54][8][1] = 22;
		dateTable[54][9][0] = 8; dateTable[54][9][1] = 23;
		dateTable[54][10][0] = 7; dateTable[54][10][1] = 22;
		dateTable[54][11][0] = 7; dateTable[54][11][1] = 21;
	//2025
		dateTable[55][0][0] = 5; dateTable[55][0][1] = 20;
		dateTable[55][1][0] = 3; dateTable[55][1][1] = 18;
		dateTable[55][2][0] = 5; dateTable[55][2][1] = 20;
		dateTable[55][3][0] = 4; dateTable[55][3][1] = 20;
		dateTable[55][4][0] = 5; dateTable[55][4][1] = 21;
		dateTable[55][5][0] = 5; dateTable[55][5][1] = 21;
		dateTable[55][6][0] = 7; dateTable[55][6][1] = 22;
		// The 2025 August starting day used by getHotDays(2025, 8) is 7 from column 0; if pd is 6,
		// delta is 0 and slot 2 is August 7 itself.
		dateTable[55][7][0] = 7; dateTable[55][7][1] = 23;
		dateTable[55][8][0] = 7; dateTable[55][8][1] = 23;
		dateTable[55][9][0] = 8; dateTable[55][9][1] = 23;
		dateTable[55][10][0] = 7; dateTable[55][10][1] = 22;
		dateTable[55][11][0] = 7; dateTable[55][11][1] = 22;
	//2026
		dateTable[56][0][0] = 5; dateTable[56][0][1] = 20;
		dateTable[56][1][0] = 4; dateTable[56][1][1] = 19;
		dateTable[56][2][0] = 5; dateTable[56][2][1] = 20;
		dateTable[56][3][0] = 5; dateTable[56][3][1] = 20;
		dateTable[56][4][0] = 5; dateTable[56][4][1] = 21;
		dateTable[56][5][0] = 6; dateTable[56][5][1] = 21;
		dateTable[56][6][0] = 7; dateTable[56][6][1] = 23;
		dateTable[56][7][0] = 7; dateTable[56][7][1] = 23;
		dateTable[56][8][0] = 7; dateTable[56][8][1] = 23;
		dateTable[56][9][0] = 8; dateTable[56][9][1] = 23;
		dateTable[56][10][0] = 7; dateTable[56][10][1] = 22;
		dateTable[56][11][0] = 7; dateTable[56][11][1] = 22;
	//2027
		dateTable[57][0][0] = 5; dateTable[57][0][1] = 20;
		dateTable[57][1][0] = 4; dateTable[57][1][1] = 19;
		dateTable[57][2][0] = 6; dateTable[57][2][1] = 21;
		dateTable[57][3][0] = 5; dateTable[57][3][1] = 20;
		dateTable[57][4][0] = 6; dateTable[57][4][1] = 21;
		dateTable[57][5][0] = 6; dateTable[57][5][1] = 21;
		dateTable[57][6][0] = 7; dateTable[57][6][1] = 23;
		dateTable[57][7][0] = 8; dateTable[57][7][1] = 23;
		dateTable[57][8][0] = 8; dateTable[57][8][1] = 23;
		dateTable[57][9][0] = 8; dateTable[57][9][1] = 24;
		dateTable[57][10][0] = 8; dateTable[57][10][1] = 22;
		dateTable[57][11][0] = 7; dateTable[57][11][1] = 22;
	//2028
		dateTable[58][0][0] = 6; dateTable[58][0][1] = 20;
		dateTable[58][1][0] = 4; dateTable[58][1][1] = 19;
		dateTable[58][2][0] = 5; dateTable[58][2][1] = 20;
		dateTable[58][3][0] = 4; dateTable[58][3][1] = 19;
		dateTable[58][4][0] = 5; dateTable[58][4][1] = 20;
		dateTable[58][5][0] = 5; dateTable[58][5][1] = 21;
		dateTable[58][6][0] = 6; dateTable[58][6][1] = 22;
		dateTable[58][7][0] = 7; dateTable[58][7][1] = 22;
		dateTable[58][8][0] = 7; dateTable[58][8][1] = 22;
		dateTable[58][9][0] = 8; dateTable[58][9][1] = 23;
		dateTable[58][10][0] = 7; dateTable[58][10][1] = 22;
		// December 2028 stores days 6 and 21, which getSolarTerms(2028, 12) returns as term
		// indices 22 and 23.
		dateTable[58][11][0] = 6; dateTable[58][11][1] = 21;
	//2029
		dateTable[59][0][0] = 5; dateTable[59][0][1] = 20;
		dateTable[59][1][0] = 3; dateTable[59][1][1] = 18;
		dateTable[59][2][0] = 5; dateTable[59][2][1] = 20;
		dateTable[59][3][0] = 4; dateTable[59][3][1] = 20;
		dateTable[59][4][0] = 5; dateTable[59][4][1] = 21;
		dateTable[59][5][0] = 5; dateTable[59][5][1] = 21;
		dateTable[59][6][0] = 7; dateTable[59][6][1] = 22;
		dateTable[59][7][0] = 7; dateTable[59][7][1] = 23;
		dateTable[59][8][0] = 7; dateTable[59][8][1] = 23;
		dateTable[59][9][0] = 8; dateTable[59][9][1] = 23;
		dateTable[59][10][0] = 7; dateTable[59][10][1] = 22;
		dateTable[59][11][0] = 7; dateTable[59][11][1] = 21;
	//2030
		dateTable[60][0][0] = 5; dateTable[60][0][1] = 20;
		dateTable[60][1][0] = 4; dateTable[60][1][1] = 18;
		// Row [60][2] is March 2030: days 5 and 20, returned with term indices 4 and 5.
		dateTable[60][2][0] = 5; dateTable[60][2][1] = 20;
		dateTable[60][3][0] = 5; dateTable[60][3][1] = 20;
		dateTable[60][4][0] = 5; dateTable[60][4][1] = 21;
		dateTable[60][5][0] = 5; dateTable[60][5][1] = 21;
		dateTable[60][6][0] = 7; dateTable[60][6][1] = 23;
		dateTable[60][7][0] = 7; dateTable[60][7][1] = 23;
		dateTable[60][8][0] = 7; dateTable[60][8][1] = 23;
		dateTable[60][9][0] = 8; dateTable[60][9][1] = 23;
		dateTable[60][10][0] = 7; dateTable[60][10][1] = 22;
		dateTable[60][11][0] = 7; dateTable[60][11][1] = 22;
	//2031
		dateTable[61][0][0] = 5; dateTable[61][0][1] = 20;
		dateTable[61][1][0] = 4; dateTable[61][1][1] = 19;
		dateTable[61][2][0] = 6; dateTable[61][2][1] = 21;
		dateTable[61][3][0] = 5; dateTable[61][3][1] = 20;
		dateTable[61][4][0] = 6; dateTable[61][4][1] = 21;
		dateTable[61][5][0] = 6; dateTable[61][5][1] = 21;
		dateTable[61][6][0] = 7; dateTable[61][6][1] = 23;
		dateTable[61][7][0] = 8; dateTable[61][7][1] = 23;
		dateTable[61][8][0] = 8; dateTable[61][8][1] = 23;
		dateTable[61][9][0] = 8; dateTable[61][9][1] = 23;
		dateTable[61][10][0] = 7; dateTable[61][10][1] = 22;
		dateTable[61][11][0] = 7; dateTable[61][11][1] = 22;
	//2032
		dateTable[62][0][0] = 6; dateTable[62][0][1] = 20;
		dateTable[62][1][0] = 4; dateTable[62][1][1] = 19;
		dateTable[62][2][0] = 5; dateTable[62][2][1] = 20;
		dateTable[62][3][0] = 4; dateTable[62][3][1] = 19;
		dateTable[62][4][0] = 5; dateTable[62][4][1] = 20;
		dateTable[62][5][0] = 5; dateTable[62][5][1] = 21;
		dateTable[62][6][0] = 6; dateTable[62][6][1] = 22;
		dateTable[62][7][0] = 7; dateTable[62][7][1] = 22;
		dateTable[62][8][0] = 7; dateTable[62][8][1] = 22;
		dateTable[62][9][0] = 8; dateTable[62][9][1] = 23;
		dateTable[62][10][0] = 7; dateTable[62][10][1] = 22;
		dateTable[62][11][0] = 6; dateTable[62][11][1] = 21;
	//2033
		dateTable[63][0][0] = 5; dateTable[63][0][1] = 20;
		dateTable[63][1][0] = 3; dateTable[63][1][1] = 18;
		dateTable[63][2][0] = 5; dateTable[63][2][1] = 20;
		dateTable[63][3][0] = 4; dateTable[63][3][1] = 20;
		dateTable[63][4][0] = 5; dateTable[63][4][1] = 21;
		// The June row for 2033 gives getHotDays(2033, 7) its starting day 21 from column 1.
		dateTable[63][5][0] = 5; dateTable[63][5][1] = 21;
		dateTable[63][6][0] = 7; dateTable[63][6][1] = 22;
		dateTable[63][7][0] = 7; dateTable[63][7][1] = 23;
		dateTable[63][8][0] = 7; dateTable[63][8][1] = 23;
		dateTable[63][9][0] = 8; dateTable[63][9][1] = 23;
		dateTable[63][10][0] = 7; dateTable[63][10][1] = 22;
		dateTable[63][11][0] = 7; dateTable[63][11][1] = 21;
	//2034
		dateTable[64][0][0] = 5; dateTable[64][0][1] = 20;
		dateTable[64][1][0] = 4; dateTable[64][1][1] = 18;
		dateTable[64][2][0] = 5; dateTable[64][2][1] = 20;
		dateTable[64][3][0] = 5; dateTable[64][3][1] = 20;
		dateTable[64][4][0] = 5; dateTable[64][4][1] = 21;
		dateTable[64][5][0] = 5; dateTable[64][5][1] = 21;
		dateTable[64][6][0] = 7; dateTable[64][6][1] = 23;
		dateTable[64][7][0] = 7; dateTable[64][7][1] = 23;
		dateTable[64][8][0] = 7; dateTable[64][8][1] = 23;
		dateTable[64][9][0] = 8; dateTable[64][9][1] = 23;
		dateTable[64][10][0] = 7; dateTable[64][10][1] = 22;
		dateTable[64][11][0] = 7; dateTable[64][11][1] = 22;
	//2035
		dateTable[65][0][0] = 5; dateTable[65][0][1] = 20;
		dateTable[65][1][0] = 4; dateTable[65][1][1] = 19;
		dateTable[65][2][0] = 6; dateTable[65][2][1] = 21;
		dateTable[65][3][0] = 5; dateTable[65][3][1] = 20;
		dateTable[65][4][0] = 6; dateTable[65][4][1] = 21;
		dateTable[65][5][0] = 6; dateTable[65][5][1] = 21;
		// July 2035 ([65][6]) holds days 7 and 23; getHotDays(2035, 7) does not read this July
		// row, because its July dates are counted from the June row.
		dateTable[65][6][0] = 7; dateTable[65][6][1] = 23;
		dateTable[65][7][0] = 8; dateTable[65][7][1] = 23;
		dateTable[65][8][0] = 8; dateTable[65][8][1] = 23;
		dateTable[65][9][0] = 8; dateTable[65][9][1] = 23;
		dateTable[65][10][0] = 7; dateTable[65][10][1] = 22;
		dateTable[65][11][0] = 7; dateTable[65][11][1] = 22;
	//2036
		dateTable[66][0][0] = 6; dateTable[66][0][1] = 20;
		dateTable[66][1][0] = 4; dateTable[66][1][1] = 19;
		dateTable[66][2][0] = 5; dateTable[66][2][1] = 20;
		dateTable[66][3][0] = 4; dateTable[66][3][1] = 19;
		dateTable[66][4][0] = 5; dateTable[66][4][1] = 20;
		dateTable[66][5][0] = 5; dateTable[66][5][1] = 21;
		dateTable[66][6][0] = 6; dateTable[66][6][1] = 22;
		dateTable[66][7][0] = 7; dateTable[66][7][1] = 22;
		dateTable[66][8][0] = 7; dateTable[66][8][1] = 22;
		dateTable[66][9][0] = 8; dateTable[66][9][1] = 23;
		dateTable[66][10][0] = 7; dateTable[66][10][1] = 22;
		dateTable[66][11][0] = 6; dateTable[66][11][1] = 21;
	//2037
		dateTable[67][0][0] = 5; dateTable[67][0][1] = 20;
		dateTable[67][1][0] = 3; dateTable[67][1][1] = 18;
		dateTable[67][2][0] = 5; dateTable[67][2][1] = 20;
		dateTable[67][3][0] = 4; dateTable[67][3][1] = 20;
		dateTable[67][4][0] = 5; dateTable[67][4][1] = 21;
		dateTable[67][5][0] = 5; dateTable[67][5][1] = 21;
		dateTable[67][6][0] = 7; dateTable[67][6][1] = 22;
		dateTable[67][7][0] = 7; dateTable[67][7][1] = 23;
		dateTable[67][8][0] = 7; dateTable[67][8][1] = 23;
		dateTable[67][9][0] = 8; dateTable[67][9][1] = 23;
		dateTable[67][10][0] = 7; dateTable[67][10][1] = 22;
		dateTable[67][11][0] = 7; dateTable[67][11][1] = 21;
	//2038
		dateTable[68][0][0] = 5; dateTable[68][0][1] = 20;
		dateTable[68][1][0] = 4; dateTable[68][1][1] = 18;
		dateTable[68][2][0] = 5; dateTable[68][2][1] = 20;
		dateTable[68][3][0] = 5; dateTable[68][3][1] = 20;
		dateTable[68][4][0] = 5; dateTable[68][4][1] = 21;
		dateTable[68][5][0] = 5; dateTable[68][5][1] = 21;
		dateTable[68][6][0] = 7; dateTable[68][6][1] = 23;
		dateTable[68][7][0] = 7; dateTable[68][7][1] = 23;
		dateTable[68][8][0] = 7; dateTable[68][8][1] = 23;
		dateTable[68][9][0] = 6; dateTable[68][9][1] = 23;
		dateTable[68][10][0] = 7; dateTable[68][10][1] = 22;
		dateTable[68][11][0] = 7; dateTable[68][11][1] = 22;
	//2039
		dateTable[69][0][0] = 4; dateTable[69][0][1] = 19;
		dateTable[69][1][0] = 3; dateTable[69][1][1] = 18;
		dateTable[69][2][0] = 5; dateTable[69][2][1] = 20;
		dateTable[69][3][0] = 4; dateTable[69][3][1] = 19;
		dateTable[69][4][0] = 4; dateTable[69][4][1] = 20;
		dateTable[69][5][0] = 5; dateTable[69][5][1] = 20;
		dateTable[69][6][0] = 6; dateTable[69][6][1] = 22;
		dateTable[69][7][0] = 6; dateTable[69][7][1] = 22;
		dateTable[69][8][0] = 7; dateTable[69][8][1] = 22;
		dateTable[69][9][0] = 7; dateTable[69][9][1] = 22;
		dateTable[69][10][0] = 6; dateTable[69][10][1] = 21;
		dateTable[69][11][0] = 6; dateTable[69][11][1] = 21;
	//2040
		dateTable[70][0][0] = 6; dateTable[70][0][1] = 20;
		dateTable[70][1][0] = 4; dateTable[70][1][1] = 19;
		dateTable[70][2][0] = 5; dateTable[70][2][1] = 20;
		dateTable[70][3][0] = 4; dateTable[70][3][1] = 19;
		dateTable[70][4][0] = 5; dateTable[70][4][1] = 20;
		dateTable[70][5][0] = 5; dateTable[70][5][1] = 21;
		dateTable[70][6][0] = 6; dateTable[70][6][1] = 22;
		dateTable[70][7][0] = 7; dateTable[70][7][1] = 22;
		dateTable[70][8][0] = 7; dateTable[70][8][1] = 22;
		dateTable[70][9][0] = 6; dateTable[70][9][1] = 23;
		dateTable[70][10][0] = 7; dateTable[70][10][1] = 22;
		dateTable[70][11][0] = 6; dateTable[70][11][1] = 21;
	//2041
		dateTable[71][0][0] = 5; dateTable[71][0][1] = 20;
		dateTable[71][1][0] = 3; dateTable[71][1][1] = 18;
		dateTable[71][2][0] = 5; dateTable[71][2][1] = 20;
		dateTable[71][3][0] = 4; dateTable[71][3][1] = 20;
		dateTable[71][4][0] = 5; dateTable[71][4][1] = 20;
		// June 2041 gives day 21 to the July branch of getHotDays; its year index 71 is 2041 -
		// 1970.
		dateTable[71][5][0] = 5; dateTable[71][5][1] = 21;
		dateTable[71][6][0] = 7; dateTable[71][6][1] = 22;
		dateTable[71][7][0] = 7; dateTable[71][7][1] = 23;
		dateTable[71][8][0] = 7; dateTable[71][8][1] = 22;
		dateTable[71][9][0] = 6; dateTable[71][9][1] = 23;
		dateTable[71][10][0] = 7; dateTable[71][10][1] = 22;
		dateTable[71][11][0] = 7; dateTable[71][11][1] = 21;
	//2042
		dateTable[72][0][0] = 5; dateTable[72][0][1] = 20;
		dateTable[72][1][0] = 4; dateTable[72][1][1] = 18;
		dateTable[72][2][0] = 5; dateTable[72][2][1] = 20;
		dateTable[72][3][0] = 4; dateTable[72][3][1] = 20;
		dateTable[72][4][0] = 5; dateTable[72][4][1] = 21;
		dateTable[72][5][0] = 5; dateTable[72][5][1] = 21;
		dateTable[72][6][0] = 7; dateTable[72][6][1] = 23;
		dateTable[72][7][0] = 7; dateTable[72][7][1] = 23;
		dateTable[72][8][0] = 7; dateTable[72][8][1] = 23;
		dateTable[72][9][0] = 6; dateTable[72][9][1] = 23;
		dateTable[72][10][0] = 7; dateTable[72][10][1] = 22;
		dateTable[72][11][0] = 7; dateTable[72][11][1] = 22;
	//2043
		dateTable[73][0][0] = 5; dateTable[73][0][1] = 20;
		dateTable[73][1][0] = 4; dateTable[73][1][1] = 19;
		dateTable[73][2][0] = 6; dateTable[73][2][1] = 21;
		dateTable[73][3][0] = 5; dateTable[73][3][1] = 20;
		dateTable[73][4][0] = 5; dateTable[73][4][1] = 21;
		dateTable[73][5][0] = 6; dateTable[73][5][1] = 21;
		dateTable[73][6][0] = 7; dateTable[73][6][1] = 23;
		dateTable[73][7][0] = 7; dateTable[73][7][1] = 23;
		dateTable[73][8][0] = 6; dateTable[73][8][1] = 23;
		dateTable[73][9][0] = 6; dateTable[73][9][1] = 23;
		dateTable[73][10][0] = 7; dateTable[73][10][1] = 22;
		dateTable[73][11][0] = 7; dateTable[73][11][1] = 22;
	//2044
		dateTable[74][0][0] = 6; dateTable[74][0][1] = 20;
		dateTable[74][1][0] = 4; dateTable[74][1][1] = 19;
		dateTable[74][2][0] = 5; dateTable[74][2][1] = 20;
		dateTable[74][3][0] = 4; dateTable[74][3][1] = 19;
		dateTable[74][4][0] = 5; dateTable[74][4][1] = 20;
		dateTable[74][5][0] = 5; dateTable[74][5][1] = 21;
		dateTable[74][6][0] = 6; dateTable[74][6][1] = 22;
		dateTable[74][7][0] = 7; dateTable[74][7][1] = 22;
		dateTable[74][8][0] = 7; dateTable[74][8][1] = 22;
		dateTable[74][9][0] = 7; dateTable[74][9][1] = 23;
		dateTable[74][10][0] = 7; dateTable[74][10][1] = 22;
		dateTable[74][11][0] = 6; dateTable[74][11][1] = 21;
	//2045
		dateTable[75][0][0] = 5; dateTable[75][0][1] = 20;
		dateTable[75][1][0] = 3; dateTable[75][1][1] = 18;
		dateTable[75][2][0] = 5; dateTable[75][2][1] = 20;
		dateTable[75][3][0] = 4; dateTable[75][3][1] = 19;
		dateTable[75][4][0] = 5; dateTable[75][4][1] = 20;
		dateTable[75][5][0] = 5; dateTable[75][5][1] = 21;
		dateTable[75][6][0] = 7; dateTable[75][6][1] = 22;
		// August 2045 gives getHotDays(2045, 8) its starting day 7 from column 0; column 1, day
		// 23, is not read by getHotDays.
		dateTable[75][7][0] = 7; dateTable[75][7][1] = 23;
		dateTable[75][8][0] = 7; dateTable[75][8][1] = 22;
		dateTable[75][9][0] = 8; dateTable[75][9][1] = 23;
		dateTable[75][10][0] = 7; dateTable[75][10][1] = 22;
		dateTable[75][11][0] = 7; dateTable[75][11][1] = 21;
	//2046
		dateTable[76][0][0] = 5; dateTable[76][0][1] = 20;
		dateTable[76][1][0] = 4; dateTable[76][1][1] = 18;
		dateTable[76][2][0] = 5; dateTable[76][2][1] = 20;
		dateTable[76][3][0] = 4; dateTable[76][3][1] = 20;
		dateTable[76][4][0] = 5; dateTable[76][4][1] = 21;
		dateTable[76][5][0] = 5; dateTable[76][5][1] = 21;
		dateTable[76][6][0] = 7; dateTable[76][6][1] = 22;
		dateTable[76][7][0] = 7; dateTable[76][7][1] = 23;
		// September 2046, row [76][8], holds days 7 and 23 for term indices 16 and 17.
		dateTable[76][8][0] = 7; dateTable[76][8][1] = 23;
		dateTable[76][9][0] = 8; dateTable[76][9][1] = 23;
		dateTable[76][10][0] = 7; dateTable[76][10][1] = 22;
		dateTable[76][11][0] = 7; dateTable[76][11][1] = 22;
	//2047
		dateTable[77][0][0] = 5; dateTable[77][0][1] = 20;
		dateTable[77][1][0] = 4; dateTable[77][1][1] = 19;
		dateTable[77][2][0] = 6; dateTable[77][2][1] = 21;
		dateTable[77][3][0] = 5; dateTable[77][3][1] = 20;
		dateTable[77][4][0] = 5; dateTable[77][4][1] = 21;
		dateTable[77][5][0] = 6; dateTable[77][5][1] = 21;
		dateTable[77][6][0] = 7; dateTable[77][6][1] = 23;
		dateTable[77][7][0] = 7; dateTable[77][7][1] = 23;
		dateTable[77][8][0] = 8; dateTable[77][8][1] = 23;
		dateTable[77][9][0] = 8; dateTable[77][9][1] = 23;
		dateTable[77][10][0] = 7; dateTable[77][10][1] = 22;
		dateTable[77][11][0] = 7; dateTable[77][11][1] = 22;
	//2048
		dateTable[78][0][0] = 6; dateTable[78][0][1] = 20;
		dateTable[78][1][0] = 4; dateTable[78][1][1] = 19;
		dateTable[78][2][0] = 5; dateTable[78][2][1] = 20;
		dateTable[78][3][0] = 4; dateTable[78][3][1] = 19;
		dateTable[78][4][0] = 5; dateTable[78][4][1] = 20;
		// June 2048 stores 20 as its second value; getHotDays(2048, 7) with delta 0 would give
		// June 20 plus 20 days, July 10, and June 20 plus 30 days, July 20.
		dateTable[78][5][0] = 5; dateTable[78][5][1] = 20;
		dateTable[78][6][0] = 6; dateTable[78][6][1] = 22;
		dateTable[78][7][0] = 7; dateTable[78][7][1] = 22;
		dateTable[78][8][0] = 7; dateTable[78][8][1] = 22;
		dateTable[78][9][0] = 7; dateTable[78][9][1] = 23;
		dateTable[78][10][0] = 7; dateTable[78][10][1] = 21;
		dateTable[78][11][0] = 6; dateTable[78][11][1] = 21;
	//2049
		dateTable[79][0][0] = 5; dateTable[79][0][1] = 19;
		// Year index 79 is 2049, the last row; getSolarTerms accepts years only up to 2049, so
		// year - 1970 never exceeds 79.
		dateTable[79][1][0] = 3; dateTable[79][1][1] = 18;
		dateTable[79][2][0] = 5; dateTable[79][2][1] = 20;
		dateTable[79][3][0] = 4; dateTable[79][3][1] = 19;
		dateTable[79][4][0] = 5; dateTable[79][4][1] = 20;
		dateTable[79][5][0] = 5; dateTable[79][5][1] = 21;
		dateTable[79][6][0] = 6; dateTable[79][6][1] = 22;
		dateTable[79][7][0] = 7; dateTable[79][7][1] = 22;
		dateTable[79][8][0] = 7; dateTable[79][8][1] = 22;
		dateTable[79][9][0] = 8; dateTable[79][9][1] = 23;
		dateTable[79][10][0] = 7; dateTable[79][10][1] = 22;
		// December 2049 is the last pair of cells written by this block; getSolarTerms(2049, 12)
		// reads days 7 and 21.
		dateTable[79][11][0] = 7; dateTable[79][11][1] = 21;
		
		
	}//end static
	
	//소열대, 초열대, 중열대 구하기
	static TermsData[] getHotDays(int year, int month)
	{
		// Only July and August are handled: any other month, including out-of-range values such as
		// 0 or 13, returns null. For July only slots 0 and 1 can be filled, and for August only
		// slot 2.
		if(month != 7 && month != 8)
			return null; //7월, 8월만

		// Slots are filled by position: 0 and 1 from the July branch, 2 from the August branch. A
		// slot whose computed date falls outside the requested month, and every slot when the term
		// lookup returns null, is returned as the TermsData constructor left it, so callers must
		// test each slot's enabled flag rather than the array's length.
		TermsData[] hotDays = { new TermsData(),
				new TermsData(),
				new TermsData()}; //소열대, 초열대, 중열대
		
		//소열대, 초열대 구해두기
		if(month == 7)
		{		
			// Looks up June rather than July: the second June entry (dateTable column 1 of month
			// index 5, term index 11) is the date that both July results are counted from.
			TermsData[] s = getSolarTerms(year, 6);
			
			// With the month fixed at 6, getSolarTerms can return null here only for a year
			// outside 1970 to 2049, in which case the whole July branch is skipped and no slot is
			// enabled.
			if(s != null) //해당 년도가 계산 범위를 초과한 경우등 예외처리
			{
				int year1 = year;
				int month1 = 6;
				int year0 = 1900; //기준 년, 월				
				int month0 = 1;
				// s[1].day is the day of the month of that June entry, for example 22 for 1970
				// (dateTable[0][5][1]).
				int day = s[1].day;
				// Only the remainder of this day count by 10 is used below, so the result depends
				// on where the June date sits in a ten-day cycle anchored at 1900-01-01, not on
				// the count itself.
				long diff = ScheduleUtil.getDayDifference(year0, month0, 1, year1, month1, day);				
				
				long pd = (diff%10);
				int delta = 0;
				// delta is the number of days, from 0 to 9 when pd is between 0 and 9, to add so
				// that diff + delta ends in 6: pd 0 to 6 gives 6 - pd and pd 7 to 9 gives 16 - pd.
				// Example: pd 3 gives delta 3 (3 + 3 = 6); pd 8 gives delta 8 (8 + 8 = 16).
				if(pd > 6)
					delta = (int)(10-(pd-6));
				else
					delta = (int)(6 - pd);		
				
				// Adding 20 and 30 keeps the remainder by 10 at 6, so f1 and s1 reach the third
				// and fourth days on the cycle, counting the day at delta as the first. Example:
				// delta 4 gives f1 24 and s1 34.
				int f1 = delta + 20;
				int s1 = delta + 30;
				
				// calFirst carries the later offset s1 and feeds hotDays[1], while calFirst1 below
				// carries f1 and feeds hotDays[0], so the variable names do not follow slot order.
				Calendar calFirst = Calendar.getInstance();
				// Calendar.getInstance starts from the current time, and this set call replaces
				// only the fields from year to minute, so seconds and milliseconds carry over.
				// Starting at noon means that adding whole days as seconds still lands on the
				// intended date when a one-hour daylight-saving shift falls in between.
				// Calendar.set takes its month counted from 0, hence month1 - 1.
				calFirst.set(year1, month1 - 1, day, 12, 0);
				// s1 is at most 39, so s1 * 86400 is at most 3,369,600 and stays well within int
				// range. Example: June 21 plus 33 days lands on July 24.
				calFirst.add(Calendar.SECOND, s1*86400);
				// A second calendar with the same start is built because Calendar.add changes the
				// object it is called on; reusing calFirst would add f1 on top of s1.
				Calendar calFirst1 = Calendar.getInstance();
				calFirst1.set(year1, month1 - 1, day, 12, 0);
				// Example: June 21 plus 23 days is July 14, exactly ten days before the calFirst
				// date for the same delta.
				calFirst1.add(Calendar.SECOND, f1*86400);
				
				// Calendar.MONTH counts from 0, so it is compared with month - 1.
				int infoMonth07 = calFirst1.get(Calendar.MONTH);
				int solarMonth07 = calFirst.get(Calendar.MONTH);
				
				// The f1 date is kept only if it is still in July; otherwise slot 0 stays as
				// constructed and is not enabled.
				if(infoMonth07 == month - 1)
				{
					hotDays[0].enabled=true; //소열대
					// month is stored 1-based, like the method's argument, while day is read from
					// the calendar after the offset has been added, so it can differ from the June
					// starting day.
					hotDays[0].month=month;
					hotDays[0].day=calFirst1.get(Calendar.DAY_OF_MONTH);					
				}				
				// The s1 date goes through the same July check independently, so slot 1 can be
				// enabled while slot 0 is not, or the other way round.
				if(solarMonth07 == month - 1)
				{
					hotDays[1].enabled=true; //초열대
					hotDays[1].month=month;
					hotDays[1].day=calFirst.get(Calendar.DAY_OF_MONTH);	
				}					
			}
		}
		
		//중열대 구해두기
		if(month == 8)
		{		
			// For August the lookup uses August itself; s[0] is that month's first entry (term
			// index 14), and it is used directly with no 20- or 30-day step.
			TermsData[] s = getSolarTerms(year, 8);
			
			if(s != null) //해당 년도가 계산 범위를 초과한 경우등 예외처리
			{
				int year1 = year;
				int month1 = 8;
				int year0 = 1900; //기준 년, 월				
				int month0 = 1;
				int day = s[0].day; //입추
				// Same reference date as the July branch, so the August result lies on the same
				// ten-day cycle as the July results of that year.
				long diff = ScheduleUtil.getDayDifference(year0, month0, 1, year1, month1, day);
				long pd = (diff%10);
				int delta = 0;
				// Same delta rule as the July branch; example: if the August day is 8 and pd is 9,
				// delta is 16 - 9 = 7 and the date is August 15.
				if(pd > 6)
					delta = (int)(10-(pd-6));
				else
					delta = (int)(6 - pd);		
				
				// Only the first day on the cycle on or after the August entry is wanted, so no
				// multiple of 10 is added; delta 0 means the entry date itself is used.
				int f1 = delta;
				
				
				Calendar calFirst1 = Calendar.getInstance();
				calFirst1.set(year1, month1 - 1, day, 12, 0);
				// Example: August 7 plus delta 5 gives August 12; f1 is at most 9, so the result
				// stays within nine days of the August entry.
				calFirst1.add(Calendar.SECOND, f1*86400);
				
				// Compared with month - 1 because Calendar.MONTH counts from 0; the check leaves
				// slot 2 unset if the offset pushes the date into September.
				int infoMonth08 = calFirst1.get(Calendar.MONTH);
				
				//중열대 계산 - 입추 후 첫 경일.
				if(infoMonth08 == month - 1)
				{
					hotDays[2].enabled=true; 
					hotDays[2].month=month;
					hotDays[2].day=calFirst1.get(Calendar.DAY_OF_MONTH);					
				}				
			}
		}		
		
		// The array is returned even when no slot was filled, for example when the year is outside
		// the table, so a non-null result does not by itself mean any date was found.
		return hotDays;
	}
	
	
	
	//절기와 중기 가져오기
	static TermsData[] getSolarTerms(int year, int month) //달력상의 month (1~12)
	{
		// The bounds match dateTable's 80 year rows (1970 to 2049) and 12 month rows, so the
		// lookups below stay inside the array; any other input returns null instead of throwing.
		if(year < 1970 || year > 2049 || month < 1 || month > 12)
			return null;
		// Named positions for the two terms of a month: position 0 takes column 0 of the table and
		// the even term index, position 1 takes column 1 and the odd index.
		int first = 0, second = 1;
		// Two new TermsData objects are made on each call and filled from the table's int values,
		// so callers can change the returned entries without touching dateTable.
		TermsData[] ret = new TermsData[] {new TermsData(), new TermsData()};
		ret[first].month = month;
		// Column 0 holds the first term's day; example: getSolarTerms(2024, 6) reads
		// dateTable[54][5][0] and gets day 5.
		ret[first].day = dateTable[year-1970][month-1][0];
		// Index (month - 1) * 2 points into koreanTerms and hanjaTerms: January maps to 0 and 1
		// and December to 22 and 23, which covers the 24 names.
		ret[first].index = (month-1)*2;
		
		//한 달에 절기, 중기 2개씩 있으므로 두 번째는 index +1
		ret[second].month = month;
		// Column 1 holds the second term's day; for getSolarTerms(2024, 6) this is
		// dateTable[54][5][1], day 21, the value getHotDays(2024, 7) counts from.
		ret[second].day = dateTable[year-1970][month-1][1];
		ret[second].index = (month-1)*2 + 1;
		// Each label is the Korean name followed by the matching name from hanjaTerms in
		// parentheses, both read at the entry's own index.
		ret[first].label = String.format("%s(%s)", koreanTerms[ret[first].index], hanjaTerms[ret[first].index]);
		ret[second].label = String.format("%s(%s)", koreanTerms[ret[second].index], hanjaTerms[ret[second].index]);
		// Both entries carry the requested month unchanged; the result has length 2 for any
		// accepted input and is null otherwise.
		return ret;
	}
	
	
	
}

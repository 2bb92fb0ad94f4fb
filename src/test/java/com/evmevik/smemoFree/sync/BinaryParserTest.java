/*
 * Round-trips folder metadata, memo metadata and a schedule item through the binary sync forms.
 * Each trip calls the same encode and decode pair that sync uses. Folder and memo JSON is encoded
 * with getFolderMetaData2Base64 or getMemoMetaData2Base64, base64-decoded by MZCrypto, then
 * decoded back to JSON and compared field by field. A schedule item goes to its sync form and
 * back, after BinaryParser's keys are loaded.
 */
package com.evmevik.smemoFree.sync;

import com.evmevik.smemoFree.crypto.MZCrypto;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.schedule.ScheduleType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Round trips through the binary forms that sync uploads and downloads, each as the sync code calls them. */
@RunWith(RobolectricTestRunner.class)
public class BinaryParserTest {

    @Test
    public void folderRoundTrip() throws Exception {
        // The names cover an ordinary one, an empty one and one of 254 characters.
        for (String name : new String[] {"Trips", "", "t".repeat(254)}) {
            JSONObject folder = new JSONObject().put("FOLDER_ID", 7).put("FOLDER_NAME", name).put("FOLDER_COLOR", 0xFF3366CC)
                    .put("FOLDER_TYPE", 1).put("FOLDER_INDEX", 4).put("FOLDER_TIMESTAMP", 2612171113570000001L);
            JSONObject back = BinaryParser.folderDecode(MZCrypto.getBase64Decode(BinaryParser.getFolderMetaData2Base64(folder)));
            assertEquals(7, back.getInt("FOLDER_ID"));
            assertEquals(name, back.getString("FOLDER_NAME"));
            // 0xFF3366CC overflows to a negative int, so this checks the sign survives the binary
            // form.
            assertEquals(0xFF3366CC, back.getInt("FOLDER_COLOR"));
            assertEquals(1, back.getInt("FOLDER_TYPE"));
            assertEquals(4, back.getInt("FOLDER_INDEX"));
            // The timestamp needs all 64 bits, so it checks the field is not cut to an int.
            assertEquals(2612171113570000001L, back.getLong("FOLDER_TIMESTAMP"));
        }
    }

    @Test
    public void memoMetadataRoundTrip() throws Exception {
        // A title of 254 characters, the longest with a one-byte length, and an update time in milliseconds.
        memoRoundTrip("Packing", 2612171113570000002L);
        memoRoundTrip("p".repeat(254), 1800000000000L);
    }

    private static void memoRoundTrip(String title, long updateTime) throws Exception {
        // The keys MemoItem.toJSONObject writes.
        JSONObject memo = new JSONObject().put("MEMO_VER", 420).put("VIEW_STYLE", 0).put("RC_WINDOW", "00000000000000000000000000000000")
                .put("COL_TYPE", 0).put("BK_COLOR", 0xFFEDEDED).put("TITLE_COLOR", 0xFFC6C6C6).put("EXTEND", 1)
                .put("EXTEND_SIZE", "b400000064000000").put("Z_POSITION", 0).put("RTF_NAME", "261217111357123.rtx")
                .put("FIRST_VISIBLE_LINE", 0).put("TITLE", title).put("UPDATE_DATE", "2026-12-17 11:13")
                .put("AUTO_HEIGHT", "00").put("MEMO_LEVEL", "02").put("LOCK_MOVE", "00").put("READ_ONLY", "00")
                .put("TITLE_FONT", "").put("UPDATE_TIME", updateTime).put("RESERVED01", "").put("RESERVE02", 0)
                .put("MEMO_TYPE", "11").put("TIMEMEMO_ALERT_TYPE", "01").put("RESERVED04", 0).put("FOLDER_ID", 4)
                .put("MEMO_COLOR", 0xFFC6C6C6).put("TIME_MEMO_START", 0L).put("TIME_MEMO_END", 1800000000000L).put("VISIBLE", 1)
                .put("MEMO_TS", 2612171113570000003L).put("MEMO_UPDATE_TS", 2612171113570000004L)
                .put("BYTE_SYNC", "0").put("BYTE_RESERVE", "0").put("MEMO_INDEX", 3);
        // Encoding yields base64 text, so it is decoded to bytes before memoDecode reads it.
        JSONObject back = BinaryParser.memoDecode(MZCrypto.getBase64Decode(BinaryParser.getMemoMetaData2Base64(memo)));
        // Only these keys are checked, and each is compared through getString, so numbers and hex
        // strings are compared in their text form.
        for (String key : new String[] {"MEMO_VER", "RTF_NAME", "TITLE", "UPDATE_DATE", "MEMO_LEVEL", "UPDATE_TIME", "MEMO_TYPE",
                "TIMEMEMO_ALERT_TYPE", "FOLDER_ID", "TIME_MEMO_END", "MEMO_TS", "MEMO_UPDATE_TS", "MEMO_INDEX", "BK_COLOR", "TITLE_COLOR",
                "MEMO_COLOR", "EXTEND_SIZE", "TITLE_FONT"})
            assertEquals(key, memo.getString(key), back.getString(key));
    }

    @Test
    public void scheduleItemRoundTrip() {
        // The keys are loaded before any sync conversion runs.
        BinaryParser.ensureKeysLoaded();
        ScheduleItem item = ScheduleItem.CreateTodoList();
        item.schedule_type = ScheduleType.SCH_TARGET_DAY;
        item.message = "Dentist at 10";
        item.target_date.setDate(2027, 3, 4);
        item.end_date.setDate(2027, 3, 4);
        item.before_alert = 15;
        // The item goes to its sync form and straight back; valueIsEqual and the matching idx show
        // no field was lost.
        ScheduleItem back = item.createScheduleSyncItem().createScheduleItem(5L);
        assertTrue(item.valueIsEqual(back));
        assertEquals(item.idx, back.idx);
    }
}

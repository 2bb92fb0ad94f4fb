/*
 * Checks memo list rules on four fixed memos from list(): sorting by title and by update time, the
 * timed, important, locked and folder filters DataManager applies to an already sorted list, and a
 * password lock round trip on one memo. Each test builds its own list, so a sort in one test never
 * carries into another.
 */
package com.evmevik.smemoFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.MemoItemList;
import com.evmevik.smemoFree.data.SortType;
import com.evmevik.smemoFree.provider.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the memo jobs rest on: sorting and filters of memo lists, and locking a memo. */
@RunWith(RobolectricTestRunner.class)
public class MemoRulesTest {

    /**
     * A positive time sets a start of 1 and that end time, and the folder is id % 2 + 1, so odd
     * ids land in folder 2 and even ids in folder 1.
     */
    private static MemoItem memo(int id, String title, String text, long updated, String level, long time, boolean locked) {
        MemoItem m = new MemoItem();
        m.setMemoId(id);
        m.setMemoType("11");
        m.setRtfName("r" + id + ".stf");
        m.setTitle(title);
        m.setBinaryData(text);
        m.setMemoUpdateTimeStamp(updated);
        m.setMemoLevel(level);
        m.setFolderId(id % 2 + 1);
        if (time > 0) {
            m.setTimeMemoStart(1);
            m.setTimeMemoEnd(time);
        }
        if (locked) m.setDecPassWord("pw");
        return m;
    }

    private static MemoItemList list() {
        MemoItemList list = new MemoItemList();
        // Memo 2 has no title, so the title sort falls back to its text; only memo 3 is timed,
        // only 4 is locked, and only 2 has level "02".
        list.addMemoItem(memo(1, "banana", "", 300, "00", 0, false));
        list.addMemoItem(memo(2, "", "apple text", 100, "02", 0, false));
        // The end lies one minute past the current time, so it is still in the future when the
        // timed filter runs.
        list.addMemoItem(memo(3, "Cherry", "", 200, "00", System.currentTimeMillis() + 60000, false));
        list.addMemoItem(memo(4, "date", "", 400, "00", 0, true));
        return list;
    }

    private static List<Integer> ids(MemoItemList list) {
        List<Integer> ids = new ArrayList<>();
        for (MemoItem m : list) ids.add(m.getMemoId());
        return ids;
    }

    @Test
    public void sortsByTitleIgnoringCaseWithTextForUntitledAndByUpdateTime() {
        MemoItemList list = list();
        list.sort(SortType.TITLE_ASC);
        // Title order ignoring case, with memo 2 taken as "apple text": apple, banana, Cherry,
        // date.
        assertEquals(Arrays.asList(2, 1, 3, 4), ids(list));
        list.sort(SortType.DATE_DESC);
        // Update times 400, 300, 200 and 100 give ids 4, 1, 3, 2.
        assertEquals(Arrays.asList(4, 1, 3, 2), ids(list));
    }

    @Test
    public void filtersTimedImportantAndLockedMemosAndByFolder() {
        DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
        MemoItemList list = list();
        list.sort(SortType.TIME);
        assertEquals(Arrays.asList(3), ids(data.getMemoItemList(list, true)));
        list.sort(SortType.IMPORTANT);
        assertEquals(Arrays.asList(2), ids(data.getMemoItemList(list, true)));
        list.sort(SortType.PASSWORD);
        assertEquals(Arrays.asList(4), ids(data.getMemoItemList(list, true)));
        list.sort(SortType.TITLE_ASC);
        // Folder 2 holds ids 1 and 3 (1 % 2 + 1 = 2), kept in the title order set just before.
        assertEquals(Arrays.asList(1, 3), ids(data.getMemoItemListByFolderId(list, 2, true)));
    }

    @Test
    public void lockAndUnlockRoundTrip() {
        MemoItem m = memo(7, "t", "", 1, "00", 0, false);
        m.setDecPassWord("ab-12");
        m.setRtxBinaryData("line one\nline two 한글");
        assertTrue(m.isRtxExtend());
        assertTrue(m.checkPassWord("ab-12"));
        assertFalse(m.checkPassWord("ab-1"));
        // A wrong password yields null rather than any text.
        assertNull(m.getContentData("wrong"));
        // Opened with the password as the editor opens it: decrypted, then shown as plain text.
        m.setBinaryData(m.getContentData("ab-12"));
        assertEquals("line one\nline two 한글", m.getContentData());

        // Clearing the password must leave the already decrypted text readable with no password.
        m.setDecPassWord(null);
        assertFalse(m.isRtxExtend());
        assertNull(m.getPassWord());
        assertEquals("line one\nline two 한글", m.getContentData());
    }
}

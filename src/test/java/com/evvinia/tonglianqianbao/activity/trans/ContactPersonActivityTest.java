/*
 * Serves three contacts from a test ContentProvider registered under the contacts authority, then
 * opens the contact picker. The picker lists them under letter rows, five rows in all. The test
 * checks the order of those rows, that clicking a letter row sets no result, and that clicking a
 * contact returns it in the result intent.
 */
package com.evvinia.tonglianqianbao.activity.trans;

import static com.evvinia.tonglianqianbao.pay.PayWorld.rows;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone contact picker: contacts sorted by pinyin under letter rows; a letter row can't be picked, a contact is returned. */
@RunWith(RobolectricTestRunner.class)
public class ContactPersonActivityTest {

    /** The phone's contacts. */
    public static class Contacts extends ContentProvider {
        /**
         * Nothing to set up, so creation always succeeds.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, selection and sort order and always returns the same three rows, out of
         * alphabetical order, so any sorting seen in the list comes from the picker.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor contacts = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            contacts.addRow(new Object[]{"李四", "138 1100 0802"});
            contacts.addRow(new Object[]{"刘备", "13811000803"});
            contacts.addRow(new Object[]{"张三", "13811000801"});
            return contacts;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picksAContactFromThePinyinIndex() throws Exception {
        // Registering under ContactsContract.AUTHORITY sends the picker's contact queries to the
        // provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        ContactPersonActivity picker = Robolectric.buildActivity(ContactPersonActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.lv_contact_person);
        // Five rows are three contacts plus the letter rows "L" and "Z".
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        String shown = rows(list);
        assertTrue(shown, shown.indexOf("L") < shown.indexOf("李四") && shown.indexOf("刘备") < shown.indexOf("Z")
                && shown.indexOf("Z") < shown.indexOf("张三"));

        shadowOf(list).performItemClick(0); // the "L" letter row
        // A letter row sets no result intent.
        assertNull(shadowOf(picker).getResultIntent());
        // Row 4 is 张三, the last contact after the "Z" row, so the returned phone is 13811000801.
        shadowOf(list).performItemClick(4);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        SortModel picked = (SortModel) shadowOf(picker).getResultIntent().getSerializableExtra("contactPersonData");
        assertEquals("13811000801", picked.getPhone());
    }
}

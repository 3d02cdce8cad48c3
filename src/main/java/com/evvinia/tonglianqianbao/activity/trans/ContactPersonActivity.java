/*
 * Lets the user pick one phone contact and returns it to the caller as an activity result.
 * Contacts are read off the main thread by an AsyncTask and turned into SortModel rows, with a
 * one-letter index row inserted before each new first letter. The rows are then sorted with
 * SortModelComparator and shown through ContactPersonAdapter. The side bar jumps the list to a
 * letter, and the filter box, wired only once loading finishes, swaps the adapter's items for a
 * matching subset. Item clicks read from whichever list the adapter currently shows, tracked by
 * isFiltering, and ignore index rows.
 */
package com.evvinia.tonglianqianbao.activity.trans;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.ContactPersonAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.SortModel;
import com.evvinia.tonglianqianbao.util.PinyinUtils;
import com.evvinia.tonglianqianbao.util.view.ClearEditText;
import com.evvinia.tonglianqianbao.util.view.SideBar;
import com.evvinia.tonglianqianbao.util.view.SortModelComparator;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactPersonActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private SideBar sideBar;
    private TextView dialogText;
    private ListView contactListView;
    /**
     * Full list of index and contact rows; filled by readPhoneContacts on the background thread
     * and only sorted and handed to the adapter in onContactsLoaded.
     */
    private List<SortModel> contactList = new ArrayList<SortModel>();
    private ContactPersonAdapter contactAdapter;
    private SortModelComparator pinyinComparator;

    /**
     * True while the filter text is non-empty; tells onItemClick whether a position refers to
     * filteredList or contactList.
     */
    private boolean isFiltering = false;
    private ClearEditText filterEdit;
    /**
     * Rows shown while filtering; when the filter is empty this is the same object as contactList,
     * not a copy.
     */
    private List<SortModel> filteredList;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_contact_person, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.contact_person_title);
        initSideBar();
        initSubThread();
    }

    private void initSideBar() {
        sideBar = findViewById(R.id.sidrbar);
        dialogText = findViewById(R.id.dialog);
        contactListView = findViewById(R.id.lv_contact_person);
        contactListView.setOnItemClickListener(this);
    }

    private void initSubThread() {
        pinyinComparator = new SortModelComparator();
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {

            @SuppressLint("NewApi")
			@Override
            public void onLetterChanged(String s) {
                // The adapter maps a section letter to its first row, e.g. touching B gives the
                // position of the B section, or -1 when no row carries that letter, in which case
                // the list stays where it is.
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contactListView.setSelection(position);
                }
            }
        });

        // The load runs on a background thread; the argument is not read by doInBackground.
        new ContactLoadTask().execute(new Integer[]{0});

    }

    private void filterContacts(String s) {
        filteredList = new ArrayList<SortModel>();
        // An empty or null filter shows the whole list again and turns filtering off, so the sort
        // below and later clicks work on contactList itself.
        if (TextUtils.isEmpty(s)) {
            filteredList = contactList;
            isFiltering = false;
        } else {
            isFiltering = true;
            filteredList.clear();
            for (SortModel model : contactList) {
                String name = model.getName();
                // A row matches when its name contains the text or its pinyin starts with it, both
                // case-sensitive; index rows can match too, since their name is the letter, e.g.
                // typing A keeps the A index row.
                if (name.indexOf(s.toString()) != -1 || PinyinUtils.toPinyin(name).startsWith(s.toString())) {
                    filteredList.add(model);
                }

            }
        }
        // Keeps the filtered subset in the same order as the full list; in the unfiltered case
        // this sorts contactList in place.
        Collections.sort(filteredList, pinyinComparator);
        contactAdapter.setItems(filteredList);
        contactListView.setOnItemClickListener(this);
    }

    private void readPhoneContacts(){
        // Each row of the phone data table is one number, ordered by the provider's sort_key
        // column, so a contact with several numbers yields several SortModel rows.
        Cursor phoneCursor = getContentResolver().query(Phone.CONTENT_URI, null, null, null, "sort_key");
        // Starts at a value no one-letter key can equal, so the first contact with a sort key
        // always opens a new index row.
        String prevNameUp = "-1";
        if (phoneCursor.moveToFirst()) {
            do {
                // get name and phone
                String name = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.DISPLAY_NAME));
                String phone = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
                String sortKey = PinyinUtils.toSortKey(name);
                SortModel sortModel;
                if (!ObjectUtils.isEmpty(sortKey)) {
                    // Example: keys for Anna, Amy and Bob give the rows index A, Anna, Amy, index
                    // B, Bob, because an index row is added whenever the first letter differs from
                    // the previous contact's.
                    String currentFirstLetterUp = sortKey.substring(0,1).toUpperCase(Locale.getDefault());
                    if (prevNameUp.equals(currentFirstLetterUp)) {
                        sortModel = new SortModel(2);
                    } else {
                        // first contact of a new letter: add an index row before it
                        prevNameUp = currentFirstLetterUp;
                        SortModel indexModel = new SortModel(1);
                        indexModel.setName(prevNameUp);
                        indexModel.setSortLetters(prevNameUp);
                        contactList.add(indexModel);
                        sortModel = new SortModel(2);
                    }
                    sortModel.setName(name);
                    sortModel.setPhone(phone);
                    sortModel.setSortLetters(sortKey.substring(0,1).toUpperCase(Locale.getDefault()));
                } else {
                    sortModel = new SortModel(2);
                    sortModel.setName("");
                    sortModel.setPhone(phone);
                    sortModel.setSortLetters("#");
                }
                contactList.add(sortModel);
            } while (phoneCursor.moveToNext());
        }
        phoneCursor.close();
    }
    
    private class ContactLoadTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
		protected Integer doInBackground(Integer... params) {
            readPhoneContacts();
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            onContactsLoaded(integer);
        }

        /**
         * doInBackground always returns 1, so the branch below always runs.
         */
        protected void onContactsLoaded(Integer status) {
            dismissLoadingDialog();
            if (status == 1) {
                Collections.sort(contactList, pinyinComparator);
                contactAdapter = new ContactPersonAdapter(ContactPersonActivity.this, contactList);
                contactListView.setAdapter(contactAdapter);

                // The filter box is wired only after contactAdapter exists, because filterContacts
                // calls setItems on it.
                filterEdit = findViewById(R.id.filter_edit);
                filterEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Any focus change, gained or lost, left-aligns the text.
                        filterEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    }
                });

                filterEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        filterContacts(charSequence.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
        }
    }

    /**
     * contacts clicking action
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SortModel tmpModel;
        if (!isFiltering) {
            // Positions follow the adapter's current items: contactList when not filtering,
            // otherwise filteredList.
            tmpModel = contactList.get(position);
        } else {
            tmpModel = filteredList.get(position);
        }
        // Index rows (type 1) are headers; tapping one does nothing and the screen stays open.
        boolean isIndexCell = (tmpModel.getvType() == 1);
        if (!isIndexCell) {
            Intent intent = new Intent();
            if (!isFiltering) {
                // The chosen SortModel goes back under contactPersonData, where the caller reads
                // it with getSerializableExtra.
                intent.putExtra("contactPersonData", contactList.get(position));
            } else {
                intent.putExtra("contactPersonData", filteredList.get(position));
            }
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}

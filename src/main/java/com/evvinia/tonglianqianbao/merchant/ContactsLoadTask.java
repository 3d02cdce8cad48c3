/*
 * Loads every phone entry from the device contacts off the UI thread and hands them to a callback
 * as one JSON array string. start runs the task: onPreExecute shows the host activity's loading
 * dialog, doInBackground queries the contacts and builds the JSON, and onPostExecute dismisses the
 * dialog and passes the string on. The callback may be null, in which case the result is dropped.
 */
package com.evvinia.tonglianqianbao.merchant;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.PinyinUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

public class ContactsLoadTask extends AsyncTask {

  private BaseActivity activity;
  private PhoneBookCallback callback;

  @Override
  protected void onPreExecute() {
    activity.showLoadingDialog();
  }

  @Override
  protected Object doInBackground(Object[] objects) {
    return queryContacts((String[]) objects);
  }

  @Override
  protected void onPostExecute(Object object) {
    onContactsLoaded((String) object);
  }

  public ContactsLoadTask(BaseActivity activity, PhoneBookCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  public void start() {
    // The single empty string is never read by queryContacts. Like any AsyncTask, an instance can
    // be executed only once, so each load needs a new task.
    this.execute(new String[]{""});
  }

  protected String queryContacts(String[] objects) {
    // 得到ContentResolver对象
    ContentResolver cr = activity.getContentResolver();
    // 取得电话本中开始一项的光标
    Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
        "sort_key");
    // The finally block closes the cursor on both return paths, including the early empty-string
    // return.
    try {
    if (cursor.moveToFirst()) {
      JsonArray array = new JsonArray();
      do {
        // 取得联系人名字
        int nameFieldColumnIndex = cursor
            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        String name = cursor.getString(nameFieldColumnIndex);
        // 取得电话号码
        int numberFieldColumnIndex = cursor
            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        String number = cursor.getString(numberFieldColumnIndex);

        // Each row becomes {name, phone, index}, where index is the uppercased first letter of the
        // name's pinyin, e.g. "zhangsan" gives "Z".
        String pinyinStr = PinyinUtils.toPinyin(name);

        if (ObjectUtils.isEmpty(pinyinStr) || pinyinStr.length() <= 0) {
          // A name with no pinyin gets an empty index rather than a null one.
          pinyinStr = "";
        } else {
          pinyinStr = pinyinStr.substring(0, 1).toUpperCase();
        }

        JsonObject object = new JsonObject();
        object.putString("name", name);
        object.putString("phone", number);
        object.putString("index", pinyinStr);

        array.add(object);


      } while (cursor.moveToNext());

      return array.toString();
    }
    // No rows yields an empty string, not "[]", so callers must handle both shapes.
    return "";
    } finally {
      cursor.close();
    }
  }

  protected void onContactsLoaded(String result) {
    activity.dismissLoadingDialog();
    if (null != callback) {
      callback.phoneBookInfo(result);
    }
  }

  /**
   * Receives the JSON array string on the UI thread, or an empty string when there are no
   * contacts.
   */
  interface PhoneBookCallback {

    void phoneBookInfo(String info);
  }
}

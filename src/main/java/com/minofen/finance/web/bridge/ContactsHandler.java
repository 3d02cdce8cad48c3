/*
 * Answers a page request in three steps. execute asks for contacts permission, a grant launches
 * the system contact picker through the page host with this object as the result callback, and
 * onResult reads the picked contact and replies. The lookup needs two queries: the contact row for
 * its id and display name, then the phone table filtered by that id. Replies go to the success id
 * with name and phone, or to the fail id with code -1 (permission denied), -2 (nothing picked) or
 * -3 (nothing readable).
 */
package com.minofen.finance.web.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.minofen.finance.web.ActivityResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "getAddressBook": lets the user pick a contact and answers its name and phone number. Request
 * code 122 is the one WebFragment uses for the contact pick.
 */
public class ContactsHandler extends BaseJsHandler implements ActivityResultCallback {
    private static final int REQUEST_CODE = 122;
    private final String contactsPermission = Manifest.permission.READ_CONTACTS;
    /**
     * Kept from execute so onResult can reach the content resolver; onResult depends on execute
     * having run first.
     */
    private Activity activity;

    @Override
    protected void execute() {
        // The page host must be a Fragment. A detached one has no activity, and then no reply is
        // sent.
        activity = ((Fragment) webHost).getActivity();
        if (activity == null) {
            return;
        }
        PermissionsUtil.TipInfo info = new PermissionsUtil.TipInfo(null, "没有访问通讯录的权限，请确认您已经授权", null, null);
        PermissionsUtil.requestPermission(activity, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] strings) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // The host routes the picker's result to onResult under this request code.
                webHost.startActivityForResultWithCallback(REQUEST_CODE, intent, ContactsHandler.this);
            }

            @Override
            public void permissionDenied(@NonNull String[] strings) {
                sendError(-1, "没有通讯录访问权限");
            }
        }, new String[]{contactsPermission}, true, info);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing Uri replies with code -2.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            sendError(-2, "未选择联系人");
            return;
        }
        String name = null;
        String phone = null;
        Uri contact = data.getData();
        // try-with-resources closes both cursors even when a query throws.
        try (Cursor c = activity.getContentResolver().query(contact,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                // Column 0 is _ID and column 1 is DISPLAY_NAME, following the projection order.
                String id = c.getString(0);
                name = c.getString(1);
                try (Cursor p = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null)) {
                    if (p != null && p.moveToFirst()) {
                        phone = p.getString(0);
                    }
                }
            }
        } catch (Exception e) {
            // A failed query leaves name and phone null, and the next check turns that into code
            // -3.
            e.printStackTrace();
        }
        if (name == null && phone == null) {
            sendError(-3, "无法读取联系人");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONObject responseValue = new JSONObject();
        try {
            // putOpt skips null values, so a contact with a name but no number still succeeds,
            // with "phone" left out rather than set to null.
            responseValue.putOpt("name", name);
            responseValue.putOpt("phone", phone);
            jsonObject.putOpt("response", responseValue);
            jsonObject.putOpt("callbackId", getSuccessCallbackId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webHost.sendResponse(jsonObject);
    }

    /**
     * Builds the failure reply {response:{code, message}, callbackId: fail id}.
     */
    private void sendError(int code, String message) {
        JSONObject jsonObject = new JSONObject();
        JSONObject responseValue = new JSONObject();
        try {
            responseValue.putOpt("code", code);
            responseValue.putOpt("message", message);
            jsonObject.putOpt("response", responseValue);
            jsonObject.putOpt("callbackId", getFailCallbackId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webHost.sendResponse(jsonObject);
    }
}

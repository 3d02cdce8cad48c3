/*
 * Launches two card screens for a result and logs what the ID-card screen hands back. The layout
 * and both buttons are looked up by resource name through ResourceUtil. The first button starts
 * bank-card recognition and the second starts ID-card editing. onIDBtnPress starts the same
 * ID-card request. onActivityResult logs every result, but passes only the ID-card request to
 * handleIdCardResult. getStatusBarHeight reads the status bar height by reflection.
 */
package com.dalravex.dalravex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import dalravex.bankcard.CardRecoActivity;
import dalravex.exocrengine.EXIDCardResult;
import dalravex.idcard.IDCardEditActivity;
import dalravex.idcard.ResourceUtil;

public class MainActivityOfZT extends Activity {
	private static final String TAG = MainActivityOfZT.class.getSimpleName();
	/**
	 * Both request codes come from this base: 101 for card recognition and 102 for ID-card
	 * editing. onActivityResult tells the two apart by these values.
	 */
	private static final int REQUEST_CODE_BASE = 100;
	
    public final static int REQUEST_CARD_RECO = REQUEST_CODE_BASE+1;
    public final static int REQUEST_ID_CARD_EDIT = REQUEST_CODE_BASE+2;
	
    private Bitmap firstBitmap = null;
	private Bitmap secondBitmap = null;
	private Bitmap thirdBitmap = null;
    
    private Button ccrButton = null;
    private Button ocrButton = null;
    
    /**
     * Gets the resource id from the public field status_bar_height on the internal R$dimen class,
     * then turns it into pixels. Any exception, such as a missing class or field, is printed and
     * leaves the result at 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?>cl = Class.forName("com.android.internal.R$dimen");
            Object localObject = cl.newInstance();
            int statusId = Integer.parseInt(cl.getField("status_bar_height")
                    .get(localObject).toString());
            result = getResources().getDimensionPixelSize(statusId);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are resolved by name against the app's package instead of through generated R
        // constants.
        setContentView(ResourceUtil.getIdentifier(this.getApplicationContext().getPackageName(), "layout", "zt_open_first_activity_layout"));
        
        this.ccrButton = this.findViewById(
        		ResourceUtil.getIdentifier(this.getApplicationContext().getPackageName(), "id", "iv_FirstActivity_GoCCR"));
        this.ocrButton = this.findViewById(
        		ResourceUtil.getIdentifier(this.getApplicationContext().getPackageName(), "id", "iv_FirstActivity_GoOCR"));
        
        this.ccrButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivityOfZT.this, CardRecoActivity.class);
                MainActivityOfZT.this.startActivityForResult(intent, MainActivityOfZT.REQUEST_CARD_RECO);
			}} );
        this.ocrButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivityOfZT.this, IDCardEditActivity.class);
                MainActivityOfZT.this.startActivityForResult(intent, MainActivityOfZT.REQUEST_ID_CARD_EDIT);
			}} );
        
    }

    /**
     * Takes a View, so it can serve as a click handler. It sends the same request code as
     * ocrButton, so its result follows the same path.
     */
    public void onIDBtnPress(View btn) {
        Intent idcardeditActivityIntent = new Intent(this, IDCardEditActivity.class);
        startActivityForResult(idcardeditActivityIntent, REQUEST_ID_CARD_EDIT);
    }

    /**
     * Acts only when data has the recoResult extra and resultCode is exactly 200. Null data or a
     * null extras bundle returns without logging.
     */
    private void handleIdCardResult(int resultCode, Intent data) {
        if (data != null && data.hasExtra("dalravex.idcard.recoResult")) {
            if (resultCode == 200) {
                Bundle b = data.getExtras();
                if (b == null) {
                	return;
                }
                EXIDCardResult rankingResult = b.getParcelable("dalravex.idcard.recoResult");
                EXIDCardResult finalResult = b.getParcelable("dalravex.idcard.finalResult");
                boolean loadedImageEdited = b.getBoolean("dalravex.idcard.edited");

                Log.d(TAG, "recogResult:"+rankingResult.toString());
                Log.d(TAG, "finalResult:"+finalResult.toString());
                Log.d(TAG, "edited:"+loadedImageEdited);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, String.format("onActivityResult(requestCode:%d, resultCode:%d, ...", requestCode, resultCode));

        // Only code 102 is routed on. A card recognition result (101) is logged above and nothing
        // more.
        switch(requestCode) {
        case REQUEST_ID_CARD_EDIT:
            handleIdCardResult(resultCode, data);
        	break;
        }
    }
}

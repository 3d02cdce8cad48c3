/*
 * Scans a bank card with camera 0 and returns its number, a confidence and the path of a saved
 * crop to the caller through setResult. Preview frames go from onPreviewFrame into a one-slot
 * queue, and FrameRecognitionThread takes them, rotates them by the display angle, crops them to
 * the indicator's rectangle and runs the recognizer. A read is accepted at once at confidence 0.99
 * or above, when one string recurs three times in the recent window, or when per-character votes
 * for one length add up past a threshold. onResume starts the thread and the camera, and onPause
 * stops the thread before it releases the camera. A failed licence check or camera open finishes
 * with result code 10 or 11.
 */
package minofen.com.idbankcard.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.bankcard.BankCardRecognition;
import com.megvii.bankcard.bean.BankCardResult;
import com.minofen.idbankcard.R;
import com.minofen.sdkauthcheck.callback.CheckResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import minofen.com.idbankcard.AuthConfig;
import minofen.com.idbankcard.bankcard.util.BankCardIndicator;
import minofen.com.idbankcard.bankcard.util.Util;
import minofen.com.idbankcard.bankcard.util.YuvRotator;

/**
 * 扫描银行卡
 */
public class BankCardScanActivity extends Activity implements
        Camera.PreviewCallback, TextureView.SurfaceTextureListener, CheckResultCallback {

    /**
     * 帧识别线程
     */
    private class FrameRecognitionThread extends Thread {

        /**
         * Loops until a frame yields an accepted number, mHasSuccess is set, or the thread is
         * interrupted; each pass handles one frame.
         */
        @Override
        public void run() {
            // The queue is created in onCreate, before onResume starts this thread, so the null
            // check only guards against that order being changed.
            BlockingQueue<byte[]> queue = mFrameDataQueue;
            try {
                if (queue == null)
                    return;
                while (true) {
                    byte[] data = mFrameDataQueue.take();
                    // onPause sets mHasSuccess, so the thread exits on the next frame it takes.
                    // While it is blocked in take, the interrupt in onPause or onDestroy ends it.
                    if (data == null || mHasSuccess)
                        return;

                    // 1.旋转数据帧
                    byte[] mData = YuvRotator.rotate(data,
                            mBestPreviewSize.width, mBestPreviewSize.height,
                            Angle);
                    // w and h swap the preview dimensions to match the rotated frame, and both the
                    // ROI and the recognizer call below use them as its width and height.
                    int w = mBestPreviewSize.height;
                    int h = mBestPreviewSize.width;

                    int left, top, right, bottom;
                    // 2.计算roi
                    RectF mFrameRect = mIndicatorView.getPosition();
                    // The indicator rectangle holds fractions of the view, so multiplying by w and
                    // h gives frame pixels: a left of 0.1 on a frame 720 wide gives 72.
                    Rect roi = new Rect();
                    Log.w("ceshi", "rectF===" + mFrameRect);
                    left = (int) (mFrameRect.left * w);
                    top = (int) (mFrameRect.top * h);
                    right = (int) (mFrameRect.right * w);
                    bottom = (int) (mFrameRect.bottom * h);
                    roi.left = left;
                    roi.top = top;
                    roi.right = right;
                    roi.bottom = bottom;


                    // NV21 stores one chroma sample per 2x2 pixel block, so each edge is moved
                    // inward to an even coordinate: left 73 becomes 74, right 649 becomes 648. The
                    // ROI can only shrink.
                    if (!isEven(roi.left)) {
                        roi.left = roi.left + 1;
                    }

                    if (!isEven(roi.top)) {
                        roi.top = roi.top + 1;
                    }

                    if (!isEven(roi.right)) {
                        roi.right = roi.right - 1;
                    }

                    if (!isEven(roi.bottom)) {
                        roi.bottom = roi.bottom - 1;
                    }

                    Log.w("ceshi", "roi===" + roi + ", " + w + ", " + h);
                    // 3.调用识别接口
                    final long starttime = System.currentTimeMillis();
                    // After onDestroy releases the recognizer the field is null, and the frame is
                    // skipped.
                    if (mRecognition == null) continue;
                    BankCardResult result = mRecognition.recognizeNV21Data(
                            mData, w, h, roi);
                    final long endtime = System.currentTimeMillis();

                    // 5.将结果返回给主线程
                    final String bankNum = result.bankCardNumber;
                    final float confidence = result.confidence;
                    // The UI only shows reads above mconfidence (0.8), so weak guesses never reach
                    // the indicator.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (confidence > mconfidence) {
                                mIndicatorView.setNumStr(bankNum);
                            }
                        }
                    });

                    /* score_top */
                    if (confidence >= maxConfidence) {
                        // The getBitmapFilePath argument is evaluated before getBranCardValue
                        // runs. It reads mCamera's parameters; onPause waits for this thread
                        // before it releases the camera.
                        getBranCardValue(bankNum, confidence + "",
                                getBitmapFilePath(mData, w, h, roi));
                        // Breaking out of the loop ends the thread, so no later frame can
                        // overwrite this result.
                        break;
                    } else if (confidence > mconfidence) {
                        /* nums_list */
                        nums.add(bankNum);
                        // getNum returns a string seen at least listSameNum (3) times in the
                        // window, or null.
                        String num = getNum(nums);
                        if (num != null) {
                            getBranCardValue(num, confidence + "",
                                    getBitmapFilePath(mData, w, h, roi));
                            break;
                        } else {
                            /* pop front element */
                            if (nums.size() == listSum) {
                                nums.remove(0);
                            }

                            // Votes are kept separately for each read length, spaces included, so
                            // reads of different lengths never mix their position columns.
                            int l = bankNum.length();
                            // Each length gets l rows of 11 columns: columns 0 to 9 for the digits
                            // and column 10 for a space.
                            if (nums_count.get(l) == null) {
                                nums_count.put(l,
                                        new float[l][11]);
                                nums_best.put(l,
                                        new float[l][11]);
                                nums_conf.put(l, 0f);
                            }
                            // nums_conf sums the whole-frame confidence of every read of this
                            // length and decides below which length wins.
                            nums_conf.put(l, nums_conf.get(l) + confidence);

                            for (int i = 0; i < l; i++) {
                                int position = bankNum.charAt(i) == ' ' ? 10
                                        : (bankNum.charAt(i) - '0');
                                float win = nums_count.get(l)[i][position];
                                // Each vote is the cube of the character's confidence, so sure
                                // reads count far more: 0.9 adds 0.729 while 0.5 adds only 0.125.
                                nums_count.get(l)[i][position] = (float) (win + Math.pow(result.characters[i].confidence, 3));

                                // nums_best keeps, per position and character, the highest
                                // whole-frame confidence of any read that voted for it; it feeds
                                // the returned confidence.
                                float bestwin = nums_best.get(l)[i][position];
                                if (bestwin < confidence) {
                                    nums_best.get(l)[i][position] = confidence;
                                }

                            }

                            // Picks the length with the largest summed confidence; the comparison
                            // is strict and SparseArray keys are in ascending order, so a tie
                            // keeps the shorter length.
                            int best_len = 0;
                            for (int i = 0; i < nums_conf.size(); i++) {
                                best_len = best_len == 0
                                        || nums_conf.get(nums_conf
                                        .keyAt(i)) > nums_conf
                                        .get(best_len) ? nums_conf
                                        .keyAt(i) : best_len;
                            }
                            Log.w("ceshi",
                                    "best_len: " + best_len + ", best_conf: "
                                            + nums_conf.get(best_len));
                            // Every frame reaching here has a confidence above 0.8 and below 0.99,
                            // so a length passes frameIndex (15) after between 16 and 19 of its
                            // frames.
                            if (nums_conf.get(best_len) > frameIndex) {
                                StringBuilder _ansstr = new StringBuilder();
                                float totalconfi = 0;
                                // For each position the column with the most votes wins; ties keep
                                // the lower column, because bestwin starts at 0 and only a
                                // strictly larger count replaces it.
                                for (int i = 0; i < best_len; i++) {
                                    int bestwin = 0;
                                    for (int j = 1; j <= 10; j++) {
                                        bestwin = nums_count.get(best_len)[i][j] > nums_count
                                                .get(best_len)[i][bestwin] ? j
                                                : bestwin;
                                    }
                                    totalconfi += nums_best.get(best_len)[i][bestwin];
                                    if (bestwin == 10) {
                                        _ansstr.append(' ');
                                    } else {
                                        _ansstr.append(bestwin);
                                    }
                                }
                                // The returned confidence is the mean, over positions, of the best
                                // frame confidence recorded for each chosen character.
                                totalconfi /= best_len;

                                String ansNum = _ansstr.toString();

                                Log.w("ceshi", "sp-bankcard (" + totalconfi
                                        + ") : " + _ansstr.toString());
                                getBranCardValue(ansNum, totalconfi + "",
                                        getBitmapFilePath(mData, w, h, roi));
                                break;
                            }

                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt from stopDecoder while the thread waits in take lands here and ends
                // the thread.
                e.printStackTrace();
            }
        }
    }

    /**
     * Recreated in each onResume and cleared by stopDecoder once its join completes.
     */
    private FrameRecognitionThread mDecoder = null;
    /**
     * Set in setAndLayout on the main thread and read by the recognition thread to size and rotate
     * each frame.
     */
    private Camera.Size mBestPreviewSize = null;

    /**
     * Created with the activity on the main thread, so runnables posted from the recognition
     * thread run on the UI thread.
     */
    private Handler mHandler = new Handler();

    private String titleStr;
    private boolean mHasSurface = false;

    /**
     * Sliding window of recent reads above mconfidence; it is cleared in onResume, while the three
     * vote tables below are cleared in onPause.
     */
    ArrayList<String> nums = new ArrayList<String>();
    SparseArray<float[][]> nums_count = new SparseArray<float[][]>();
    SparseArray<float[][]> nums_best = new SparseArray<float[][]>();
    SparseArray<Float> nums_conf = new SparseArray<Float>();
    private boolean mHasSuccess = false;
    /**
     * listSum is the window size, listSameNum the repeat count getNum needs, frameIndex the summed
     * confidence a length needs, and the two floats the display and instant-accept thresholds.
     */
    private int listSum = 6;
    private int listSameNum = 3;
    private int frameIndex = 15;
    private float mconfidence = 0.8f;
    private float maxConfidence = 0.99f;

    /**
     * Capacity 1 is set in initData, so at most one frame waits for the recognizer.
     */
    private BlockingQueue<byte[]> mFrameDataQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcardscan_layout);
        // The outcome arrives in onGetCheckResult, which finishes the activity on failure.
        com.minofen.sdkauthcheck.AuthChecker.check(this, AuthConfig.getAppKey(),
                AuthConfig.getAppSecret(), AuthConfig.getProductCode(), this);
        initData();
    }

    private void notVeriFied(String msg) {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        // Result code 10 reports a failed licence check, with its message under "msg".
        setResult(10, intent);
        finish();
    }

    private void canNotUseCamera() {
        Intent intent = new Intent();
        intent.putExtra("msg", "无法打开摄像头,请检查权限");
        // Result code 11 reports that the camera could not be opened.
        setResult(11, intent);
        finish();
    }

    /*
     * 初始化数据
     */
    private void initData() {
        titleStr = getIntent().getStringExtra("key_title");
        if (titleStr == null) {
            titleStr = "扫描银行卡";
        }
        // The recognizer is built and loaded with its model here and released only in onDestroy.
        mRecognition = new BankCardRecognition(this);
        mRecognition.init(Util.readModel(this));
        textureView = findViewById(R.id.bankcardscan_layout_surface);
        textureView.setSurfaceTextureListener(this);

        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoFocus();
            }
        });
        ((TextView) findViewById(R.id.resutl_layout_title)).setText(titleStr);
        findViewById(R.id.title_layout_returnRel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // offer on a full one-slot queue drops the new frame, so the camera callback never blocks
        // and the thread works on a recent frame instead of a growing backlog.
        mFrameDataQueue = new LinkedBlockingDeque<byte[]>(1);
        mIndicatorView = findViewById(R.id.bankcardscan_layout__indicator);

    }

    /**
     * Replaces continuous focus with a single auto-focus pass; the camera stays in auto mode
     * afterwards.
     */
    private void autoFocus() {
        if (null == mCamera) {
            return;
        } else {
            mCamera.cancelAutoFocus();
            Camera.Parameters params = mCamera.getParameters();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(params);
            mCamera.autoFocus(null);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重置成功标志位
        mHasSuccess = false;
        nums.clear();
        // The thread starts before the camera is open and simply waits in take until frames
        // arrive.
        mDecoder = new FrameRecognitionThread();
        mDecoder.start();

        try {
            mCamera = Camera.open(0);
        } catch (Exception e) {
            canNotUseCamera();
        }
        if (mCamera == null) {
            canNotUseCamera();
        } else {
            setAndLayout();
            startPreview();
        }

    }

    private int Angle;
    Camera mCamera;
    TextureView textureView;
    BankCardIndicator mIndicatorView;

    BankCardRecognition mRecognition;

    private void setAndLayout() {
        // setup preview
        if (mCamera != null) {
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = getWindowManager().getDefaultDisplay()
                    .getHeight();
            Camera.Parameters parameters = mCamera.getParameters();
            // The chosen size is also the frame size the recognition thread uses, so it must be
            // set before the preview starts.
            mBestPreviewSize = Util.getNearestRatioSize(parameters, screenWidth, screenHeight);
            parameters.setPreviewSize(mBestPreviewSize.width,
                    mBestPreviewSize.height);
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            // Angle is stored both to turn the preview on screen and to rotate each frame to the
            // same orientation before recognition.
            Angle = getCameraAngle();
            mCamera.setDisplayOrientation(Angle);
            mCamera.setParameters(parameters);

            // resize textureview
            float ratiow = screenWidth * 1.0f / mBestPreviewSize.height;
            float ratioh = screenHeight * 1.0f / mBestPreviewSize.width;
            float ratio = Math.min(ratiow, ratioh);
            int resizeWidth = (int) (mBestPreviewSize.height * ratio);
            int resizeHeight = (int) (mBestPreviewSize.width * ratio);
            RelativeLayout.LayoutParams lytp = new RelativeLayout.LayoutParams(resizeWidth, resizeHeight);
            lytp.addRule(RelativeLayout.CENTER_IN_PARENT);
            textureView.setLayoutParams(lytp);
            // The indicator gets the same size and position as the preview, so its fractional
            // rectangle lines up with the frame.
            mIndicatorView.setLayoutParams(lytp);
        }
    }

    private void startPreview() {
        // Needs both a surface and an open camera; it is called from onResume and
        // onSurfaceTextureAvailable, so whichever comes second starts the preview.
        if (mHasSurface && mCamera != null) {
            try {
                mCamera.setPreviewTexture(textureView.getSurfaceTexture());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before stopDecoder so the thread exits even if it takes one more frame; join then
        // makes sure it has finished before the camera is released below.
        mHasSuccess = true;
        stopDecoder();
        nums_count.clear();
        nums_best.clear();
        nums_conf.clear();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

    }

    private void stopDecoder() {
        if (mDecoder != null) {
            // Interrupting breaks a waiting take; mDecoder is nulled only if the join completes.
            mDecoder.interrupt();
            try {
                mDecoder.join();
                mDecoder = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the thread first keeps recognizeNV21Data from running while the recognizer is
        // released.
        stopDecoder();
        if (mRecognition != null) {
            mRecognition.release();
        }
        mRecognition = null;
        if (mIndicatorView != null) {
            mIndicatorView.stop();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The recognition thread keeps running here; only the camera and the vote tables are
        // reset. Returning true lets the TextureView release the SurfaceTexture.
        mHasSurface = false;
        nums_count.clear();
        nums_best.clear();
        nums_conf.clear();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Runs on the camera callback thread; when the slot is still full, offer returns false and
        // this frame is discarded.
        mFrameDataQueue.offer(data);
    }

    /**
     * Compresses only the ROI of the rotated frame to a JPEG at quality 80, decodes it to a Bitmap
     * and returns the path Util.saveBitmap gives for it.
     */
    private String getBitmapFilePath(byte[] data, int w, int h, Rect roi) {
        // 通过YuvImage保存图片
        YuvImage newImage = new YuvImage(data, mCamera.getParameters()
                .getPreviewFormat(), w, h, null);

        ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();

        newImage.compressToJpeg(roi, 80, outputSteam);

        byte[] byteArray = outputSteam.toByteArray();

        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
                byteArray.length);

        return Util.saveBitmap(this, bitmap);
    }

    /**
     * Called on the recognition thread; the handler moves the result and finish onto the UI thread
     * after 200 ms.
     */
    private void getBranCardValue(final String bankNum,
                                  final String confidence, final String filePath) {
        // mHasSuccess is set so no further frames are recognized. The camera is released when
        // finish pauses the activity.
        mHasSuccess = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("bankNum", bankNum);
                intent.putExtra("confidence", confidence);
                intent.putExtra("filePath", filePath);
                intent.putExtra("key_title", "银行卡识别");
                // Extras carry the number, the confidence as a string and the crop path, and reach
                // a caller only if it started this activity for a result.
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        }, 200);
    }

    /**
     * Counts each distinct read; as soon as a fourth distinct string appears (listSum -
     * listSameNum + 1) it returns null. Otherwise it returns a string seen at least three times,
     * so [A, B, A, A] gives A. If two strings both reach three, HashMap iteration order picks one.
     */
    private String getNum(ArrayList<String> nums) {
        if (nums != null) {
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            int checkSsameTimes = 0;
            for (int i = 0; i < nums.size(); i++) {
                String str = nums.get(i);
                if (map.get(str) != null) {
                    int num = map.get(str);
                    map.put(str, num + 1);
                } else {
                    checkSsameTimes++;
                    int notNumTimers = listSum - listSameNum + 1;
                    if (checkSsameTimes >= notNumTimers) return null;
                    map.put(str, 1);
                }
            }
            Iterator<Map.Entry<String, Integer>> iterator = map.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> next = iterator.next();
                String key = next.getKey();
                int value = next.getValue();
                if (value >= listSameNum) {
                    return key;
                }
            }
        }
        return null;
    }

    public boolean isEven(int value) {

        return value % 2 == 0;
    }

    /**
     * Uses startActivity, so the extras set by setResult are not delivered back to this caller.
     */
    public static void startBankCardScanner(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context,
                    BankCardScanActivity.class));
        }
    }

    /**
     * Works out the rotation for camera 0, which is also the camera opened in onResume. A back
     * camera mounted at 90 degrees on a display at rotation 0 gives 90; a front camera at 270
     * gives 270, mirrored to 90.
     */
    public int getCameraAngle() {
        int rotateAngle = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotateAngle = (info.orientation + rotation) % 360;
            rotateAngle = (360 - rotateAngle) % 360; // compensate the mirror
        } else { // back-facing
            rotateAngle = (info.orientation - rotation + 360) % 360;
        }
        return rotateAngle;
    }

    @Override
    public void onGetCheckResult(String status, String msg) {
        // Only a status of "0" counts as a pass; any other status finishes the activity with
        // result code 10.
        if (!String.valueOf(0).equals(status)) {
            notVeriFied(msg);
        }
    }
}

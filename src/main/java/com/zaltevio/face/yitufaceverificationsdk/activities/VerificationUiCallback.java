/*
 * Declares the calls a verification flow makes on its UI: the next action, per-action progress,
 * ready state, timeouts, sample video, audio, toasts, UI text, pair-verification images, and the
 * final result with its score, per-step results, user info and pair verifier client.
 */
package com.zaltevio.face.yitufaceverificationsdk.activities;

import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.util.List;

public interface VerificationUiCallback {
  void nextAction(int action, long backendAnalysingLatency);

  void updateProgress(int action, ProgressResult result);

  void onFacialVerificationFinish(int resultCode,
                                  float verificationScore,
                                  String message,
                                  List<ActionResult> stepVerificationResult,
                                  UserInfo userInfo,
                                  FacePairVerifierClientIf facePairVerifierClientIf);

  void updateReadyNotification(boolean is_ready);

  void updateTimeOut(long milliSeconds);

  void playSampleVideo(int action);

  void stopSampleVideo();

  void popWaitToast(long milliSeconds, String message);

  void withDrawToast();

  void updateUI(int result, String title, String message);

  void readyVideo(int action);

  void playAudio(int res);

  void onPairVerificationImg(List<DetectionFrame> frames, String img);

  /**
   * Outcome passed to updateProgress for an action: not yet reached, failed, passed or timed out.
   */
  enum ProgressResult {
    PROGRESS_NOT_REACH,
    PROGRESS_FAILED,
    PROGRESS_PASS,
    PROGRESS_TIME_OUT
  }
}

/*
 * Drives one facial action check on top of a native MotionVerifier, with a countdown. Each frame
 * goes to the native verifier. While in START it waits for native code 1002, then picks an action
 * that both the native candidate list and its own single-entry list contain, sets it on the native
 * side and moves to NOT_SURE. After that, native code 1000 or 1001 ends the check as PASS or FAIL,
 * and the semaphore is released. Timeout is applied lazily, in feedFrame and getState, rather than
 * by a timer.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf;
import com.zaltevio.face.utilities.configs.ApplicationParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

public class DefaultFacialActionVerifier implements FacialActionVerifier {
    private MotionVerifier nativeVerifier = null;
    private int actionId = 0;
    /**
     * Released once when an action is chosen and again on every later decision frame; when null,
     * nothing is signalled.
     */
    private Semaphore semaphore;
    private long timeoutMillis = 10000;
    private long startTime;
    private boolean finished;
    /**
     * Volatile so that a state written on the feeding thread is visible to readers on other
     * threads.
     */
    private volatile ActionState state;
    private List<Integer> candidateActions;

    public DefaultFacialActionVerifier(MotionVerifier nativeVerifier,
                                       Integer actionId,
                                       Semaphore semaphore,
                                       long timeOutInMillis,
                                       Boolean motionVerifySwitch) {
        this.nativeVerifier = nativeVerifier;
        this.nativeVerifier.reset();
        state = ActionState.START;
        this.actionId = actionId;
        this.timeoutMillis = timeOutInMillis;
        this.candidateActions = new ArrayList<>();
        this.candidateActions.add(actionId);

        // With the switch on, actionId reads 0 until feedFrame picks an action, so isHeadAction
        // and isExpressionAction return false before that.
        if (motionVerifySwitch) {
            this.actionId = 0;
        }

        reset(semaphore);
    }

    private void reset(Semaphore semaphore) {
        this.finished = false;
        this.semaphore = semaphore;
        this.startTime = System.currentTimeMillis();
    }

    public int getActionId() {
        return actionId;
    }

    public void feedFrame(byte[] frameBuffer, ImageForVerifyConf model,
                          int frameId, long systemTime) {
        // Once finished, frames still reach the native verifier only when extra last-action images
        // are wanted, and the state is never changed again.
        if (finished && !ApplicationParameters.SAVE_EXTRA_IMAGE_IN_LAST_ACTION) {
            return;
        }
        if (!finished && getRemainingTime() <= 0) {
            this.finished = true;
            this.state = ActionState.TIME_OUT;
            return;
        }

        nativeVerifier.feedFrame(frameBuffer, model, frameId, systemTime);
        MotionVerifyResult result = nativeVerifier.getResult();
        if (finished) {
            return;
        }
        if (this.state == ActionState.START && result.code == 1002) {
            List<Integer> nativeCandidateActions = nativeVerifier.getCandidateActions();
            List<Integer> validCandidateActions = new ArrayList<>();
            for (int i = 0; i < nativeCandidateActions.size(); i++) {
                for (int j = 0; j < candidateActions.size(); j++) {
                    // Keeps the native candidates that match the one action given to the
                    // constructor, so the choice below is either that action or nothing.
                    if (nativeCandidateActions.get(i) == candidateActions.get(j)) {
                        validCandidateActions.add(nativeCandidateActions.get(i));
                    }
                }
            }
            // With no match the state stays START, so the next 1002 frame retries the match.
            if (!validCandidateActions.isEmpty()) {
                this.actionId = validCandidateActions.get(new Random(System.currentTimeMillis()).nextInt(validCandidateActions.size()));
                nativeVerifier.setAction(actionId);
                this.state = ActionState.NOT_SURE;
                if (semaphore != null) {
                    semaphore.release();
                }
            }
        } else {
            try {
                if (result.code == 1002) {
                    // Returning inside try still runs finally, so a 1002 frame also releases the
                    // semaphore.
                    return;
                }

                switch (result.code) {
                    case 1000:
                        finished = true;
                        state = ActionState.PASS;
                        break;
                    case 1001:
                        finished = true;
                        state = ActionState.FAIL;
                        break;
                }
            } finally {
                if (semaphore != null) {
                    semaphore.release();
                }
            }
        }
    }

    @Override
    public void feedFrameWithTag(byte[] frameBuffer, ImageForVerifyConf model, int frameId, long systemTime, String tag) {
        nativeVerifier.feedFrameWithTag(frameBuffer, model, frameId, systemTime, tag);
    }

    public long getRemainingTime() {
        long remainingTime = 0;
        switch (state) {
            case START :
            case NOT_SURE :
            case FAIL :
                // A start time of Long.MAX_VALUE is treated as a timer not yet started and reports
                // the full timeout.
                if (startTime == Long.MAX_VALUE) {
                    remainingTime = timeoutMillis;
                } else {
                    remainingTime = (System.currentTimeMillis() - startTime);
                    // Example: a timeout of 10000 ms started 4000 ms ago leaves 6000; one started
                    // 12000 ms ago clamps to 0.
                    remainingTime = timeoutMillis - remainingTime;
                    if (remainingTime < 0) {
                        remainingTime = 0;
                    }
                }
                break;
            // PASS and TIME_OUT report 0 remaining.
            default:
                break;
        }
        return remainingTime;
    }

    @Override
    public void resetTimer() {
        // Restarts the countdown only; finished and state are left as they are.
        startTime = System.currentTimeMillis();
    }

    @Override
    public ActionState getState() {
        // The finished check comes first because PASS always has 0 remaining time and would
        // otherwise be reported as TIME_OUT.
        if (!finished && getRemainingTime() == 0) {
            finished = true;
            state = ActionState.TIME_OUT;
            return ActionState.TIME_OUT;
        }
        ActionState result = finished ? state :
                (System.currentTimeMillis() - startTime < 300 ? (state == ActionState.START ? ActionState.START : ActionState.NOT_SURE) : state);
        return result;
    }

    public boolean isHeadAction() {
        return actionId == 54 ||
                actionId == 53 ||
                actionId == 51 ||
                actionId == 52;
    }

    public boolean isExpressionAction() {
        return actionId == 3 ||
                actionId == 4 ||
                actionId == 2 ||
                actionId == 1;
    }

    public byte[] getActionImage(int rectAngle, boolean returnRectified) {
        return nativeVerifier.getActionImage(rectAngle, returnRectified);
    }

    @Override
    public String getActionName() {
        return nativeVerifier.getActionName();
    }
}

package com.zaltevio.face.yitufaceverificationsdk.backend;

import com.zaltevio.face.utilities.datatype.ActionResult;

import java.util.List;

/**
 * What a finished session tells of the pair verification it used.
 */
public interface FacePairVerifierClientIf {
    String getSessionId();

    List<ActionResult> getActionResults();
}

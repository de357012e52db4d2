/*
 * Receives the parsed update result, or the error that ended the check.
 */
package com.qy.kktv.home.update;

import com.qy.kktv.home.d.UpdateEntity;

public interface ApkUpdateListener {

    void onUpdateReturned(UpdateEntity updateApp);

    void onError(Throwable e);
}

// Stand-in for the Huawei HMS account SDK (com.huawei.hms.support.account.AccountAuthManager), not
// served here. There is no HMS Core, so sign-in always ends in its failure/cancel path.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    /** HMS status code of a sign-in the user cancelled. */
    static final int SIGN_IN_CANCELLED = 2012;

    private AccountAuthManager() {
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        // Ignores data and always fails with the cancel code; the library reads the sign-in result
        // from the intent.
        return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }
}

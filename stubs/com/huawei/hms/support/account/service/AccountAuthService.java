// Stand-in for the Huawei HMS account service (com.huawei.hms.support.account.service.AccountAuthService):
// silent sign-in fails because HMS Core is absent here.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {
    public Task<AuthAccount> silentSignIn() {
        return new Task<>(null, new Exception("HMS Core is not available"));
    }

    public Intent getSignInIntent() {
        // Empty and with no target, unlike the library's sign-in intent.
        return new Intent();
    }
}

// Stand-in for the vendor SDK's client settings handed to a client builder (account and app package).
package unnamed;

import android.accounts.Account;

public final class ClientSettings {
    private final Account account;
    private final String packageName;

    public ClientSettings(Account account, String packageName) {
        this.account = account;
        this.packageName = packageName;
    }

    public Account getAccount() {
        return account;
    }

    public String getPackageName() {
        return packageName;
    }
}

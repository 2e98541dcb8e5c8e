// Stand-in for the vendor SDK's account accessor passed to connectWithScopes.
package unnamed;

import android.accounts.Account;

public interface AccountAccessor {
    Account getAccount();
}

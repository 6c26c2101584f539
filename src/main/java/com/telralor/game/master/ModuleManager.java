package com.telralor.game.master;

import android.content.Context;

import com.telralor.game.master.account.GameRoleManager;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.master.data.GameSource;
import com.telralor.game.master.account2.AccountAuth;
import com.telralor.game.master.account2.LoginManager;
import com.telralor.game.master.pay.PromotionStore;
import com.telralor.game.master.report.ErrorLog;
import com.telralor.game.master.update.UpdateChecker;
import com.telralor.game.roots.ContextHolder;
import com.telralor.game.roots.ContextRef;

/**
 * Holds an instance of each lazy-loaded module
 * that needs to be externally accessible.
 */
public class ModuleManager extends ContextRef {

    /**
     * The modules are created here, but are lazy loaded so that resource is
     * only consumed when they are used the first time.
     */
    private UpdateChecker updateChecker;
    /**
     * Each field stays null until its getter first runs, and that getter then calls onStart
     * exactly once.
     */
    private LoginManager loginModule;
    private SignedApiClient apiClient;
    private GameSource gameSource;
    private AccountAuth accountAuth;
    private GameRoleManager roleManager;
    private PromotionStore promotionStore;
    private ErrorLog errorLog;

    public ModuleManager(Context appContext) {
        super(appContext);
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public UpdateChecker getUpdateChecker() {
        if (updateChecker == null) {
            updateChecker = new UpdateChecker(getContext());
            updateChecker.onStart();
        }
        return updateChecker;
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public LoginManager getLoginModule() {
        if (loginModule == null) {
            loginModule = new LoginManager(getContext());
            loginModule.onStart();
        }
        return loginModule;
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public SignedApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new SignedApiClient(getContext());
            apiClient.onStart();
        }
        return apiClient;
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public GameSource getGameSource() {
        if (gameSource == null) {
            gameSource = new GameSource(getContext());
            gameSource.onStart();
        }
        return gameSource;
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public AccountAuth getAccountAuth() {
        if (accountAuth == null) {
            accountAuth = new AccountAuth(getContext());
            accountAuth.onStart();
        }
        return accountAuth;
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public GameRoleManager getRoleManager() {
        if (roleManager == null) {
            roleManager = new GameRoleManager(getContext());
            roleManager.onStart();
        }
        return roleManager;
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public PromotionStore getPromotionStore() {
        if (promotionStore == null) {
            promotionStore = new PromotionStore(getContext());
            promotionStore.onStart();
        }
        return promotionStore;
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public ErrorLog getErrorLog() {
        if (errorLog == null) {
            errorLog = new ErrorLog(getContext());
            errorLog.onStart();
        }
        return errorLog;
    }

    /**
     * Release the module resources and force it to reinitialize
     */
    public void releaseUpdateChecker() {
        // Throws NullPointerException if the module was never created, so check hasUpdateChecker()
        // first. The next getter call creates and starts a fresh instance.
        updateChecker.onDestroy();
        updateChecker = null;
    }

    /**
     * Release the module resources and force it to reinitialize
     */
    public void releaseLoginModule() {
        // Requires an existing login module. Afterwards getLoginModule() builds and starts a new
        // one.
        loginModule.onDestroy();
        loginModule = null;
    }

    /**
     * Release the module resources and force it to reinitialize
     */
    private void releaseApiClient() {
        // Requires an existing api client. The next getApiClient() call creates a new one.
        apiClient.onDestroy();
        apiClient = null;
    }

    /**
     * Method that exposes whether or not a certain module has been initialized
     */
    public boolean hasUpdateChecker() {
        // True only between the first getUpdateChecker() call and releaseUpdateChecker().
        return updateChecker != null;
    }

    /**
     * Method that exposes whether or not a certain module has been initialized
     */
    public boolean hasLoginModule() {
        return loginModule != null;
    }

    /**
     * Method that exposes whether or not a certain module has been initialized
     */
    public boolean hasApiClient() {
        return apiClient != null;
    }

    // -------------------------------------------------------------------------
    // handle lifecycle events for all modules
    // -------------------------------------------------------------------------
    private void releaseModule(ContextHolder contextRef) {
        // Modules that were never created are skipped, so nothing is instantiated while shutting
        // down.
        if (contextRef != null) {
            contextRef.onStop();
        }
    }

    /**
     * Calls onStop, not onDestroy, and keeps the references. Getters afterwards return the same
     * stopped instances without calling onStart again.
     */
    public void releaseAll() {
        releaseModule(updateChecker);
        releaseModule(loginModule);
        releaseModule(apiClient);
        releaseModule(gameSource);
        releaseModule(accountAuth);
        releaseModule(roleManager);
        releaseModule(promotionStore);
        releaseModule(errorLog);
    }
}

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
    private UpdateChecker shopModule;
    private LoginManager loginModule;
    private SignedApiClient pageModule;
    private GameSource dialogModule;
    private AccountAuth settingsModule;
    private GameRoleManager networkModule;
    private PromotionStore cacheModule;
    private ErrorLog reportModule;

    public ModuleManager(Context appContext) {
        super(appContext);
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public UpdateChecker getShopModule() {
        if (shopModule == null) {
            shopModule = new UpdateChecker(getContext());
            shopModule.onStart();
        }
        return shopModule;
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
    public SignedApiClient getPageModule() {
        if (pageModule == null) {
            pageModule = new SignedApiClient(getContext());
            pageModule.onStart();
        }
        return pageModule;
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public GameSource getDialogModule() {
        if (dialogModule == null) {
            dialogModule = new GameSource(getContext());
            dialogModule.onStart();
        }
        return dialogModule;
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public AccountAuth getSettingsModule() {
        if (settingsModule == null) {
            settingsModule = new AccountAuth(getContext());
            settingsModule.onStart();
        }
        return settingsModule;
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public GameRoleManager getNetworkModule() {
        if (networkModule == null) {
            networkModule = new GameRoleManager(getContext());
            networkModule.onStart();
        }
        return networkModule;
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public PromotionStore getCacheModule() {
        if (cacheModule == null) {
            cacheModule = new PromotionStore(getContext());
            cacheModule.onStart();
        }
        return cacheModule;
    }

    /**
     * Lazy loads the modules as they are required.
     */
    public ErrorLog getReportModule() {
        if (reportModule == null) {
            reportModule = new ErrorLog(getContext());
            reportModule.onStart();
        }
        return reportModule;
    }

    /**
     * Release the module resources and force it to reinitialize
     */
    public void releaseShopModule() {
        shopModule.onDestroy();
        shopModule = null;
    }

    /**
     * Release the module resources and force it to reinitialize
     */
    public void releaseLoginModule() {
        loginModule.onDestroy();
        loginModule = null;
    }

    /**
     * Release the module resources and force it to reinitialize
     */
    private void releasePageModule() {
        pageModule.onDestroy();
        pageModule = null;
    }

    /**
     * Method that exposes whether or not a certain module has been initialized
     */
    public boolean hasShopModule() {
        return shopModule != null;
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
    public boolean hasPageModule() {
        return pageModule != null;
    }

    // -------------------------------------------------------------------------
    // handle lifecycle events for all modules
    // -------------------------------------------------------------------------
    private void releaseModule(ContextHolder contextRef) {
        if (contextRef != null) {
            contextRef.onStop();
        }
    }

    public void releaseAll() {
        releaseModule(shopModule);
        releaseModule(loginModule);
        releaseModule(pageModule);
        releaseModule(dialogModule);
        releaseModule(settingsModule);
        releaseModule(networkModule);
        releaseModule(cacheModule);
        releaseModule(reportModule);
    }
}

/*
 * Base for lists loaded from the server: load decides between the first page, the next page or no
 * request at all, builds an HttpRequest from the subclass's URL, parameters and paging values, and
 * on reply clears items for a first page, lets parseResponse append the new ones and advances the
 * page. Every path ends in deliver, which tells the DataCallback only while it still has a request
 * pending. Subclasses own the item storage through getCount, getItem and clearItems.
 */
package com.telralor.game.master.order;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.NetworkRequest;
import com.telralor.game.net.HttpRequest;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 从服务器加载的列表: 子类给出地址、参数和解析; 分页的列表带 page/pagesize 参数逐页加载.
 * 加载完成后通知 DataCallback
 */
public abstract class BaseList {
    private DataCallback callback;
    /**
     * Page size sent with paged requests, and also the threshold for hasMore; change it before
     * loading.
     */
    private int pageSize = 20;
    // 下次要加载的页, 小于0表示还没有加载过
    private int nextPage = -1;
    /**
     * Cleared when a page adds fewer items than pageSize; lists that are not paged set it to false
     * after their first load.
     */
    private boolean hasMore = true;

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** 清空数据, 下次从第一页加载 */
    public void reset() {
        // Items are cleared at once here, whereas load(true) clears them only when its reply
        // arrives.
        clearItems();
        nextPage = -1;
        hasMore = true;
    }

    /**
     * 加载
     * @param force true: 重新加载第一页并替换原有数据; false: 加载下一页(分页且还有数据时), 没有加载过时加载第一页
     */
    public void load(boolean force) {
        final boolean firstPage = force || nextPage < 0;
        // A next-page call with nothing left to fetch, because the list is not paged or the last
        // page was already read, tells the callback the data is already there, with fromCache true
        // and no message.
        if (!firstPage && !(isPaged() && hasMore)) {
            deliver(true, "");
            return;
        }
        // When requests are not allowed, the list is delivered as it stands, again flagged as
        // fromCache.
        if (!canRequest()) {
            deliver(true, "");
            return;
        }
        // A list that needs login reports an error without touching the network while the user is
        // logged out.
        if (isLoginRequired() && !GameApp.getLoginManager(null).isLoggedIn()) {
            deliver(false, "请先登录");
            return;
        }

        // Example with paging on, pageSize 20 and start page 0: load(true) asks for page 0; 20
        // parsed items set nextPage to 1 and hasMore to true; load(false) then asks for page 1,
        // where 7 items set hasMore to false; a further load(false) sends nothing.
        final int page = firstPage ? getStartPage() : nextPage;
        HttpRequest request = new HttpRequest(getUrl(), getPageType());
        NamePairsList params = getParams();
        // The subclass parameters go first, and page and pagesize are added after them.
        if (params != null) {
            for (NameValuePair pair : params) {
                request.addParam(pair.getName(), pair.getValue());
            }
        }
        if (isPaged()) {
            request.addParam("page", String.valueOf(page));
            request.addParam("pagesize", String.valueOf(pageSize));
        }
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public void onResult(Object sender, String body, JSONObject json, boolean ok) {
                String errMsg = "";
                if (ok) {
                    // Clearing happens only after a successful reply, so a failed refresh keeps
                    // the old items.
                    if (firstPage) {
                        clearItems();
                    }
                    // hasMore counts only the items this reply added, so it holds whether or not
                    // earlier pages are still in the list.
                    int before = getCount();
                    if (parseResponse(json, body)) {
                        // The page advances only when parsing succeeds; a failed parse keeps
                        // nextPage, so load(false) retries the same page, though a first-page
                        // reply has already cleared the items.
                        nextPage = page + 1;
                        hasMore = isPaged() && getCount() - before >= pageSize;
                    } else {
                        errMsg = HttpRequest.getErrorMessage(json, body, "加载失败");
                    }
                } else {
                    errMsg = HttpRequest.getErrorMessage(json, body, "加载失败, 请检查网络");
                }
                // Server replies are delivered with fromCache false, and with an empty message on
                // success.
                deliver(false, errMsg);
            }
        });
    }

    private void deliver(boolean fromCache, String errMsg) {
        // callback.isRequestPending gates delivery, so a callback that is no longer waiting gets
        // nothing, and without a callback results are dropped.
        if (callback != null && callback.isRequestPending()) {
            callback.onDataLoaded(this, fromCache, errMsg);
        }
    }

    public abstract int getCount();

    public abstract Object getItem(int index);

    protected abstract String getUrl();

    protected abstract NamePairsList getParams();

    /**
     * 解析服务器的回复, 把项加入列表
     * @param json 回复的 JSON, 为 null 时从 body 解析
     */
    public abstract boolean parseResponse(JSONObject json, String body);

    protected abstract void clearItems();

    /** 请求方式: NetworkRequest.MODE_GET (GET) 或 MODE_POST (POST) */
    protected int getPageType() {
        return NetworkRequest.MODE_POST;
    }

    /** 需要登录才能请求 */
    protected boolean isLoginRequired() {
        return false;
    }

    /** 分页加载 */
    protected boolean isPaged() {
        return false;
    }

    /** 第一页的页码 */
    protected int getStartPage() {
        // Override this when the server counts pages from 1; it is used for every first-page load,
        // while later pages follow nextPage.
        return 0;
    }

    /** 是否可以向服务器请求; 不可以时列表保持为空 */
    protected boolean canRequest() {
        return true;
    }
}

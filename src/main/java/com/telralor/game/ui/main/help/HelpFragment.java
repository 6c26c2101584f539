/*
 * Fetches a grouped help index as JSON and shows it as one list, with group header rows followed
 * by their entries. loadData picks the URL and parseJson flattens the response into the shared
 * items list, which HelpAdapter reads by position. A tap on an entry goes to openItem, which acts
 * on the entry's file type. A "json" entry opens a nested HelpFragment on that URL. An "html"
 * entry opens a web view. Any other kept type is downloaded and shown in a HelpContentFrag.
 * Callers set the source and title before the fragment's view is created.
 */
package com.telralor.game.ui.main.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends FragmentRoot {

    /**
     * Selectors that loadData maps to index file names; TYPE_NESTED_JSON has no file of its own
     * and is used by openItem together with a custom URL.
     */
    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_SELLER = 1;
    public final static int TYPE_WORKER = 2;
    public final static int TYPE_PROMOTION = 3;
    public final static int TYPE_NESTED_JSON = 100;

    int type = TYPE_DEFAULT;
    /**
     * When non-empty this URL wins over type in loadData, which is how nested JSON pages are
     * loaded.
     */
    String customUrl = "";

    View rootView;

    ListView listView;

    HelpFragment.HelpAdapter adapter;

    /**
     * Flat list of header and entry rows in JSON order; adapter positions index into it directly.
     */
    ArrayList<HelpFragment.HelpItem>    items = new ArrayList<HelpFragment.HelpItem>();

    String title = "";

    public HelpFragment()
    {
    }

    /**
     * A null customUrl leaves the previous URL in place rather than clearing it.
     */
    public void setSource(int type, String customUrl) {
        this.type = type;
        if (customUrl != null) {
            this.customUrl = customUrl;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Layout inflation must come before initListView and setItemClickListener, since both look
        // views up in rootView.
        rootView = inflater.inflate(R.layout.listview_common, container, false);
        this.showTitleBar();

        this.initListView();
        this.setItemClickListener();

        // Loading runs last, so the adapter already exists when parseJson calls refreshList.
        this.loadData();
        return rootView;
    }

    @Override
    public void refresh(int nCode) {
        this.showTitleBar();
    }

    private void showTitleBar() {
        LoadingDialog loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.setTitle(this.title);
        loadingDlg.show();
        loadingDlg.setCancelable(false);
    }

    private void initListView() {
        listView = (ListView)rootView.findViewById(R.id.product_game_lv);
        adapter = new HelpFragment.HelpAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Builds the index URL. For example, TYPE_SELLER with no custom URL gives baseUrl +
     * "/help/help_seller.json". TYPE_NESTED_JSON and unknown types fall back to help.json unless a
     * custom URL is set.
     */
    void loadData() {
        String url = "";
        if (customUrl.length() > 0) {
            url = customUrl;
        }
        else {
            String urlPart = "help.json";
            if (type == TYPE_DEFAULT) {
                urlPart = "help.json";
            }
            else if (type == TYPE_SELLER) {
                urlPart = "help_seller.json";
            }
            else if (type == TYPE_WORKER) {
                urlPart = "help_worker.json";
            }
            else if (type == TYPE_PROMOTION) {
                urlPart = "help_tuiguang.json";
            }
            url = HttpRequest.baseUrl + "/help/" + urlPart;
        }
        HttpRequest httpRequest = new HttpRequest(url, 0);
        httpRequest.executeWithCallback(new ItemCallback() {
            @Override
            public boolean isValid() {
                // Ties the callback's validity to whether the fragment is active.
                return isActive();
            }

            @Override
            public void onItem(Object item, String ret, boolean isSuccess) {
                // parseJson runs whatever isSuccess says; a JSONException inside it is caught
                // there.
                parseJson(ret);
            }
        });
    }

    /**
     * Each group adds one header row carrying its title and group index, then one row per kept
     * entry. Rows are appended to items, which is not cleared here. For example, two groups with
     * three valid entries each add eight rows.
     */
    private void parseJson(String ret) {
        try {
            JSONObject jsonObject = new JSONObject(ret);
            // Folder name that every relative entry URL in this response is resolved under.
            String folder = JsonUtils.getString(jsonObject, "folder");

            JSONArray groups = jsonObject.getJSONArray("groups");
            int nGroupNum = groups.length();
            for (int i=0; i < nGroupNum; i++) {
                JSONObject groupItem = (JSONObject) groups.get(i);
                String groupTitle = JsonUtils.getString(groupItem, "title");

                HelpFragment.HelpItem title = new HelpFragment.HelpItem();
                title.isTitle = true;
                title.title = groupTitle;
                title.index = i;

                items.add(title);

                // 处理分组
                JSONArray itemItems = groupItem.getJSONArray("items");
                int nItemNum = itemItems.length();
                for (int j = 0; j < nItemNum; j++) {
                    JSONObject itemObject = (JSONObject) itemItems.get(j);

                    String type = JsonUtils.getString(itemObject, "type");
                    // Entries whose type is not txt, json or html are dropped without a row.
                    if (!type.equals("txt") && !type.equals("json") && !type.equals("html")) {
                        continue;
                    }

                    String url = JsonUtils.getString(itemObject, "url");
                    String title2 = JsonUtils.getString(itemObject, "title");
                    String subtitle = JsonUtils.getString(itemObject, "subtitle");

                    HelpFragment.HelpItem item = new HelpFragment.HelpItem();
                    item.index = i;
                    item.isTitle = false;
                    item.title = title2;
                    item.subtitle = subtitle;
                    item.fileType = type;

                    // Resolves the URL, e.g. folder "a" and url "b.txt" become baseUrl +
                    // "/help/a/b.txt". An empty url stays "", and openItem then ignores taps on
                    // that row.
                    if (url.length() > 0) {
                        item.url = HttpRequest.baseUrl + "/help/" + folder + "/" + url;
                    }

                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after both a full parse and a caught exception, so any rows added before the
        // failure still appear.
        this.refreshList();
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HelpFragment.HelpItem item = adapter.getHelpItem(position);

                // Header rows are not clickable targets.
                if (item != null && !item.isTitle) {
                    // 打开详情
                    openItem(item);
                }
            }
        });
    }

    private void openItem(HelpItem help) {

        if (help.url.length() == 0) {
            return;
        }

        // The nested page gets TYPE_NESTED_JSON plus the entry URL, so its loadData fetches that
        // URL directly.
        if (help.fileType.equals("json")) {
            HelpFragment fragment = new HelpFragment();
            fragment.setSource(TYPE_NESTED_JSON, help.url);
            fragment.setTitle(help.title);
            FragmentNavigator.showFragment(this, fragment, 0, false);
            return;
        }
        else if (help.fileType.equals("html")) {
            AppUtils.openWebViewFromActivity(getActivity(), this, help.url, "");
            return;
        }

        // Only "txt" can reach this point after parseJson's filter; its body is fetched as plain
        // text.
        showLoading(true, false);
        HttpRequest httpRequest = new HttpRequest(help.url, 0);
        httpRequest.executeWithCallback(new ItemCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onItem(Object item, String ret, boolean isSuccess) {
                // The loading indicator is hidden before the success check, so it does not stay up
                // after a failed request.
                showLoading(false, false);

                if (!isSuccess) {
                    return;
                }
                // The raw response body becomes the page text as-is.
                HelpContentFrag contentFrag = new HelpContentFrag();
                contentFrag.setContent(ret);
                FragmentNavigator.showFragment(HelpFragment.this, contentFrag, 0, false);
            }
        });

    }

    class HelpItem
    {
        boolean isTitle;
        String fileType = "";
        String title = "";
        String subtitle = "";
        String url = "";
        int index;      // 所属分组的序号
    }

    /**
     * Serves items with two row layouts, one for group headers and one for entries.
     */
    private class HelpAdapter extends BaseAdapter{

        /**
         * These values must stay within 0 to getViewTypeCount() - 1, since the list uses them to
         * pick recycled views.
         */
        private static final int VIEW_TYPE_TITLE        = 0; // TITLE
        private static final int VIEW_TYPE_ITEM     = 1; // ITEM

        public HelpAdapter() 		{
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getHelpItem(position);
        }

        public boolean isTitleAt(int position) {
            HelpFragment.HelpItem item = items.get(position);
            if (item.isTitle) {
                return true;
            }
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            return isTitleAt(position) ? VIEW_TYPE_TITLE : VIEW_TYPE_ITEM;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public HelpFragment.HelpItem getHelpItem(int position) {
            HelpFragment.HelpItem item = items.get(position);
            return item;
        }

        /**
         * Inflates with no parent. Header rows make their split view visible.
         */
        private View createView(int position) {
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_common_one_item, null);
                return convertView;
            }
            else {
                View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_title_item, null);
                View delimiterView = convertView.findViewById(R.id.split);
                delimiterView.setVisibility(View.VISIBLE);

                return convertView;
            }
        }

        /**
         * Entry rows show only their title. Header rows also show the subtitle when it is
         * non-empty. Headers built by parseJson keep the default empty subtitle, so this hides
         * their sub-text view.
         */
        public void bindView(View convertView, int position) {
            HelpFragment.HelpItem item = getHelpItem(position);
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                TextView titleView = (TextView)convertView.findViewById(R.id.lv_item_title);
                titleView.setText(item.title);
            }
            else {
                TextView titleView = (TextView)convertView.findViewById(android.support.v4.R.id.text);
                titleView.setText(item.title);

                // 子标题
                TextView subView = (TextView)convertView.findViewById(R.id.sub_text);
                if (item.subtitle.length() == 0) {
                    subView.setVisibility(View.GONE);
                }
                else {
                    subView.setText(item.subtitle);
                    subView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled view is reused without checking its layout, which relies on the list
            // returning only views of the same item view type.
            if (convertView == null){
                convertView = createView(position);
            }

            this.bindView(convertView, position);
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

}

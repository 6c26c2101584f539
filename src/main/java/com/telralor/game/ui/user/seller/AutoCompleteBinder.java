/*
 * Fills one or two SuperAutoComplete fields with region and server choices from a game's server
 * list. setOptions must run first: it fetches the ServerlistInfo for the game, stores the listener
 * that results are forwarded to, and registers this object on that list. bindFields or bindPrimary
 * then loads each region's hint and name into the primary field. When the secondary field gains
 * focus, or syncSecondary is called, the region named in the primary field is looked up and its
 * server hints and names become the secondary field's suggestions. isValidOption checks typed text
 * against the region names.
 */
package com.telralor.game.ui.user.seller;

import android.view.View;

import com.telralor.game.master.callback.ServerlistInfo;
import com.telralor.game.master.callback.ServerlistListener;
import com.telralor.game.master.callback.ServerlistManager;
import com.telralor.game.ui.main.SuperAutoComplete;

import java.util.ArrayList;

public class AutoCompleteBinder implements ServerlistListener {
    /**
     * Filled by bindFields or bindPrimary; both stay null until then, which syncSecondary and the
     * text getters test for.
     */
    private SuperAutoComplete primaryInput, secondaryInput;

    private ServerlistInfo serverlistInfo = null;
    private ServerlistListener delegate = null;

    /**
     * Region count read at bind time; fillSecondary searches only this many regions, so it matches
     * nothing before a bind.
     */
    private int optionCount = 0;
    /**
     * Primary text the secondary list was last built from; the same text again skips the rebuild,
     * so a value already chosen in the secondary field is kept.
     */
    private String lastText = null;

    /**
     * When set, an empty hint/name pair is added to each suggestion list so that a blank choice
     * can be picked.
     */
    private boolean allowEmpty = false;

    /**
     * Hooks this object onto the current server list; does nothing before setOptions has found
     * one.
     */
    public void registerListener() {
        if (serverlistInfo != null) {
            serverlistInfo.setListener(this);
        }
    }

    @Override
    public boolean isActive() {
        if (delegate != null) {
            return delegate.isActive();
        }

        return false;
    }

    @Override
    public void onResult(Object arg, boolean bResult) {
        if (delegate != null) {
            delegate.onResult(arg, bResult);
        }
    }

    /**
     * Replaces both the delegate and the server list, then registers on the new list; call before
     * any bind method, since those read serverlistInfo without a null check.
     */
    public void setOptions(ServerlistListener delegate, String game) {
        this.delegate = delegate;
        serverlistInfo = ServerlistManager.getInstance().getServerlist(game);

        this.registerListener();
    }

    public void setAllowEmpty(boolean allow) {
        this.allowEmpty = allow;
    }

    /**
     * Without a server list every name passes, and the empty string always passes; otherwise the
     * name must equal a region name exactly. Example with regions "East" and "West": "West" is
     * valid, "west" is not.
     */
    public boolean isValidOption(String name) {
        if (serverlistInfo == null)
            return true;

        if (name.equals(""))
            return true;

        int regionCount = serverlistInfo.getRegionCount();
        // A list with no regions rejects any non-empty name.
        if (regionCount == 0)
            return false;

        for (int i = 0; i < regionCount; i++) {
            if (name.equals(serverlistInfo.getRegion(i).getName()))
                return true;
        }
        return false;
    }

    /**
     * Binds the primary field as bindPrimary does; when secondary is a positive view id, it also
     * binds the secondary field so that field is refilled each time it gains focus.
     */
    public void bindFields(View rootView, int primary, int secondary) {

        // text1 and text2 are parallel: entry i holds the hint and the name of region i, and both
        // stay null when there are no regions.
        optionCount = serverlistInfo.getRegionCount();

        String[] text1 = null;
        String[] text2 = null;
        if (optionCount != 0) {
            text1 = new String[optionCount];
            text2 = new String[optionCount];

            for (int i = 0; i < optionCount; i++) {
                ServerlistInfo.Region server = serverlistInfo.getRegion(i);
                text1[i] = server.getHints();
                text2[i] = server.getName();
            }
        }

        primaryInput = (SuperAutoComplete) rootView.findViewById(primary);
        primaryInput.setShowAllListAlways(true);
        if (optionCount > 0) {
            primaryInput.setSuggestionArrays(text1, text2);
            // 不超过5个选项时不需要输入
            if (optionCount <= 5) {
                // Example: with 4 regions the key listener is removed, so the value can only be
                // picked from the list; with 6 regions typing stays possible.
                primaryInput.setKeyListener(null);
            }
            if (this.allowEmpty) {
                primaryInput.setSuggestionPair("", "");
            }
        } else {
            // With no regions no suggestions are set; the adapter is only refreshed.
            primaryInput.refreshAdapter();
        }

        // A zero or negative id means there is no secondary field, and secondaryInput keeps its
        // earlier value.
        if (secondary > 0) {
            secondaryInput = (SuperAutoComplete) rootView.findViewById(secondary);
            secondaryInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        fillSecondary(secondaryInput, primaryInput);
                    }
                }
            });
        }
    }

    /**
     * Same primary setup as bindFields, but the secondary field and its focus listener are left
     * untouched.
     */
    public void bindPrimary(View rootView, int primary) {
        optionCount = serverlistInfo.getRegionCount();
        String[] text1 = null;
        String[] text2 = null;
        if (optionCount != 0) {
            text1 = new String[optionCount];
            text2 = new String[optionCount];
            for (int i = 0; i < optionCount; i++) {
                ServerlistInfo.Region server = serverlistInfo.getRegion(i);
                text1[i] = server.getHints();
                text2[i] = server.getName();
            }
        }

        primaryInput = (SuperAutoComplete) rootView.findViewById(primary);
        primaryInput.setShowAllListAlways(true);
        if (optionCount > 0) {
            primaryInput.setSuggestionArrays(text1, text2);
            // 不超过5个选项时不需要输入
            if (optionCount <= 5) {
                primaryInput.setKeyListener(null);
            }
            if (this.allowEmpty) {
                primaryInput.setSuggestionPair("", "");
            }
        } else {
            primaryInput.refreshAdapter();
        }
    }

    /**
     * Rebuilds the secondary list from the primary text on demand; does nothing until both fields
     * are bound.
     */
    public void syncSecondary() {
        if (secondaryInput == null || primaryInput == null) return;

        fillSecondary(secondaryInput, primaryInput);
    }

    /**
     * Finds the region whose name equals the primary text and loads its server hints and server
     * names into the secondary field, clearing the secondary text first.
     */
    private void fillSecondary(SuperAutoComplete secondary, SuperAutoComplete primary) {
        String text = primary.getText().toString();
        // An empty primary field leaves the secondary field as it is.
        if (text == null || text.length() == 0)
            return;

        if (lastText != null && lastText.equals(text))
            return;

        lastText = text;
        if (this.allowEmpty) {
            if (text.equals("")) {
                secondary.setText("");
                secondary.refreshAdapter();
                secondary.setSuggestionPair("", "");
                return;
            }
        }

        ServerlistInfo.Region server = null;
        // Linear search by exact name; server is set back to null after every miss, so it is
        // non-null after the loop only when the break was taken.
        for (int i = 0; i < optionCount; i++) {
            server = serverlistInfo.getRegion(i);

            if (text.equals(server.getName()))
                break;
            server = null;
        }

        //server为空 ，即主区选择的数据可能不能正确查询到，无法根据主区选择大区
        if (server != null) {

            String[] text1 = null;
            String[] text2 = null;
            // Either list may be null; the matching array then stays null and is passed on as
            // null.
            ArrayList<String> hints = server.getServerHints();
            if (hints != null) {
                text1 = new String[hints.size()];
                hints.toArray(text1);
            }
            ArrayList<String> servers = server.getServers();
            if (servers != null) {
                text2 = new String[servers.size()];
                servers.toArray(text2);
            }

            secondary.setText("");
            // When both lists are null the old suggestions are not replaced.
            if (text1 != null || text2 != null) {
                secondary.setSuggestionArrays(text1, text2);
            }
            if (this.allowEmpty) {
                secondary.setSuggestionPair("", "");
            }
        } else {
            // With no matching region the secondary suggestions are not rebuilt; only the adapter
            // is refreshed.
            secondary.refreshAdapter();
        }
    }

    /**
     * Returns "" until the primary field is bound.
     */
    public String getPrimaryText() {
        if (primaryInput != null) {
            return primaryInput.getEditableText().toString();
        }
        return "";
    }

    /**
     * Returns "" until a secondary field is bound.
     */
    public String getSecondaryText() {
        if (secondaryInput != null) {
            return secondaryInput.getEditableText().toString();
        }
        return "";
    }
}

/*
 * Hosts the seller order list, passing it the requested page and role from the launching intent.
 */
package com.telralor.game.ui.user.seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telralor.game.roots.TitlebarActivityRoot;
import com.telralor.game.ui.user.order.SellerOrderListFgt;

public class SellerOrderActivity extends TitlebarActivityRoot {
    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        // Without an intent the list opens on page 1 with role 0; the same defaults apply to
        // missing "pagetype" and "Seller_Identify_Key" extras.
        int role = 0;
        Intent intent = getIntent();
        int page = 1;
        if(intent!=null){
             page = intent.getIntExtra("pagetype",1);
             role = intent.getIntExtra("Seller_Identify_Key",0);
        }
        SellerOrderListFgt fgt =new SellerOrderListFgt();
        fgt.setCurrentPage(page);
        fgt.setRole(role);
        return fgt;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

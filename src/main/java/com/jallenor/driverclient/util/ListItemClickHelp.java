/*
 * Callback for a click inside a list row, with an order number.
 */
package com.jallenor.driverclient.util;

import android.view.View;

public interface ListItemClickHelp {
   void onClick(View item,View parent,int position,int which,String orderNum);
}

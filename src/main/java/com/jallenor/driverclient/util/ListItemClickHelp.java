package com.jallenor.driverclient.util;

import android.view.View;

public interface ListItemClickHelp {
   void onClick(View item,View widget,int group,int position,String coord);
}

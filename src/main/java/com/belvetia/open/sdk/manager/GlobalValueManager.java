/*
 * Process-wide singleton holding two pieces of SDK state. A verification flag is kept in
 * preferences under is_use and read or written on each call. A list of unuploaded blood pressure
 * records is loaded once at construction and written back only when setUserBloodPressureList is
 * called.
 */
package com.belvetia.open.sdk.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GlobalValueManager {
  
  private static GlobalValueManager instance = null;
  
  
  // 用来保存所有未上传的血压信息
  private List mUserBloodPressureList;

  private static final String UNUPLOAD_BP_INFO = "unupload_bp_info";
  private static final String IS_USE = "is_use";

  private GlobalValueManager(Context context) {
    load(context);

  }

  public synchronized static GlobalValueManager getInstance(Context context) {
    if (instance == null) {
      // The first caller's context loads the list; contexts passed later are ignored.
      instance = new GlobalValueManager(context);
    }
    return instance;
  }

  
  private void load(Context context) {

    mUserBloodPressureList = (List) PersistenceManager.getInstance(context).getObject(
        UNUPLOAD_BP_INFO);
    // A missing stored object yields an empty list, so the getter never returns null.
    if (mUserBloodPressureList == null) {
      mUserBloodPressureList = new ArrayList();
    }
  }
  
  public String getString(Context context){
    // Returns an empty string when the flag was never written.
    return PreferenceManager.getInstance(context).getString(IS_USE, "");
  }
  
  public List getUserBloodPressureList() {
    return mUserBloodPressureList;
  }
  
  public void setString(Context context,String value){
    PreferenceManager.getInstance(context).putString(IS_USE, value);
  }

  public void setUserBloodPressureList(Context context) {
    PersistenceManager.getInstance(context).putObject(UNUPLOAD_BP_INFO,
        mUserBloodPressureList);
  }


}

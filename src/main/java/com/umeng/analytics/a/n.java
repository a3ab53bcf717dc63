/*
 * Base record holding a date string in g_2 and a time string in h, both set at construction from
 * the string returned by g.a(). a(JSONObject) and b(JSONObject) read and write them under the keys
 * "date" and "time", and a() reports whether both are non-null.
 */
package com.umeng.analytics.a;

import com.umeng.common.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class n {
   public n() {
      String datetime = com.umeng.common.util.g.a();
      // A value such as "X Y" gives date X and time Y. A value with no space makes index 1 throw
      // ArrayIndexOutOfBoundsException.
      this.g_2 = datetime.split(" ")[0];
      this.h = datetime.split(" ")[1];
   }

   public String g_2;
   protected final String i = "date";
   public String h;
   protected final String j_2 = "time";

   public void a(JSONObject jsonObject) throws JSONException {
      this.g_2 = jsonObject.getString("date");
      this.h = jsonObject.getString("time");
   }

   public boolean a() {
      if(this.g_2 != null && this.h != null) {
         return true;
      } else {
         Log.b("MobclickAgent", "Date or Time is not initialized");
         return false;
      }
   }

   public void b(JSONObject jsonObject) throws JSONException {
      jsonObject.put("date", this.g_2);
      jsonObject.put("time", this.h);
   }
}

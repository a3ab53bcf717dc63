/*
 * Holds a text payload in field a together with the date and time inherited from n, and moves all
 * three to and from a JSONObject under the keys "date", "time" and "context". The payload comes
 * from a plain string or from the formatted stack traces of a Throwable. a() accepts the record
 * only when the payload is set and the base date and time checks also pass.
 */
package com.umeng.analytics.a;

import com.umeng.common.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class d extends n implements g {
   public d() {
   }

   public d(String content) {
      this.a = content;
   }

   public d(Throwable exception) {
      // If the exception is null or formatting fails, a(Throwable) returns null, so the payload
      // stays null and a() later rejects the record.
      this.a = this.a(exception);
   }

   private String a(Throwable exception) {
      String result = null;

      try {
         if (exception != null) {
            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer);
            exception.printStackTrace(printer);

            // Append the trace of every cause in the chain
            for(Throwable cause = exception.getCause(); cause != null; cause = cause.getCause()) {
               cause.printStackTrace(printer);
            }

            result = writer.toString();
            printer.close();
            writer.close();
         }
      } catch (Exception e1) {
         // Any failure while formatting is printed and swallowed, and the method returns null.
         e1.printStackTrace();
      }

      return result;
   }

   public String a;
   private final String b = "context";

   @Override
   public void a(JSONObject jsonObject) {
      if(jsonObject != null) {
         try {
            // The base date and time are read first. If either key is missing, getString throws,
            // the exception is caught below and the payload keeps its old value.
            super.a(jsonObject);
            this.a = jsonObject.getString("context");
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public boolean a() {
      if(this.a == null) {
         Log.b("MobclickAgent", "mContent is not initialized");
         return false;
      } else {
         // The payload is checked before the base date and time check runs.
         return super.a();
      }
   }

   @Override
   public void b(JSONObject jsonObject) throws JSONException {
      // Unlike the reader, this method passes JSONException on to its caller.
      super.b(jsonObject);
      jsonObject.put("context", this.a);
   }
}

/*
 * Posts report events onto one shared Handler and builds and sends them on that Handler's thread.
 * access$3500 can override the result code after connectivity checks, can let a tracking step stop
 * the send, then fills params with fixed B-keys before handing them to e.a. The detail keys are
 * added only when e.a("access_report_detail", 0, 1, 1) returns 1. The public entry points only
 * post a Runnable, and any Throwable is swallowed inside access$3500.
 */
package com.tencent.hlyyb.common.a.b;

import android.os.Handler;
import android.text.TextUtils;

import com.tencent.hlyyb.common.a.e;
import com.tencent.hlyyb.common.a.f;
import com.tencent.hlyyb.common.a.n;
import com.tencent.hlyyb.common.a_2;
import com.tencent.hlyyb.common.d.j;

import java.util.HashMap;
import java.util.Map;

public final class a {
  /**
   * Every report runs on this Handler's thread, so calls to access$3500 are handled one at a time.
   */
  private static Handler a = a_2.k();

  static void access$3500(String eventId, int category, int resultCode, String detail, Map params, Map extras, boolean needPing, boolean needTrack) {
    try {
      /// 0. 网络检查
      if (needPing) {
        // -288 wins when f.m() is true. Otherwise -4 or -3 replace the caller's code when f.i() or
        // n.a() fails, and the caller's code survives only if both pass.
        if (f.m()) {
          resultCode = -288;
        } else {
          f.e();
          if (!f.i()) {
            resultCode = -4;
          } else if (!n.a()) {
            resultCode = -3;
          }
        }

        if (resultCode == -3) {
          detail = "ping failed, " + detail;
        }
      }

      /// 1. 上报
      int trackSeriesId;
      boolean trackResult;
      if (needTrack) {
        trackSeriesId = e.a(eventId, category, resultCode, params);
        trackResult = e.a(trackSeriesId);
      } else {
        trackResult = true;
        // Without tracking the send always goes ahead, and B31 is reported as 1.
        trackSeriesId = 1;
      }

      /// 2. 组装参数并发送
      if (trackResult) {
        if (extras != null) {
          if (extras.containsKey("B83")) {
            // B83 and B84 must hold numeric strings and are overwritten in place with the result
            // of formatting them with this pattern. A non-numeric value makes parseLong throw, and
            // the catch then drops the whole report.
            extras.put("B83", com.tencent.hlyyb.common.f.c.a(Long.parseLong((String) extras.get("B83")), "yyyy-MM-dd HH:mm:ss.SSS"));
          }
          if (extras.containsKey("B84")) {
            extras.put("B84", com.tencent.hlyyb.common.f.c.a(Long.parseLong((String) extras.get("B84")), "yyyy-MM-dd HH:mm:ss.SSS"));
          }
        }

        if (params == null) {
          // A map passed in by the caller is filled in place, so it changes after the post.
          params = new HashMap<>();
        }

        params.put("B31", "" + trackSeriesId);
        params.put("B7", "" + resultCode);
        params.put("B1", "" + a_2.h());
        params.put("B2", "" + a_2.b);
        params.put("B30", "" + a_2.f());
        params.put("B3", "" + category);

        String imeiStr = a_2.j();
        if (!TextUtils.isEmpty(imeiStr)) {
          params.put("B4", imeiStr);
        }

        params.put("B5", "" + j.a());

        String carrierStr = f.c();
        if (!TextUtils.isEmpty(carrierStr)) {
          params.put("B29", carrierStr);
        }

        if (e.a("access_report_detail", 0, 1, 1) == 1) {
          if (extras != null) {
            params.putAll(extras);
          }

          params.put("B6", "" + f.b());

          // Detail is left out for -4 even when it is present.
          if (resultCode != -4 && !TextUtils.isEmpty(detail)) {
            params.put("B8", detail);
          }

          params.put("D1", a_2.d());
          params.put("D2", "" + a_2.e());
          params.put("D3", "" + a_2.d);
        }

        e.a(eventId, resultCode == 0, params, false, true);
      }
    } catch (Throwable ignored) { }
  }

  public static void a(String eventId, int category, int resultCode, String detail, Map<String, String> params, Map<String, String> extras, boolean needPing) {
    a.post(new c(eventId, category, resultCode, detail, params, extras, needPing));
  }

  public static boolean a(String eventId, int category, int resultCode, String detail, Map<String, String> params, Map<String, String> extras, boolean needPing, int sampleRate) {
    boolean sampled = e.a(100);
    if (sampled) {
      a.post(new b(eventId, category, resultCode, detail, params, extras, needPing));
    }

    return sampled;
  }
}

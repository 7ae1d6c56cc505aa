package com.tencent.hlyyb.common.a.b;

import java.util.Map;

final class c
  implements Runnable
{
  private String a_3;
  private int b;
  private int c;
  private String d;
  private Map e;
  private Map f;
  private boolean g;

  c(String eventId, int category, int resultCode, String detail, Map params, Map extras, boolean needPing) {
    a_3 = eventId;
    b = category;
    c = resultCode;
    d = detail;
    e = params;
    f = extras;
    g = needPing;
  }

  /** 先跟踪检查，通过后再上报 */
  @Override
  public final void run() {
    // needTrack is true: e assigns the series id, and the report is sent only when e accepts that
    // id.
    a.access$3500(a_3, b, c, d, e, f, g, true);
  }
}

package com.tencent.hlyyb.common.a.b;

import java.util.Map;

final class b
  implements Runnable
{
  private String a_3;
  private int b;
  private int c;
  private String d;
  private Map e;
  private Map f;
  private boolean g;

  b(String eventId, int category, int resultCode, String detail, Map params, Map extras, boolean needPing) {
    a_3 = eventId;
    b = category;
    c = resultCode;
    d = detail;
    e = params;
    f = extras;
    g = needPing;
  }

  /** 直接上报，不经过采样跟踪 */
  @Override
  public final void run() {
    // needTrack is false: no tracking check, the series id is fixed at 1, and sending always
    // proceeds.
    a.access$3500(a_3, b, c, d, e, f, g, false);
  }
}

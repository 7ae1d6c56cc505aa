/*
 * Posted by the seven-argument a.a, it replays the captured arguments through a.access$3500 with
 * tracking on. e.a(trackSeriesId) then decides whether the report goes out, and that id is sent as
 * B31.
 */
package com.tencent.hlyyb.common.a.b;

import java.util.Map;

final class c
  implements Runnable
{
  private String eventId;
  private int category;
  private int resultCode;
  private String detail;
  private Map params;
  private Map extras;
  private boolean needPing;

  c(String eventId, int category, int resultCode, String detail, Map params, Map extras, boolean needPing) {
    this.eventId = eventId;
    this.category = category;
    this.resultCode = resultCode;
    this.detail = detail;
    this.params = params;
    this.extras = extras;
    this.needPing = needPing;
  }

  /** 先跟踪检查，通过后再上报 */
  @Override
  public final void run() {
    a.access$3500(eventId, category, resultCode, detail, params, extras, needPing, true);
  }
}

/*
 * Carries one report's arguments to the Handler thread and replays them through a.access$3500 with
 * tracking off, so the report is sent unless something throws.
 */
package com.tencent.hlyyb.common.a.b;

import java.util.Map;

final class b
  implements Runnable
{
  private String eventId;
  private int category;
  private int resultCode;
  private String detail;
  private Map params;
  private Map extras;
  private boolean needPing;

  b(String eventId, int category, int resultCode, String detail, Map params, Map extras, boolean needPing) {
    this.eventId = eventId;
    this.category = category;
    this.resultCode = resultCode;
    this.detail = detail;
    this.params = params;
    this.extras = extras;
    this.needPing = needPing;
  }

  /** 直接上报，不经过采样跟踪 */
  @Override
  public final void run() {
    a.access$3500(eventId, category, resultCode, detail, params, extras, needPing, false);
  }
}

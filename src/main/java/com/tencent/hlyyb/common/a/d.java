/*
 * Handler task that reloads b_2's cache, then passes b_2.a and its networkListener to f.a.
 */
package com.tencent.hlyyb.common.a;

final class d implements Runnable
{
  @Override
  public final void run()
  {
    try
    {
      b_2.access$3500();
      f.a(b_2.a, b_2.networkListener);
    } catch (Throwable ignored) { }
  }
}

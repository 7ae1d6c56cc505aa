/*
 * Keeps a per-host cache of entries in map e and answers host lookups from it, reloading the cache
 * when f.b() returns something other than the value stored in b. d() builds each entry from the
 * list that com.tencent.hlyyb.common.d.f.d().f().a() returns, adding its records and any record
 * that c holds for that host. a() only posts d to the shared Handler, and d does the first load
 * there.
 */
package com.tencent.hlyyb.common.a;

import com.tencent.hlyyb.common.a.c.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class b_2
{
  static String b;

  static String a = "AccessIpMgr";

  private static com.tencent.hlyyb.common.d.b.a.e c = new com.tencent.hlyyb.common.d.b.a.e();

  private static Map<Integer, c_2> d = new ConcurrentHashMap<>();

  private static Map<String, c_2> e = new ConcurrentHashMap<>();

  static g networkListener = new e();

  public static b a(String host)
  {
    // b starts null, so the first call only records f.b(). A later call reloads the cache only
    // when f.b() returns something else.
    f.e();
    // key 变化时刷新并重新加载缓存
    if ((b != null) && (!b.equals(f.b()))) {
      com.tencent.hlyyb.common.d.f.d().f();
      d();
      c.a();
      b = f.b();
    } else if (b == null) b = f.b();
    c_2 entry = e.get(host);
    b ret;
    if (entry != null)
    {
      ret = new b(entry.b, entry.d);
      ret.c = entry.a();
    }
    else
    {
      // On a miss the result wraps one new a_2 for the host, with an empty second field.
      a_2 record = new a_2(host, -1);
      record.a((byte)3);
      ret = new b(host, "");
      List<a_2> list = new ArrayList<>();
      list.add(record);
      ret.c = list;
    }

    return ret;
  }

  static void access$3500()
  {
    f.e();
    b = f.b();
    com.tencent.hlyyb.common.d.f.d().f();
    d();
  }

  public static void a()
  {
    com.tencent.hlyyb.common.a_2.k().post(new d());
  }

  public static void a(String host, a_2 record, int resultCode)
  {
    c_2 entry = e.get(host);
    if (entry != null)
    {
      // A nonzero result goes to entry.b(record), while 0 stores the record in c under the current
      // f.b(). Hosts with no cached entry are ignored.
      if (resultCode != 0)
      {
        entry.b(record);
      }
      else
      {
        c.a(f.b(), host, record);
      }
    }
  }

  public static void b()
  {
    com.tencent.hlyyb.common.d.f.d().f();
  }

  public static void c()
  {
    c.a();
  }

  public static void d()
  {
    List<b> list = com.tencent.hlyyb.common.d.f.d().f().a();
    if (list != null)
    {
      for (b ac : list)
      {
        c_2 entry = new c_2(f.b());
        entry.b = ac.a;
        entry.d = ac.b;
        for (a_2 record : ac.c) {
          entry.a(record);
        }
        a_2 record = c.a(f.b(), ac.a);
        if (record != null) {
          entry.c(record);
        }
        new a_2(ac.a, -1).a((byte) 3);
        e.put(ac.a, entry);
      }
    }
  }
}

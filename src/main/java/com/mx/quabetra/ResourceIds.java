/*
 * Holds a fixed integer drawable resource id in a nested constant class.
 */
package com.mx.quabetra;

/** 资源索引类Ids
 */
public final class ResourceIds
{
  public static final class DrawableIds
  {
    public static final int jalmelio_notification_icon = 2130903054;
  }
}

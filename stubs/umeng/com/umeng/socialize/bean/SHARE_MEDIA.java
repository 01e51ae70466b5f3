// Plain stand-in for the Umeng share SDK's platform enum: the system chooser picks the target, so the stand-in names none.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA
{
}

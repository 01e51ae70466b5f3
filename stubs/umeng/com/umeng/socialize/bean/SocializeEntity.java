// Plain stand-in for the Umeng share SDK's SocializeEntity: only the type the listeners name.
package com.umeng.socialize.bean;

public class SocializeEntity
{
}

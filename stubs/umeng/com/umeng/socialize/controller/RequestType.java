// Plain stand-in for the Umeng share SDK's RequestType.
package com.umeng.socialize.controller;

public enum RequestType
{
	SOCIAL
}

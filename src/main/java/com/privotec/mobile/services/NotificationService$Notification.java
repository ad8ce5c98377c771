package com.privotec.mobile.services;

/**
 * Payload delivered to observers: channel name and an optional object.
 */
public class NotificationService$Notification
{
	public final String name;
	public Object object = null;

	NotificationService$Notification(String name)
	{
		this.name = name;
	}
}

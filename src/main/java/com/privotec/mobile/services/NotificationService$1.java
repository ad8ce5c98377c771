package com.privotec.mobile.services;

/**
 * Empty class with no members or uses here.
 */
class NotificationService$1 {}

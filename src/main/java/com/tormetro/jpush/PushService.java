/*
 * Empty JCommonService subclass that gives the JPush SDK an in-app service class.
 */
package com.tormetro.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}

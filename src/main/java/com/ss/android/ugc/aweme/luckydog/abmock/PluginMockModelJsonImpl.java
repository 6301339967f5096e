/*
 * Subclasses the base plugin mock model JSON type without adding or overriding any member.
 */
package com.ss.android.ugc.aweme.luckydog.abmock;

import com.bytedance.ies.abmock.datacenter.plugin.BasePluginMockModelJson;

public class PluginMockModelJsonImpl extends BasePluginMockModelJson {
}
